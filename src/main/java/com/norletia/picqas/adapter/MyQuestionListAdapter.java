/*
 * Adapter whose row count is the size of the result list from the last MyQuestionListModel passed
 * to setData. getView only inflates or reuses my_question_item views and keeps their TextViews in
 * a ViewHolder. It binds no data to them, and getItem always returns null.
 */
package com.norletia.picqas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norletia.picqas.R;
import com.norletia.picqas.model.MyQuestionListModel;

import java.util.ArrayList;

public class MyQuestionListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private LayoutInflater inflater = null;
    private ArrayList<MyQuestionListModel.MyQuestionModel>   mDataList;

    public MyQuestionListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setData(MyQuestionListModel data) {
        // data must not be null, and the list reference is replaced without notifyDataSetChanged,
        // so the caller must refresh.
        mDataList = data.result;
    }

    @Override
    public int getCount() {
        // Returns 0 until a non-null list is set, then the list's size.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Both branches give null, so no model is ever returned.
        return mDataList == null ? null : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder vh = null;
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.my_question_item, null);
            vh = new ViewHolder();
            vh.itemIndex = (TextView) convertView.findViewById(R.id.tv_item_index);
            vh.itemDes = (TextView) convertView.findViewById(R.id.tv_item_des);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    }

    class ViewHolder {
        TextView itemIndex;
        TextView itemDes;
        String audioId;
        String questionId;

    }
}
