/*
 * Feeds area items to an Android list and draws a letter header above the first row of each group.
 * Rows are grouped by the first character of each item's sortLetters, so each letter forms one run
 * only if the list is already sorted by that key. getView asks getSectionForPosition for a row's
 * key and getPositionForSection for the first row with that key, and shows the header only when
 * both give the same row. getLastPositionForSection finds where a run ends, and setData swaps in a
 * new list and refreshes the view.
 */
package com.norletia.picqas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.norletia.picqas.R;
import com.norletia.picqas.model.AreaMode;

import java.util.ArrayList;
import java.util.Locale;

public class SelectSchoolAdapter extends BaseAdapter implements SectionIndexer {
    private Context mContext;

    private LayoutInflater mLayoutInflater;
    private ArrayList<AreaMode.AreaItem> dataList;

    public SelectSchoolAdapter(Context context, ArrayList<AreaMode.AreaItem> dataList) {
        this.mContext = context;
        this.dataList = new ArrayList<>();
        // The empty list made above is replaced at once, so the adapter reads the caller's own
        // list object, and a null argument leaves dataList null.
        this.dataList = dataList;
        mLayoutInflater = LayoutInflater.from(this.mContext);
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so no row is requested from it.
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_school_slide, null);
            holder = new ViewHolder();
            holder.blank_view = convertView.findViewById(R.id.blank_view);
            holder.ll_catalog = (RelativeLayout) convertView.findViewById(R.id.ll_catalog);
            holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
            holder.school_name = (TextView) convertView.findViewById(R.id.school_name);
            holder.line_bottom = convertView.findViewById(R.id.line_bottom);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AreaMode.AreaItem item = dataList.get(position);
        //当当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
        if (position == getPositionForSection(getSectionForPosition(position))) {
            holder.ll_catalog.setVisibility(View.VISIBLE);
            holder.blank_view.setVisibility(View.VISIBLE);
            holder.catalog.setText(item.sortLetters);
        } else {
            // Both views are hidden with GONE on every call because a recycled row may still show
            // the header it had before.
            holder.ll_catalog.setVisibility(View.GONE);
            holder.blank_view.setVisibility(View.GONE);
        }
        holder.school_name.setText(item.name);
        return convertView;
    }

    public class ViewHolder {
        /**
         * 空白view
         */
        private View blank_view;
        /**
         * 目录view
         */
        private RelativeLayout ll_catalog;
        /**
         * 首字母目录
         */
        private TextView catalog;
        /**
         * 学校名称
         */
        private TextView school_name;
        /**
         * 底部的线view
         */
        private View line_bottom;
    }

    @Override
    public Object[] getSections() {
        // No section objects are offered; the other indexer methods use character codes as section
        // numbers instead of indexes into this array.
        return new Object[0];
    }

    @Override
    public int getPositionForSection(int section) {
        // This is a linear scan that compares the upper-cased first character of each key with the
        // section's character code and returns -1 when no row matches; an empty sortLetters throws
        // at charAt(0).
        for (int i = 0; i < getCount(); i++) {
            String sortStr = dataList.get(i).sortLetters;
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The section is the raw character code of the key's first letter, so 'B' gives 66.
        return dataList.get(position).sortLetters.charAt(0);
    }

    /**
     * Finds the last row of the run for a letter by flagging the run's start and returning the row
     * before the first later row with a different letter. Example: keys A, A, B and section 'A'
     * give 1, while the list's last run or a missing letter gives -1 because the loop ends without
     * a change.
     */
    public int getLastPositionForSection(int section) {
        boolean isProcess = false;
        for (int i = 0; i < dataList.size(); i++) {
            String sortStr = dataList.get(i).sortLetters;
            char firstChar = sortStr.toUpperCase(Locale.CHINESE).charAt(0);
            if (firstChar == section) {
                isProcess = true;
            }
            if (isProcess) {
                if (firstChar != section) {
                    return i - 1;
                }
            }

        }
        return -1;
    }

    public void setData(ArrayList<AreaMode.AreaItem> dataList) {
        // The old list is cleared before the reference moves to the new one, and
        // notifyDataSetChanged then redraws from the new list.
        this.dataList.clear();
        this.dataList = dataList;
        notifyDataSetChanged();
    }
}
