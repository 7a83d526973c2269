/*
 * Shows subject names as tiles and highlights the one at selectedPosition. setList copies the
 * given items into the adapter's own list, so later changes to the caller's list do not show. The
 * highlight is only an index and setList does not reset it, so after a reload it marks whichever
 * subject now sits at that position.
 */
package com.norletia.picqas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norletia.picqas.R;
import com.norletia.picqas.model.SubjectItem;

import java.util.ArrayList;

/**
 * The subject grid next to GradeNewAdapter's grade grid: the same rows and highlight as GradeAdapter,
 * for SubjectItem.
 */
public class SubjectAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;

    class ViewHolder {
        TextView text;
    }

    private Context mContext;

    /**
     * -1 means no row is highlighted.
     */
    private int selectedPosition = -1;
    /**
     * Created once in the constructor and never set to null by this class, which is why getCount
     * needs no null check.
     */
    public ArrayList<SubjectItem> list;

    public SubjectAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.list = new ArrayList<>();
        mContext = context;
    }

    /**
     * The caller refreshes the grid afterwards (notifyDataSetChanged / notifyDataSetInvalidated).
     */
    public void setSelectedPosition(int position) {
        // No refresh happens here; a value outside 0..size-1, such as -1, highlights nothing.
        selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Replaces the current items; null is ignored.
     */
    public void setList(ArrayList<SubjectItem> iList) {
        // A null list leaves the current items in place and sends no change notice.
        if (iList != null) {
            // The list is cleared and then refilled rather than replaced, so the same list object
            // stays in use.
            list.clear();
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
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The position comes from the grid and lies below getCount, so it is within the list.
        SubjectItem item = list.get(position);
        holder.text.setText(item.name);
        // Both branches set colour and background because recycled rows keep the previous row's
        // styling.
        if (selectedPosition == position) {
            holder.text.setTextColor(mContext.getResources().getColor(R.color.W1));
            holder.text.setBackgroundResource(R.drawable.radius_yellow_style);
        } else {
            holder.text.setTextColor(mContext.getResources().getColor(R.color.G2));
            // A colour resource used as the background gives unselected tiles a flat fill instead
            // of the rounded yellow shape.
            holder.text.setBackgroundResource(R.color.W1);
        }
        return convertView;
    }
}
