/*
 * Shows a popup list of GradeItem names on a content view the caller supplies. That view must
 * contain the list and its wrapper. The entry whose name equals the selected string gets a
 * highlight colour and a check icon. The caller's click listener handles selections and can use
 * getItem to map a clicked position back to a name. Touches on the wrapper below the list's bottom
 * edge close the popup.
 */
package com.norletia.picqas.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norletia.picqas.R;
import com.norletia.picqas.model.GradeItem;

import java.util.ArrayList;

public class ListViewPopup extends PopupWindow{

	private ListView mLv;
	private ListAdapter mAdapter;
	private Context mCtx;
	private LinearLayout layoutWrapper;
	//当前已经选择的字符串
	private String selectedString;
	
	public ListViewPopup(View v ,Context ctx ,int width ,int height,ArrayList<GradeItem> items, String selectdString,AdapterView.OnItemClickListener lis) {
		super(v,width, height);
		mCtx = ctx;
		this.selectedString = selectdString;
		mAdapter = new ListAdapter(items);
		layoutWrapper = (LinearLayout) v.findViewById(R.id.layout_listview_wrapper);
		// The listener reads mLv, which is assigned just below; this works because touches only
		// arrive after the constructor has returned.
		layoutWrapper.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
					int y = (int) motionEvent.getY();
					int bottom = mLv.getBottom();
					// Example: with the list bottom at 400 px, a touch at y 450 in the wrapper
					// dismisses. Returning false lets the event carry on to other handlers.
					if (y > bottom) {
						dismiss();
					}
					return false;
				}
			});
		mLv = (ListView) v.findViewById(R.id.action_lv);
		mLv.setAdapter(mAdapter);
		mLv.setOnItemClickListener(lis);
	}
	
	/**
	 * Returns an empty string for a position at or past the count, such as 5 in a five-item list.
	 */
	public String getItem(int position){
		if(position < mAdapter.getCount()){
			return ((GradeItem) mAdapter.getItem(position)).name;
		}
		return "";
	}
	
	public class ListAdapter extends BaseAdapter{
		private ArrayList<GradeItem> mLists = new ArrayList<GradeItem>();
		
		/**
		 * Copies the item references into its own list, so later adds or removes on the caller's
		 * list do not show here; a null list throws.
		 */
		ListAdapter(ArrayList<GradeItem> datas){
			mLists.addAll(datas);
		}
		
		public void setData(ArrayList<GradeItem> datas){
			if(mLists == null)
				mLists = new ArrayList<GradeItem>();
			else
				mLists.clear();
			mLists.addAll(datas);
		}

		@Override
		public int getCount() {
			return mLists.size();
		}

		@Override
		public Object getItem(int position) {
			return mLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = ((Activity)mCtx).getLayoutInflater().inflate(R.layout.lv_popup, null);
				holder.textView = (TextView) convertView.findViewById(R.id.tv_lv_popup);
				holder.isImageCheck = (ImageView) convertView.findViewById(R.id.is_check);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// With no selected string, the colour and icon visibility are left as the layout or
			// the recycled row had them.
			if(!TextUtils.isEmpty(selectedString)){
				if(selectedString.equals(mLists.get(position).name)){
					holder.textView.setTextColor(mCtx.getResources().getColor(R.color.yellow_publish));
					holder.isImageCheck.setVisibility(View.VISIBLE);
				}else{
					holder.textView.setTextColor(mCtx.getResources().getColor(R.color.create_dynamic_grade));
					holder.isImageCheck.setVisibility(View.INVISIBLE);
				}
			}
			holder.textView.setText(mLists.get(position).name);
			return convertView;
		}
		
	}
	class ViewHolder{
		public TextView textView;
		public ImageView isImageCheck;
	}
}
