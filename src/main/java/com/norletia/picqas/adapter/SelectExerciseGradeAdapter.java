/*
 * Fills a grid with one tile per grade name from the list given to the constructor. There is no
 * setter, so the caller changes that same list in place and then refreshes the grid. A null list
 * shows no tiles.
 */
package com.norletia.picqas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import com.norletia.picqas.R;

/**
 * Grid of grade names for picking a grade; each list element is the name shown on its tile.
 */
public class SelectExerciseGradeAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private Context context;
    private ArrayList<String> gradeList;

    public SelectExerciseGradeAdapter(Context context, ArrayList<String> gradeList) {
        this.context = context;
        // The list is kept by reference, not copied.
        this.gradeList = gradeList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return gradeList != null ? gradeList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return gradeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it follows the list order rather than the grade.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means a new tile; otherwise the recycled tile's holder is reused from
        // its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_exercise_grade, null);
            holder = new ViewHolder();
            holder.tv_gradeName = (TextView) convertView.findViewById(R.id.tv_exercise_grade);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every bind sets the text, so a recycled tile never keeps the previous grade name.
        holder.tv_gradeName.setText(gradeList.get(position));

        return convertView;
    }

    class ViewHolder {
        TextView tv_gradeName;
    }

}
