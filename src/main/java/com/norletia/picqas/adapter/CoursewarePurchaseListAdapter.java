/*
 * Lists courseware purchase rows with a reused-row pattern. getView inflates a row through newView
 * only when no recycled view is given, then always calls bindView. The count is fixed at six and
 * bindView sets no values, so every row shows what the courseware_purchase_record_item layout
 * itself contains.
 */
package com.norletia.picqas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norletia.picqas.R;
import com.norletia.picqas.model.EvaluateListItem;

import java.util.ArrayList;

/**
 * 课件购买的记录
 *
 */
public class CoursewarePurchaseListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    private ArrayList<EvaluateListItem> evaluatList;

    public CoursewarePurchaseListAdapter(Context context) {
        mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A constant count that ignores any data, so exactly six rows are shown.
        return 6;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Builds one row and caches its four TextViews in a ViewHolder tagged on the view; the parent
     * argument is not used, since inflation passes a null root.
     */
    public View newView(ViewGroup parent) {

        View view = inflater.inflate(R.layout.courseware_purchase_record_item, null);
        ViewHolder holder = new ViewHolder();
        view.setTag(holder);

        holder.purchase_who_courseware = (TextView) view.findViewById(R.id.purchase_who_courseware);
        holder.purchase_time = (TextView) view.findViewById(R.id.purchase_time);
        holder.courseware_description = (TextView) view.findViewById(R.id.courseware_description);
        holder.courseware_money = (TextView) view.findViewById(R.id.courseware_money);

        return view;
    }

    /**
     * Receives either a fresh or a recycled row; it writes nothing, so rows keep the layout's own
     * text.
     */
    public void bindView(int position, View view) {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a new row goes through newView; a recycled convertView already carries the holder
        // set there.
        if (convertView == null) {
            convertView = newView(parent);
        }
        bindView(position, convertView);
        return convertView;
    }

    public class ViewHolder {
        private TextView purchase_who_courseware;
        private TextView purchase_time;
        private TextView courseware_description;
        private TextView courseware_money;
    }
}
