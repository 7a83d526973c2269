package com.norletia.picqas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norletia.picqas.R;
import com.norletia.picqas.model.Item;

import java.util.ArrayList;

/**
 * One step of the book picker (grade, subject, press or book): a grid of item names. The row at
 * the selected position is highlighted while the grid is enabled; a disabled grid shows every
 * name greyed out. Taps are filtered by the caller, not here.
 */
public class SelectGridAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private Context mContext;
    private ArrayList<Item> items;

    /**
     * -1 means no row is highlighted.
     */
    private int selectedPosition = -1;
    private boolean enable = false;

    public SelectGridAdapter(Context context, ArrayList<Item> items) {
        this.inflater = LayoutInflater.from(context);
        this.mContext = context;
        this.items = items;
    }

    /**
     * The caller refreshes the grid afterwards with notifyDataSetChanged.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    /**
     * The caller refreshes the grid afterwards with notifyDataSetChanged.
     */
    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.item_select_grid, null);
            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.tv_select_grid);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.text.setText(items.get(position).name);
        // Every branch sets colour and background because recycled rows keep the previous row's
        // styling.
        if (!enable) {
            holder.text.setTextColor(mContext.getResources().getColor(R.color.G3));
            holder.text.setBackgroundResource(R.drawable.radius_grays_border);
        } else if (selectedPosition == position) {
            holder.text.setTextColor(mContext.getResources().getColor(R.color.b1));
            holder.text.setBackgroundResource(R.drawable.radius_blues_border);
        } else {
            holder.text.setTextColor(mContext.getResources().getColor(R.color.G1));
            holder.text.setBackgroundResource(R.drawable.radius_grays_border);
        }
        return convertView;
    }

    class ViewHolder {
        TextView text;
    }
}
