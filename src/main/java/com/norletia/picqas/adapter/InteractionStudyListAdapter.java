/*
 * Feeds the list of a student's interaction threads, one row per teacher thread. Each row shows
 * the teacher avatar, the latest message's time and preview, the kind of explanation offered with
 * its description, and an unread badge. getView reuses or inflates a row through newView, which
 * stores a ViewHolder as the tag, and bindView fills that holder from the item at the position.
 * Items come from the constructor and from addInteractionStudyList, which appends pages to the
 * same list.
 */
package com.norletia.picqas.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norletia.picqas.EDUApplication;
import com.norletia.picqas.R;
import com.norletia.picqas.activity.TeacherDetailNewActivity;
import com.norletia.picqas.model.InteractionStudyListItem;
import com.norletia.picqas.util.DateFormat;
import com.norletia.picqas.util.Debug;
import com.norletia.picqas.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Date;

public class InteractionStudyListAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater inflater;
	
	/**
	 * Never null after construction: a null argument is replaced by an empty list, so getCount
	 * needs no null check.
	 */
	private ArrayList<InteractionStudyListItem> interactionStudyList;
	
	public InteractionStudyListAdapter(Context context, ArrayList<InteractionStudyListItem> interactionStudyList){
		this.mContext = context;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(interactionStudyList != null){
			this.interactionStudyList = interactionStudyList;
		}else{
			this.interactionStudyList = new ArrayList<InteractionStudyListItem>();
		}
	}
	
	private void visitListTime(){
		int listsize = interactionStudyList.size();
		for (int i=0;i<listsize;i++){
			String createTime = interactionStudyList.get(i).createTime;
			if (!StringUtils.isEmpty(createTime)){
				long time = Long.parseLong(createTime);
				Date current_time = new Date(time);
				Debug.e("", i+" time is "+createTime+" format time is "+DateFormat.naturalFormat.format(current_time));
			}
		}
	}
	
	
	
	/**
	 * Appends the next page in place without calling notifyDataSetChanged; a null page is ignored.
	 */
	public void addInteractionStudyList(ArrayList<InteractionStudyListItem> addInteractionStudyList){
		if(interactionStudyList != null && addInteractionStudyList!=null){
			interactionStudyList.addAll(addInteractionStudyList);
		}
	}
	
	/**
	 * Returns the held list itself, so changes made through it show up in this adapter.
	 */
	public ArrayList<InteractionStudyListItem> getInteractionStudyList(){
		return interactionStudyList;
	}
	
	
	@Override
	public int getCount() {
		return interactionStudyList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	 /**
	  * Inflates with no parent and caches the view lookups in a ViewHolder tag, so bindView avoids
	  * findViewById on recycled rows.
	  */
	 public View newView(ViewGroup parent) {
	        View view = inflater.inflate(R.layout.interaction_study_message_item, null);
	        ViewHolder holder = new ViewHolder();
	        view.setTag(holder);
	        holder.teacher_poster = (ImageView) view.findViewById(R.id.teacher_poster);
	        holder.answer_time = (TextView) view.findViewById(R.id.answer_time);
	        holder.answer_content = (TextView) view.findViewById(R.id.answer_content);
	        holder.teacher_answer_type = (TextView) view.findViewById(R.id.teacher_answer_type);
	        holder.courseware_description = (TextView) view.findViewById(R.id.courseware_description);
	        holder.message = (TextView) view.findViewById(R.id.message);
	        
	        return view;
	    }
	 
	 public class ViewHolder {
	        private ImageView teacher_poster;
	        private TextView answer_time;
	        private TextView answer_content;
	        private TextView teacher_answer_type;
	        private TextView courseware_description;
	        private TextView message;
	        private TextView teacher_name;
	 }
	 
	 /**
	  * createTime, teacherOfferType and msgType must be numeric text, because each is parsed
	  * without a guard and null or non-numeric values throw.
	  */
	 public void bindView(final int position, View view) {
	        ViewHolder holder = (ViewHolder) view.getTag();
	        
        	InteractionStudyListItem interactionStudyListItem = interactionStudyList.get(position);
	        final String teacher_poster = interactionStudyListItem.teacherAvatarUrl;
	        final String teacherName = interactionStudyListItem.teacherName;
	        final String createTime = interactionStudyListItem.createTime;//取到消息发送的时间，处理显示
	        final String content = interactionStudyListItem.content;//消息的内容
	        final String msgType = interactionStudyListItem.msgType;//消息是图片还是文字
	        final String teacherOfferType = interactionStudyListItem.teacherOfferType;//是什么类型的讲解：语音/白板/课件
	        final String teacherOfferDesc = interactionStudyListItem.teacherOfferDesc;//讲解的描述
	        final String unReadMessageNumber = interactionStudyListItem.unReadMessageNumber;//未读消息的个数
	        //讲课的老师ID
	        final String teacher_id = interactionStudyListItem.teacherId;

              //对列表的发帖时间作时间处理
        	String createTimeslast = createTime;
        	long createTimes = Long.parseLong(createTime);
        	// Mode 1 of DateFormat is used for these rows, while the detail adapter uses 2.
        	createTimeslast = DateFormat.formatTimeStringForDetail(mContext, createTimes, 1);
        	
        	//取未读消息个数，如果无需显示消息气泡
        	holder.answer_time.setText(createTimeslast);
        	// The badge hides only for the exact string "0"; any other value is shown as the badge
        	// text.
        	if ("0".equals(unReadMessageNumber)){
        		holder.message.setVisibility(View.GONE);
    		}else{
					holder.message.setText(unReadMessageNumber);
					holder.message.setVisibility(View.VISIBLE);
    		}
        	// Values outside 1 to 3 set no label, so a recycled row keeps its previous label.
        	switch (Integer.parseInt(teacherOfferType)){
        	case 1:
        		holder.teacher_answer_type.setText("音频讲解 :");
        		break;
        	case 2:
        		holder.teacher_answer_type.setText("白板讲解 :");
        		break;
        	case 3:
        		holder.teacher_answer_type.setText("课件 :");
        		break;
        	}
        	
        	// A text message previews as "name : content"; a picture message shows a fixed
        	// placeholder instead of its URL.
        	switch (Integer.parseInt(msgType)){
        	case 1:
        		holder.answer_content.setText(teacherName + " : " + content);
        		break;
        	case 2:
        		holder.answer_content.setText(teacherName + " : " + "[ 图片 ]");
        		break;
        	}
        	
        	holder.courseware_description.setText(teacherOfferDesc);
        	
        	// Replaced on every bind, so the captured teacher_id matches the row now shown.
        	holder.teacher_poster.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, TeacherDetailNewActivity.class);
					intent.putExtra("teacher_id", teacher_id);
					((Activity)mContext).startActivity(intent);
				}
			});
        	
			// The listener callbacks are empty, so loading behaviour comes only from
			// options_Teacher.
			ImageLoader.getInstance().displayImage(teacher_poster, 
					holder.teacher_poster, EDUApplication.options_Teacher, new ImageLoadingListener() {
						  
						@Override  
						public void onLoadingStarted(String imageUri, View view) {  
						  
						}  
						  
						@Override  
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {  
						}  
						  
						@Override  
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {  
						}  
						  
						@Override  
						public void onLoadingCancelled(String imageUri, View view) {  
						  
						}  
					} 
			);
	        
	    }

	 @Override
	public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = newView(parent);
			}
		bindView(position,view);
		return view;
	}
}
