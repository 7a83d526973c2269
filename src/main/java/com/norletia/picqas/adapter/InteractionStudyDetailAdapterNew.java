/*
 * Feeds a chat-style ListView with the messages of one teacher–student interaction thread, drawing
 * each row as either a teacher bubble or a student bubble holding text or a picture. Messages
 * arrive through the constructor, through addInteractionStudyDetail (an earlier page placed in
 * front) or through addInteractionStudyDetailRefresh (newer messages appended). Both add methods
 * end in disposeMessageList, which decides which rows show a timestamp. setOtherData supplies the
 * teacher and student whose names and avatars every row uses. getView reuses rows through newView
 * and bindView, and drawMainPart fills the cached ViewHolder from the message at the position.
 */
package com.norletia.picqas.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.picqas.EDUApplication;
import com.norletia.picqas.R;
import com.norletia.picqas.ShowImageActivity;
import com.norletia.picqas.activity.AnswerDetailActivity;
import com.norletia.picqas.activity.InteractionStudyDetailActivity;
import com.norletia.picqas.activity.TeacherDetailNewActivity;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.model.InteractionMessage;
import com.norletia.picqas.model.InteractionStudyDetailWhole;
import com.norletia.picqas.model.ReplyItemNew;
import com.norletia.picqas.model.Student;
import com.norletia.picqas.model.Teacher;
import com.norletia.picqas.util.DateFormat;
import com.norletia.picqas.util.StringUtils;
import com.norletia.picqas.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class InteractionStudyDetailAdapterNew extends BaseAdapter implements BaseApi.APIListener{

    /**
     * Must be the hosting activity: click handlers cast it to Activity, and picture clicks cast it
     * to InteractionStudyDetailActivity.
     */
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Messages in display order; disposeMessageList assumes createTime rises along the list.
     */
    private ArrayList<InteractionMessage> learnMessage;
    /**
     * Only a scratch reference while addInteractionStudyDetail builds the merged list, and null
     * otherwise.
     */
    private ArrayList<InteractionMessage> learnMessageOld;
    /**
     * Size seen by the last getCount call; getCount returns it unchanged when learnMessage is
     * null, and bindView leaves a position equal to it undrawn.
     */
    public int itemCount=0;
    public boolean wheatherReachLast=false;
	private String postOwwerId;
    
	private AnswerDetailActivity answerDetailActivity;
	private Student student;
	private Teacher teacher;


    /**
     * Keeps the given list without computing showTime, so until an add method runs
     * disposeMessageList, rows follow whatever showTime values the messages already carry.
     */
    public InteractionStudyDetailAdapterNew(boolean isLast, Context context, ArrayList<InteractionMessage> learnMessage, ReplyItemNew replyItem){
        this.mContext = context;
        wheatherReachLast=isLast;
        this.learnMessage=learnMessage;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
	/**
	 * Puts an earlier page in front of the current messages, e.g. current [c1, c2] plus added [a1,
	 * a2] gives [a1, a2, c1, c2], then recomputes the timestamp flags over the merged list. A new
	 * list object is built, so a list obtained earlier from getInteractionStudyDetail is no longer
	 * the one shown. addLearnMessage must not be null, since addAll throws on null.
	 */
	public void addInteractionStudyDetail(ArrayList<InteractionMessage> addLearnMessage){
    	learnMessageOld=learnMessage;
    	learnMessage=new ArrayList<InteractionMessage>();
    	learnMessage.addAll(addLearnMessage);
    	learnMessage.addAll(learnMessageOld);
    	learnMessageOld=null;
    	disposeMessageList(learnMessage);
    }
    
    /**
     * Returns true when any non-null message in the new list has a non-null createTime equal to
     * that of any message in the old list; a null list on either side gives false. Every pair is
     * compared, so the cost is the product of the two sizes.
     */
    public boolean getWheatherDuplicate(ArrayList<InteractionMessage> learnMessageOld, ArrayList<InteractionMessage> learnMessageNew){
    	boolean wheatherDuplicate=false;
    	if (learnMessageOld!=null&&learnMessageNew!=null){
    		int learnMessageOldSize=learnMessageOld.size();
    		int learnMessageNewSize=learnMessageNew.size();
    		for (int i=0;i<learnMessageNewSize;i++){
    			if (learnMessageNew.get(i)!=null){
    			String createTime=learnMessageNew.get(i).createTime;
    				for (int k=0;k<learnMessageOldSize;k++){
    				    if (createTime!=null&&createTime.equals(learnMessageOld.get(k).createTime)){
    				    	wheatherDuplicate=true;
    				    }
    				}
    			}
    		}
    	}
    	return wheatherDuplicate;
    }
    
    /**
     * Appends newer messages at the end, but drops the whole batch if even one of them shares a
     * createTime with a message already held, e.g. refreshing with [m5, m6] while m5 is present
     * adds nothing. With no current list, the batch itself becomes the list, and the flags are
     * recomputed in every case.
     */
    public void addInteractionStudyDetailRefresh(ArrayList<InteractionMessage> addLearnMessage){
    	if (learnMessage!=null&&addLearnMessage!=null){
    		if (getWheatherDuplicate(learnMessage, addLearnMessage)==false){
    	    	learnMessage.addAll(addLearnMessage);
    		}
    	}else if (addLearnMessage!=null){
    		learnMessage=addLearnMessage;
    	}
    	disposeMessageList(learnMessage);
    }
    
    /**
     * The first message always shows its time; a later one shows it only when its createTime, in
     * milliseconds, is more than 300000 ms (five minutes) past the last marked message. E.g. times
     * 0, 200000, 400000, 500000 give true, false, true, false: 400000 exceeds 0 + 300000, but
     * 500000 does not exceed 400000 + 300000. Long.parseLong throws on null, empty or non-numeric
     * createTime.
     */
    public void disposeMessageList(ArrayList<InteractionMessage> learnMessage){
    	if(learnMessage!=null&&learnMessage.size()>=1){
        	int learnMessagesize=learnMessage.size();
        	long sampleTime=Long.parseLong(learnMessage.get(0).createTime);//当前消息的时间
        	long sampleTimeCompare=sampleTime+1000 * 60 * 5;//判断下标为0的元素是否应该显示时间
        	String showtime="true";
        	learnMessage.get(0).showTime=showtime;
        	// Each flag is reset to false before the check, so a flag left from an earlier pass
        	// cannot survive a merge.
        	for (int i=1;i<learnMessagesize;i++){
        		showtime="false";
        		learnMessage.get(i).showTime=showtime;
        		long nowTime=Long.parseLong(learnMessage.get(i).createTime);//取出当前第i个消息记录的发送时间
        		if (nowTime>sampleTimeCompare){//如果第i个消息的时间比时间间隔+之前的显示消息时间大，需要显示该时间
        			sampleTime=nowTime;
        			sampleTimeCompare=sampleTime+1000 * 60 * 5;
                	learnMessage.get(i).showTime="true";
        		}
        	}
        }
    }

    /**
     * Stores the thread's teacher and student for drawMainPart; rows bound before this call show
     * empty names until they are bound again.
     */
    public void setOtherData(InteractionStudyDetailWhole data){
    	student = data.result.student;
    	teacher = data.result.teacher;
    }

    
    public ArrayList<InteractionMessage> getInteractionStudyDetail(){
		return learnMessage;
    }

    
	@Override
	public int getCount() {
		if (learnMessage!=null){
			itemCount = learnMessage.size();
		}
		return  itemCount;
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
	 * A recycled row still holds the previous message's state, so binding must set visibility,
	 * text and listeners again.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = newView(mContext, parent);
		}
		bindView(postOwwerId, position,view, mContext);
		return view;
	}
	
	
	/**绘制帖子主体部分**/
	private void drawMainPart(final int position, ViewHolder holder, Context context) {
		// sendMsgUserType "1" selects the teacher group and any other value the student group,
		// while msgType "1" or "2" chooses text or picture content. When teacher is null, all
		// names and URLs become empty strings; when teacher is set, student is read as well.
		final String teacher_name,teacher_poster_url,student_name,student_poster_url;
		if (teacher!=null){
			teacher_name = teacher.teacherName;
			teacher_poster_url = teacher.teacherImgUrl;
			student_name = student.studentName;
			student_poster_url = student.studentImgUrl;
		}else{
			teacher_name = "";
			teacher_poster_url = "";
			student_name = "";
			student_poster_url = "";
		}
		final String sendMsgUserType = learnMessage.get(position).sendMsgUserType;//1老师，2学生
		final String createTime = learnMessage.get(position).createTime;
		final String msgType = learnMessage.get(position).msgType;//1文本, 2图片
		final String final_post_content_picture = learnMessage.get(position).content;
        String showTime=learnMessage.get(position).showTime;
        final String teacher_id = teacher != null ? teacher.teacherId : null;

		// Stays 0 when createTime is empty; the formatted text is then not shown, because the time
		// view is hidden.
		long NETWORK_TIME = 0;
    	if(!StringUtils.isEmpty(createTime)){
    		NETWORK_TIME = Long.parseLong(createTime);
    	}
		

		// The last argument selects a DateFormat mode: this adapter passes 2, while
		// InteractionStudyListAdapter passes 1.
		String createTimeslast = DateFormat.formatTimeStringForDetail(mContext, NETWORK_TIME, 2);

		// A teacher message shows only the upper group and hides the student group, so a recycled
		// row never shows both.
		if("1".equals(sendMsgUserType)){
			//主贴老帖头像父节点
			holder.answer_detail_com_post_item.setVisibility(View.VISIBLE);
			//楼主贴子回复的父节点
			holder.answer_detail_post_reply_item.setVisibility(View.GONE);
			
			if (!TextUtils.isEmpty(teacher_poster_url)) {
				ImageLoader.getInstance().displayImage(teacher_poster_url,
						holder.author_poster, EDUApplication.options_GGHead,
						null);
			}
			
			//点击跳转到老师信息界面
			holder.author_poster.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the teacher detail screen with the id captured at bind time, which is
					// null when no teacher was set.
					Intent intent = new Intent(mContext, TeacherDetailNewActivity.class);
					intent.putExtra("teacher_id", teacher_id);
					((Activity)mContext).startActivity(intent);
				}
			});
			
			holder.author_name.setText(teacher_name);
			
			// Here the time shows whenever createTime is present, whatever showTime says; only the
			// picture case below applies showTime again.
			if(StringUtils.isEmpty(createTime)){
				holder.post_time.setVisibility(View.GONE);
			}else{
				holder.post_time.setVisibility(View.VISIBLE);
				holder.post_time.setText(createTimeslast);
			}
			// An empty msgType keeps -1, which matches no case, so neither content view is
			// changed.
			int msgTypeNum = -1;
			if(!StringUtils.isEmpty(msgType)){

				msgTypeNum = Integer.parseInt(msgType);
			}
			switch (msgTypeNum) {
			case 1://文字
				if(StringUtils.isEmpty(final_post_content_picture)){
					holder.post_description.setVisibility(View.GONE);
					holder.post_content_picture.setVisibility(View.GONE);
				}else{
					holder.post_description.setVisibility(View.VISIBLE);
					holder.post_description.setText(final_post_content_picture);
					holder.post_content_picture.setVisibility(View.GONE);
				} 
				break;
			// For a picture message, the content string is the image URL, used both for loading
			// and for the full-screen viewer.
			case 2://图片
				if(StringUtils.isEmpty(final_post_content_picture)){
					holder.post_description.setVisibility(View.GONE);
					holder.post_content_picture.setVisibility(View.GONE);
				}else{
					holder.post_description.setVisibility(View.GONE);
					holder.post_content_picture.setVisibility(View.VISIBLE);

					// Set on every bind, so a recycled view opens the URL of the row now shown.
					holder.post_content_picture.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// isFastDoubleClick filters rapid repeat taps, so one tap opens one
							// viewer.
							if (!Utils.isFastDoubleClick()){
								InteractionStudyDetailActivity mActivity = (InteractionStudyDetailActivity)mContext;
								Intent intent =  new Intent(mActivity,ShowImageActivity.class);
								intent.putExtra("bitmap_url", final_post_content_picture);
								intent.putExtra("zhaopian", "0");
								mActivity.startActivity(intent);
							}
						}
					});

					// The listener callbacks are empty, so display behaviour comes only from
					// options2.
					ImageLoader.getInstance().displayImage(final_post_content_picture, 
							holder.post_content_picture, EDUApplication.options2, new ImageLoadingListener() {
								  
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
				//再次绘制名字、时间和内容，时间按showTime显示
				holder.author_name.setText(teacher_name);
				// For picture messages, the name and time are drawn again, now hiding the time
				// unless disposeMessageList set showTime to "true".
				if(StringUtils.isEmpty(createTime)){
					holder.post_time.setVisibility(View.GONE);
				}else{
					if("true".equals(showTime)){
						holder.post_time.setVisibility(View.VISIBLE);
						holder.post_time.setText(createTimeslast);
					}else{
						holder.post_time.setVisibility(View.GONE);
					}
				}
				int redrawTypeNum = msgTypeNum;
				if(!StringUtils.isEmpty(msgType)){
					redrawTypeNum = Integer.parseInt(msgType);
				}
				switch (redrawTypeNum) {
				case 1://文字
					if(StringUtils.isEmpty(final_post_content_picture)){
						holder.post_description.setVisibility(View.GONE);
						holder.post_content_picture.setVisibility(View.GONE);
					}else{
						holder.post_description.setVisibility(View.VISIBLE);
						holder.post_description.setText(final_post_content_picture);
						holder.post_content_picture.setVisibility(View.GONE);
					}
					break;
				case 2://图片
					if(StringUtils.isEmpty(final_post_content_picture)){
						holder.post_description.setVisibility(View.GONE);
						holder.post_content_picture.setVisibility(View.GONE);
					}else{
						holder.post_description.setVisibility(View.GONE);
						holder.post_content_picture.setVisibility(View.VISIBLE);

						holder.post_content_picture.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (!Utils.isFastDoubleClick()){
									InteractionStudyDetailActivity mActivity = (InteractionStudyDetailActivity)mContext;
									Intent intent =  new Intent(mActivity,ShowImageActivity.class);
									intent.putExtra("bitmap_url", final_post_content_picture);
									intent.putExtra("zhaopian", "0");
									mActivity.startActivity(intent);
								}
							}
						});

						ImageLoader.getInstance().displayImage(final_post_content_picture,
								holder.post_content_picture, EDUApplication.options2, null);
					}
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}else{
			//主贴老帖头像父节点
			holder.answer_detail_com_post_item.setVisibility(View.GONE);
			//楼主贴子回复的父节点
			holder.answer_detail_post_reply_item.setVisibility(View.VISIBLE);
			
			// A student message uses the lower group; the avatar is requested with
			// options_Student_Boy even when the URL is empty, and the time follows showTime for
			// every message type.
			ImageLoader.getInstance().displayImage(student_poster_url,
					holder.reply_author_poster, EDUApplication.options_Student_Boy,
					null);
			
			holder.reply_author_name.setText(student_name);
			
			
			
			if(StringUtils.isEmpty(createTime)){
				holder.reply_post_time.setVisibility(View.GONE);
			}else{
		    	if("true".equals(showTime)){
					holder.reply_post_time.setVisibility(View.VISIBLE);
					holder.reply_post_time.setText(createTimeslast);
		    	}else{
		    		holder.reply_post_time.setVisibility(View.GONE);
		    	}
			}

			// Same content rules as the teacher branch: "1" shows text, "2" shows the picture,
			// empty content hides both, and any other value changes neither.
			int msgTypeNum = -1;
			if(!StringUtils.isEmpty(msgType)){
				msgTypeNum = Integer.parseInt(msgType);
			}
			switch (msgTypeNum) {
			case 1://文字
				if(StringUtils.isEmpty(final_post_content_picture)){
					holder.post_reply_description.setVisibility(View.GONE);
					holder.post_reply_content_picture.setVisibility(View.GONE);
				}else{
					holder.post_reply_description.setVisibility(View.VISIBLE);
					holder.post_reply_description.setText(final_post_content_picture);
					holder.post_reply_content_picture.setVisibility(View.GONE);
				} 
				break;
			case 2://图片
				if(StringUtils.isEmpty(final_post_content_picture)){
					holder.post_reply_description.setVisibility(View.GONE);
					holder.post_reply_content_picture.setVisibility(View.GONE);
				}else{
					holder.post_reply_description.setVisibility(View.GONE);
					holder.post_reply_content_picture.setVisibility(View.VISIBLE);

					holder.post_reply_content_picture.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (!Utils.isFastDoubleClick()){
								InteractionStudyDetailActivity mActivity = (InteractionStudyDetailActivity)mContext;
								Intent intent =  new Intent(mActivity,ShowImageActivity.class);
								intent.putExtra("bitmap_url", final_post_content_picture);
								intent.putExtra("zhaopian", "0");
								mActivity.startActivity(intent);
							}
						}
					});
					
					
					ImageLoader.getInstance().displayImage(final_post_content_picture, 
							holder.post_reply_content_picture, EDUApplication.options2, new ImageLoadingListener() {
								  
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
				break;
			default:
				break;
			}
			
		}
	}

	

	/**
	 * The tag must be the ViewHolder stored by newView.
	 */
	public void bindView(String postOwwerId, int position,
			View convertView, Context context) {
		ViewHolder holder = (ViewHolder) convertView.getTag();
			
			if(itemCount!=position){
				// 获得主贴部分
				drawMainPart(position, holder, context);
			}
	}
	
	/**
	 * Holds both bubble groups of one row, the upper one for teacher messages and the lower one
	 * for student messages; drawMainPart makes exactly one of them visible.
	 */
	private class ViewHolder {
		//作为老师或者楼主的头像和文字父节点，出现时两者统一出现
		private RelativeLayout answer_detail_com_post_item;
		private ImageView author_poster;//老师或者楼主的头像
		private TextView author_name;//老师或者楼主的名字
		private TextView post_time;//老师或者楼主的发帖时间
		private TextView post_description;//老师或者楼主的描述或者回复内容
		private ImageView post_content_picture;//老师或者楼主的图片描述或者图片回复内容
		//楼主回复其他人的父节点
		private RelativeLayout answer_detail_post_reply_item;
		private ImageView reply_author_poster;//回复的头像
		private TextView reply_author_name;//回复人的名字
		private TextView reply_post_time;//回复的时间
		private TextView post_reply_description;//回复的描述或者回复内容
		private ImageView post_reply_content_picture;//回复的描述或者回复图片
	}


    /**
     * 创建条目的VIEW
     */
    public View newView(Context context, ViewGroup parent) {
        // Inflated without a parent, so layout params on the item root are not applied; the holder
        // stored as the tag lets bindView skip findViewById on reuse.
        View view = inflater.inflate(R.layout.interaction_study_detail_item, null);
        ViewHolder holder = new ViewHolder();
        view.setTag(holder);
        
		holder.answer_detail_com_post_item = (RelativeLayout) view.findViewById(R.id.answer_detail_com_post_item);
		holder.author_poster = (ImageView) view.findViewById(R.id.author_poster);//老师或者楼主的头像
		holder.author_name = (TextView) view.findViewById(R.id.author_name);//老师或者楼主的名字
		holder.post_time = (TextView) view.findViewById(R.id.post_time);//老师或者楼主的发帖时间
		holder.post_description = (TextView) view.findViewById(R.id.post_description);//老师或者楼主的描述或者回复内容
		holder.post_content_picture = (ImageView) view.findViewById(R.id.post_content_picture);//老师或者楼主的图片描述或者图片回复内容
		//楼主回复其他人的父节点
		holder.answer_detail_post_reply_item = (RelativeLayout) view.findViewById(R.id.answer_detail_post_reply_item);
		holder.reply_author_poster = (ImageView) view.findViewById(R.id.reply_author_poster);//回复的头像
		holder.reply_author_name = (TextView) view.findViewById(R.id.reply_author_name);//回复人的名字
		holder.reply_post_time = (TextView) view.findViewById(R.id.reply_post_time);//回复的时间
		holder.post_reply_description = (TextView) view.findViewById(R.id.post_reply_description);//回复的描述或者回复内容
		holder.post_reply_content_picture = (ImageView) view.findViewById(R.id.post_reply_content_picture);//回复的描述或者回复图片
		
        return view;
    }
    
    
    @Override
	public void onSuccess(Object obj) {
    	answerDetailActivity.answerDetailFragment.getPostReplyList(1, 10, answerDetailActivity.topic_id, 0L, answerDetailActivity.tag);
    	answerDetailActivity.mRightBtn.setClickable(false);
		Intent intent = new Intent(); 
		intent.putExtra("accept", "true");
		answerDetailActivity.setResult(Activity.RESULT_OK, intent); 
	}

	@Override
	public void onFailed(Object obj) {
		answerDetailActivity.mRightBtn.setClickable(true);
		Intent intent = new Intent(); 
		intent.putExtra("accept", "false");
		answerDetailActivity.setResult(Activity.RESULT_OK, intent); 
	}

}
