/*
 * Shows a grid of images in which each list element is an Integer drawable resource id. A null
 * list counts as zero cells.
 */
package com.norletia.picqas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norletia.picqas.R;

import java.util.ArrayList;

public class SelectExerciseSubjectAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private Context context ;
    private ArrayList lstImageItem;

    public SelectExerciseSubjectAdapter (Context context,ArrayList lstImageItem) {
        this.context = context;
        this.lstImageItem = lstImageItem;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return lstImageItem != null ? lstImageItem.size():0;
    }

    /**
     * This setter does not redraw the grid; callers must call notifyDataSetChanged afterwards.
     */
    public void setSubjectList(ArrayList lstImageItem) {
        this.lstImageItem = lstImageItem ;
    }

    @Override
    public Object getItem(int position) {
        return lstImageItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.exercise_subject_item, null);
            holder = new ViewHolder();
            holder.iv_subjectImg = (ImageView) convertView.findViewById(R.id.gridview_imageview);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The element is cast to Integer, so any other element type throws a ClassCastException
        // here.
        holder.iv_subjectImg.setImageResource((Integer) lstImageItem.get(position));

        return convertView;
    }

    class ViewHolder {
        ImageView iv_subjectImg ;
    }

}
