/*
 * Drives a single-choice list that shows either grade names (type 1) or subject items (type 2),
 * chosen once in the constructor. Only the list matching the type is created and the other stays
 * null, so only the matching setter may be called. The setters append to the list and refresh it.
 * The highlighted row is tracked by selectedPosition; setSelectedPosition does not refresh, so the
 * caller must notify afterwards for the highlight to move.
 */
package com.norletia.picqas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.picqas.R;
import com.norletia.picqas.model.CircleSubjectItem;

import java.util.ArrayList;

public class ExerciseGradeSubjectAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private Context mContext;
    /**
     * Non-null only when the adapter was built with type 1.
     */
    public ArrayList<String> gradeList;
    private ArrayList<CircleSubjectItem> subjectList;
    private int type;
    /**
     * -1 matches no position, because positions start at 0, so no row is highlighted until one is
     * chosen.
     */
    private int selectedPosition = -1;

    public ExerciseGradeSubjectAdapter(Context con, int type) {
        inflater = LayoutInflater.from(con);

        // A type other than 1 or 2 creates neither list; getCount then returns 0, and getItem
        // returns null without touching either list.
        switch (type){
            case 1:
                gradeList = new ArrayList<String>();
                break;
            case 2:
                subjectList = new ArrayList<CircleSubjectItem>();
                break;
        }

        this.mContext = con;
        this.type = type;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Appends rather than replaces: calling it twice with ["A", "B"] leaves four entries. A null
     * argument is ignored with no refresh.
     */
    public void setGradeList(ArrayList<String> gradeList) {
        if(gradeList!= null) {
            this.gradeList.addAll(gradeList);
            notifyDataSetChanged();
        }
    }

    public void setSubjectList(ArrayList<CircleSubjectItem> subjectList) {
        if(subjectList!= null) {
            this.subjectList.addAll(subjectList);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        int count = 0;
        switch (type){
            case 1:
                count = gradeList.size();
                break;
            case 2:
                count = subjectList.size();
                break;
        }

        return count;
    }

    @Override
    public Object getItem(int position) {
        Object object = null;
        switch (type){
            case 1:
                object = gradeList.get(position);
                break;
            case 2:
                object = subjectList.get(position);
                break;
        }
        return object;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder mViewHolder;
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.exercise_grade_subject_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.text = (TextView) convertView.findViewById(R.id.wee_selected_item);
            mViewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        String name = "";

        // Grades are shown as the strings themselves, while subjects show the item's name field.
        switch (type) {
            case 1:
                name = gradeList.get(position);
                break;
            case 2:
                name = subjectList.get(position).name;
                break;
        }

        mViewHolder.text.setText(name);

        // The selected row gets W1 text on the rounded yellow drawable. Other rows are reset to G2
        // text on a W1 background, which also clears a highlight left on a recycled view.
        if (selectedPosition == position) {
            mViewHolder.text.setTextColor(mContext.getResources().getColor(R.color.W1));
            mViewHolder.layout.setBackgroundResource(R.drawable.radius_yellow_style);
        }else{
            mViewHolder.text.setTextColor(mContext.getResources().getColor(R.color.G2));
            mViewHolder.layout.setBackgroundResource(R.color.W1);
        }

        return convertView;
    }

    class ViewHolder {
        TextView text;
        RelativeLayout layout;
    }

}
