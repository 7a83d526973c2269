/*
 * Shows grade items as single text rows, drawing the row at selectedPosition with a rounded yellow
 * background. Rows whose _id is "-99" get the same W1 colour for text and background and never
 * take the highlight.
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
import com.norletia.picqas.model.GradeItem;

import java.util.ArrayList;

public class GradeAdapter extends BaseAdapter{
    private LayoutInflater inflater = null;

    class ViewHolder {
        TextView text;
        RelativeLayout layout;
    }

    private Context mContext;

    /**
     * -1 means no row is highlighted.
     */
    private int selectedPosition = -1;
    public ArrayList<GradeItem> list;

    public GradeAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.list = new ArrayList<>();
        mContext = context;
    }

    /**
     * 选择的levelIndex
     *
     * @param levelIndex
     */
    public void setSelectedPosition(int levelIndex) {
        // Does not notify the list, so the new highlight appears only on the next redraw.
        selectedPosition = levelIndex;
    }

    /**
     * Appends to the existing items instead of replacing them, so calling it twice with the same
     * list duplicates rows; null is ignored.
     */
    public void setList(ArrayList<GradeItem> iList) {
        if (iList != null) {
            list.addAll(iList);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.select_item, null);
            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.tv_item);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GradeItem item = list.get(position);
        holder.text.setText(item.name);
        if ("-99".equals(item._id)){
            holder.text.setTextColor(mContext.getResources().getColor(R.color.W1));
            holder.text.setBackgroundResource(R.color.W1);
        }else {
            // Both branches set colour and background because recycled rows keep the previous
            // row's styling.
            if(selectedPosition == position){
                holder.text.setTextColor(mContext.getResources().getColor(R.color.W1));
                holder.text.setBackgroundResource(R.drawable.radius_yellow_style);
            }else{
                holder.text.setTextColor(mContext.getResources().getColor(R.color.G2));
                holder.text.setBackgroundResource(R.color.W1);
            }
        }
        return convertView;
    }
}
