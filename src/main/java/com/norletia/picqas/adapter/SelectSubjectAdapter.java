/*
 * Lists an array of subject names, drawing each in white and the one equal to selectedSubject in
 * blue. The selection can be given to the constructor or set later with setSelectedSubject. That
 * setter does not call notifyDataSetChanged, so rows already on screen keep their old colours
 * until the list is redrawn.
 */
package com.norletia.picqas.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norletia.picqas.R;

public class SelectSubjectAdapter extends BaseAdapter {

    private Context mContext;
    private String[] SubjectArray = null;
    private String selectedSubject;


    public SelectSubjectAdapter(Context mContext, String[] subjectArray) {
        this.mContext = mContext;
        this.SubjectArray = subjectArray;
    }

    public SelectSubjectAdapter(Context mContext, String[] subjectArray, String selectedSubject){
        this.mContext = mContext;
        this.SubjectArray = subjectArray;
        this.selectedSubject = selectedSubject;
    }

    @Override
    public int getCount() {
        // The array is kept as given, so the row count and texts follow its current contents.
        return SubjectArray.length;
    }

    @Override
    public Object getItem(int i) {
        return SubjectArray[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.selected_sub_itms, null);
            holder = new ViewHolder();
            // The tag is set before the TextView lookup, which works because the tag holds the
            // same holder object that is filled next.
            convertView.setTag(holder);
            holder.selectedTv = (TextView) convertView
                    .findViewById(R.id.select_subject);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.selectedTv.setText(SubjectArray[position]);
        // White is set on every call so that a recycled row does not keep the blue of an earlier
        // selection.
        holder.selectedTv.setTextColor(Color.WHITE);
        // A null or empty selection highlights nothing; the match is exact and case-sensitive, and
        // every array entry equal to it turns blue.
        if(!TextUtils.isEmpty(selectedSubject)){
            if(selectedSubject.equals(SubjectArray[position])){
                holder.selectedTv.setTextColor(Color.BLUE);
            }
        }
        return convertView;
    }


    public class ViewHolder {
        public TextView selectedTv;
    }

    public String getSelectedSubject() {
        return selectedSubject;
    }

    public void setSelectedSubject(String selectedSubject) {
        this.selectedSubject = selectedSubject;
    }
}
