/*
 * Shows KnowledgeItem entries by their knowledge text and marks the entry equal to knowledgeString
 * with a check icon and a highlight colour. The list and the marked string can be replaced through
 * the setters. Neither setter calls notifyDataSetChanged, so the owner has to call it before the
 * change shows.
 */
package com.norletia.picqas.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norletia.picqas.R;
import com.norletia.picqas.model.KnowledgeItem;

import java.util.ArrayList;

public class SelectSubjectAndKnowledgeListAdapter extends BaseAdapter {
    private Context context;

    private LayoutInflater inflater = null;
    private ArrayList<KnowledgeItem> knowledgeList;
    private String knowledgeString;

    public SelectSubjectAndKnowledgeListAdapter(Context context, ArrayList<KnowledgeItem> knowledgeList, String knowledgeString) {
        this.context = context;
        this.knowledgeList = knowledgeList;
        this.knowledgeString = knowledgeString;
        this.inflater = LayoutInflater.from(context);
    }

    public void setKnowledgeList(ArrayList<KnowledgeItem> knowledgeList) {
        this.knowledgeList = knowledgeList;
    }

    public void setKnowledgeString(String knowledgeString) {
        this.knowledgeString = knowledgeString;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getView never indexes it.
        return knowledgeList != null ? knowledgeList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // This returns null for a null or empty list; otherwise the position must be inside the
        // list.
        return knowledgeList != null && knowledgeList.size() > 0 ? knowledgeList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row has id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.select_knowledge_item, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.is_check = (ImageView) convertView.findViewById(R.id.is_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(knowledgeList.get(position).knowledge);
        // A null knowledgeString matches nothing, so no row is checked. Both branches set the icon
        // and the colour, so a recycled row never keeps the mark of another item.
        if (knowledgeList.get(position).knowledge.equals(knowledgeString)) {
            holder.is_check.setVisibility(View.VISIBLE);
            holder.name.setTextColor(Color.parseColor("#f4a100"));
        } else {
            holder.is_check.setVisibility(View.GONE);
            holder.name.setTextColor(Color.parseColor("#c1c1c1"));
        }
        return convertView;
    }

    class ViewHolder {
        TextView name;
        ImageView is_check;
    }
}
