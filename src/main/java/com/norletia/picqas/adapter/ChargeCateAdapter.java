/*
 * Binds a list of charge-category items to rows that show each item's name. setData keeps the
 * caller's list reference and refreshes the view. getCount treats a null list as empty, while
 * getItem and getView read the list directly; they are only asked for positions below getCount,
 * which is zero until a list is set.
 */
package com.norletia.picqas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norletia.picqas.R;
import com.norletia.picqas.model.ChargeCategoriesListModel;

import java.util.ArrayList;

/**
 * Rows of the charge-category popup, one per plan, showing the plan name. A null list counts as
 * empty. Row positions are the list indexes, which the popup's click handler relies on.
 */
public class ChargeCateAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private ArrayList<ChargeCategoriesListModel.ChargeCategoryItem> chargeCategoryItems;

    public ChargeCateAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setData(ArrayList<ChargeCategoriesListModel.ChargeCategoryItem> chargeCategoryItems) {
        // The list is stored as passed, so changes the caller makes to it later appear after the
        // next refresh.
        this.chargeCategoryItems = chargeCategoryItems;
        notifyDataSetChanged();
    }

    public int getCount() {
        return chargeCategoryItems == null ? 0 : chargeCategoryItems.size();
    }

    public Object getItem(int position) {
        return chargeCategoryItems.get(position);
    }

    public long getItemId(int position) {
        // The id is just the position, so it no longer matches the same item if the list is
        // reordered.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its holder in its tag, so the name view is looked up only
        // once per row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_charge_cate, null);
            holder = new ViewHolder();
            holder.mNameTv = (TextView) convertView.findViewById(R.id.tv_charge_cate_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ChargeCategoriesListModel.ChargeCategoryItem item = chargeCategoryItems.get(position);
        holder.mNameTv.setText(item.name);
        return convertView;
    }

    class ViewHolder {
        TextView mNameTv;
    }
}
