/*
 * Lists areas taken from a JSONArray as JSONObject rows and shows each row's "name" value. The row
 * at selectedIndex is drawn with highlight colors and the rest with default colors. selectedIndex
 * starts at -1, so no row is highlighted at first. setData and setSelectedIndex both trigger a
 * redraw. fromUser is only stored and returned for callers.
 */
package com.norletia.picqas.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.picqas.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectAreaAdapter extends BaseAdapter {

    private int        selectedIndex;
    private ArrayList<JSONObject> mProvinces;
    private LayoutInflater inflater = null;
    private Context   mContext = null ;
    private boolean fromUser;
    /**
     * Leaves the inflater and context null; getView needs the inflater, so rows can only be shown
     * through the Context constructor.
     */
    SelectAreaAdapter () {
        this.selectedIndex = -1;
        mProvinces = new ArrayList<JSONObject>();
    }
    public SelectAreaAdapter (Context context) {

        this.selectedIndex = -1;
        mContext = context ;
        mProvinces = new ArrayList<JSONObject>();
        inflater = LayoutInflater.from(context);
    }
    public boolean isFromUser(){
        return fromUser;
    }
    public void setFromUser(boolean fromUser){
        this.fromUser = fromUser;
    }
    /**
     * No range check is done; any value that matches no position highlights nothing.
     */
    public void setSelectedIndex(int selected) {
        selectedIndex = selected;
        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Clears old rows first, so repeated calls replace the data instead of adding to it. An
     * element that is not a JSON object throws JSONException and is skipped, so [obj, 5, obj]
     * gives two rows and later positions shift.
     */
    public void setData(JSONArray array) {
        mProvinces.clear();
        for (int i=0; i<array.length(); i++) {
            try {
                JSONObject object = array.getJSONObject(i);
                mProvinces.add(object);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return  mProvinces.size();
    }

    @Override
    public JSONObject getItem(int position) {
        return mProvinces.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position ;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder ;
        if(convertView==null){
            holder = new ViewHolder() ;
            convertView = inflater.inflate(R.layout.province_list_item,
                    null);
            holder .tv_bd = (TextView)convertView.findViewById(R.id.left_bd);
            holder.textView = (TextView) convertView.findViewById(R.id.province_tv);
            holder.province_bg = (RelativeLayout) convertView.findViewById(R.id.province_bg);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches set all three colors because a recycled row may still hold the other
        // state.
        if (selectedIndex == position) {
            holder.province_bg.setBackgroundColor(Color.WHITE);
            holder.textView.setTextColor(Color.rgb(245, 216, 83));
            holder.tv_bd.setBackgroundColor(Color.rgb(245, 216, 83));
        } else {
            holder.province_bg.setBackgroundColor(Color.rgb(224, 224, 224));
            holder.textView.setTextColor(Color.rgb(51, 51, 51));
            holder.tv_bd.setBackgroundColor(Color.rgb(224, 224, 224));
        }
        JSONObject object;
        // A row without a "name" key hits the swallowed JSONException and keeps its previous text.
        try {
            object = getItem(position);
            holder.textView.setText(object.getString("name"));
        } catch (JSONException e) {
        }
        return convertView;
    }
}
