package com.norletia.picqas.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norletia.picqas.R;

import org.json.JSONObject;

/**
 * School list of the school picker. Data, items and selection work as in SelectAreaAdapter (a
 * JSONArray of objects with "_id" and "name", -1 for no selection); only the row differs: a plain
 * row whose name is drawn in the accent colour when selected.
 */
public class SchoolAdapter extends SelectAreaAdapter {

    private LayoutInflater inflater = null;

    public SchoolAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_school, null);
            holder.textView = (TextView) convertView.findViewById(R.id.tv_school_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches set the colour because rows are recycled.
        if (getSelectedIndex() == position) {
            holder.textView.setTextColor(Color.rgb(245, 216, 83));
        } else {
            holder.textView.setTextColor(Color.rgb(51, 51, 51));
        }
        JSONObject object = getItem(position);
        holder.textView.setText(object.optString("name"));
        return convertView;
    }

    class ViewHolder {
        TextView textView;
    }
}
