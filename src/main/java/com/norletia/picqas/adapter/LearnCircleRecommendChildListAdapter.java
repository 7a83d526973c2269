/*
 * Supplies image-only cells for a list of SpecialChildItem entries, loading each item's url into
 * the single ImageView of a cell. getView inflates through newView, which keeps a
 * LearnCircleRecommendChildViewHolder as the tag, and bindView reads that holder back to load the
 * image.
 */
package com.norletia.picqas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norletia.picqas.EDUApplication;
import com.norletia.picqas.R;
import com.norletia.picqas.model.SpecialChildItem;
import com.norletia.picqas.viewholder.LearnCircleRecommendChildViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class LearnCircleRecommendChildListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<SpecialChildItem> mChildList;
	
	public LearnCircleRecommendChildListAdapter(Context context){
		mContext=context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Replaces the list reference without copying it or calling notifyDataSetChanged; null is
	 * allowed and gives a count of 0.
	 */
	public void setSpecialChildList(ArrayList<SpecialChildItem> specialChildList){
		mChildList=specialChildList;
	}
	
	public ArrayList<SpecialChildItem> getSpecialChildList(){
		return mChildList;
	}
	
	@Override
	public int getCount() {
		return mChildList != null?mChildList.size():0;
	}

	@Override
	public Object getItem(int position) {
		// With a null list, returns null instead of throwing.
		return mChildList != null?mChildList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	 public View newView() {
	        View view = mInflater.inflate(R.layout.learn_circle_recommend_child, null);
	        LearnCircleRecommendChildViewHolder holder = new LearnCircleRecommendChildViewHolder();
	        holder.child = (ImageView) view.findViewById(R.id.child);
	        view.setTag(holder);
	        return view;
	    }
	 
	 

	    /**
	     * The tag must be the holder set by newView; with a null list, nothing is loaded and the
	     * cell keeps its current image.
	     */
	    public void bindView(int position, View view) {
	        LearnCircleRecommendChildViewHolder holder = (LearnCircleRecommendChildViewHolder) view.getTag();
	        if(mChildList != null){
	        	ImageLoader.getInstance().displayImage(mChildList.get(position).url, 
	        			holder.child, EDUApplication.options2, null);
	        }
	    }

            @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View view = convertView;
	        if (view == null) {
	            view = newView();
	        }
	        bindView(position, view);
	        return view;
	    }

	
}
