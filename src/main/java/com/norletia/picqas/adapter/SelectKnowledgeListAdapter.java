/*
 * Shows one of two lists, chosen by type: 1 shows subjects and 2 shows knowledge items. With any
 * other type, getCount returns 0 and no rows appear. The row whose text equals subjectString or
 * knowledgeString, depending on the type, is highlighted and shows a check icon. None of the
 * setters redraw, so callers must call notifyDataSetChanged after changing the type, lists or
 * selected strings.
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
import com.norletia.picqas.model.CircleSubjectItem;
import com.norletia.picqas.model.KnowledgeItem;

import java.util.ArrayList;

public class SelectKnowledgeListAdapter extends BaseAdapter {

	private Context context  ;
	private ArrayList<CircleSubjectItem> subjectList;
	private ArrayList<KnowledgeItem> knowledgeList;
    private int type;
    private String subjectString;
    private String knowledgeString;
	 
	private LayoutInflater inflater = null;
	public SelectKnowledgeListAdapter (Context context, ArrayList<CircleSubjectItem> subjectList, ArrayList<KnowledgeItem> knowledgeList,int type,String subjectString,String knowledgeString) {
		this.context = context ;
		this.subjectList = subjectList ;
		this.knowledgeList = knowledgeList;
        this.type = type;
        this.subjectString = subjectString;
        this.knowledgeString = knowledgeString;
		inflater = LayoutInflater.from(context);
	}
	 
	public void setSubjectList( ArrayList<CircleSubjectItem> subjectList) {
		this.subjectList = subjectList;
	}
	 
	public void setKnowledgeList(ArrayList<KnowledgeItem> knowledgeList) {
		this.knowledgeList = knowledgeList;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public void setSubjectString(String subjectString) {
		this.subjectString = subjectString;
	}
	
	public void setKnowledgeString(String knowledgeString) {
		this.knowledgeString = knowledgeString;
	}
 
	/**
	 * A null or empty list for the active type gives 0 rows, so getView is never asked for a row.
	 */
	@Override
	public int getCount() {
		
		int counts = 0;
		if(type==1){
			if(subjectList != null &&subjectList.size()>0){
				counts = subjectList.size();
			}
		}else if(type==2){
			if(knowledgeList != null && knowledgeList.size()>0){
				counts = knowledgeList.size();
			}
		}
		
		return counts ;
	}

    /**
     * Returns null when the active list is null or the type is neither 1 nor 2.
     */
    @Override
    public Object getItem(int position) {

		Object obj = null ;
		if(type==1){
			if(subjectList != null){
				obj = subjectList.get(position) ;

			}
		}else if(type==2){
			if(knowledgeList != null){
				obj = knowledgeList.get(position);

			}
		}
		
		return obj;
    }

	@Override
	public long getItemId(int position) {
		
		return 0 ;
	}

	class ViewHolder {
		TextView name ;
		ImageView is_check ;
	}
	 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder ; 
		if(convertView == null) {
			
			convertView = inflater.inflate(R.layout.select_knowledge_item, null) ;
			
			holder = new ViewHolder() ;
			
			holder.name = (TextView) convertView.findViewById(R.id.name) ;
			holder.is_check = (ImageView) convertView.findViewById(R.id.is_check);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder)convertView.getTag() ;
		}
		
		// The type check must match getCount, which sized the list from the same list.
		if(type==1){
			holder.name.setText(subjectList.get(position).name);
			// The match compares strings with equals against the selected string, so a null
			// selection marks no row. Both branches set color and visibility because rows are
			// recycled.
			if(subjectList.get(position).name.equals(subjectString)){
				holder.name.setTextColor(Color.parseColor("#f4a100"));
                holder.is_check.setVisibility(View.VISIBLE);
			}else{
                holder.name.setTextColor(Color.parseColor("#c1c1c1"));
				holder.is_check.setVisibility(View.GONE);
			}
		}else if(type==2){
			holder.name.setText(knowledgeList.get(position).knowledge);
			if(knowledgeList.get(position).knowledge.equals(knowledgeString)){

				holder.is_check.setVisibility(View.VISIBLE);
				holder.name.setTextColor(Color.parseColor("#f4a100"));
			}else{
				holder.is_check.setVisibility(View.GONE);
                holder.name.setTextColor(Color.parseColor("#c1c1c1"));
			}
		}
		

		return convertView;
	}

 
}
