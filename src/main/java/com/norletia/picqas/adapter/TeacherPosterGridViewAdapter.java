/*
 * Shows a grid of teacher images, loading each TeacherImage's imgUrl into a cell. getView builds a
 * cell with newView only when none is recycled, which stores a LearnCircleRecommendChildViewHolder
 * in the cell's tag, then always calls bindView, which reads that holder back, so bindView needs a
 * view made by newView.
 */
package com.norletia.picqas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norletia.picqas.EDUApplication;
import com.norletia.picqas.R;
import com.norletia.picqas.model.TeacherImagesModel.TeacherImage;
import com.norletia.picqas.viewholder.LearnCircleRecommendChildViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class TeacherPosterGridViewAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<TeacherImage> mDataList;

    public TeacherPosterGridViewAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Keeps the passed list itself rather than a copy and redraws; passing null gives an empty
     * grid.
     */
    public void setDataList(ArrayList<TeacherImage> data) {
        mDataList = data;
        notifyDataSetChanged();
    }

    public ArrayList<TeacherImage> getDataList() {
        return mDataList;
    }

    /**
     * A null list counts as zero cells.
     */
    @Override
    public int getCount() {
        return mDataList != null ? mDataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mDataList != null ? mDataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every cell reports id 0.
        return 0;
    }

    public View newView() {
        View convertView = mInflater.inflate(R.layout.learn_circle_recommend_child, null);

        final LearnCircleRecommendChildViewHolder holder = new LearnCircleRecommendChildViewHolder();

        holder.child = (ImageView) convertView.findViewById(R.id.child);

        convertView.setTag(holder);

        return convertView;
    }

    public void bindView(int position, View convertView) {
        final LearnCircleRecommendChildViewHolder holder = (LearnCircleRecommendChildViewHolder) convertView.getTag();

        TeacherImage image = mDataList.get(position);
        // The image loads asynchronously into the recycled cell using the shared options2 display
        // settings.
        ImageLoader.getInstance().displayImage(image.imgUrl, holder.child,EDUApplication.options2, null);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = newView();
        }
        bindView(position, convertView);
        return convertView;
    }
}
