/*
 * Feeds a ListView for a user's own or a friend's profile page. Row 0 shows the followed-teacher
 * summary, row 1 the purchased-exercise-set summary, and each later row one ExerciseItem from
 * friendExerciseList. Every row inflates the same layout holding all four sections, and each
 * display method shows one section and hides the rest, so a recycled view gets its section
 * visibility reset on every bind. The setters do not notify, so new data appears only after
 * notifyDataSetChanged. On an item row the buy button opens a detail screen for members and
 * otherwise starts a purchase; a successful purchase marks the item bought and refreshes the list.
 */
package com.norletia.picqas.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.picqas.ExerciseBookDetailActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.SpotQuestionDetailActivity;
import com.norletia.picqas.model.ExerciseItem;
import com.norletia.picqas.model.FriendDetailModel;
import com.norletia.picqas.util.StringUtils;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.widget.PubllishDynamicDialog;

import java.util.ArrayList;

public class FriendExerciseListAdapter extends BaseAdapter   {
	
	 /**
	  * Read once in the constructor. It picks the buy button label and decides whether a click
	  * opens the detail screen directly instead of starting a purchase. A change in membership
	  * after construction is not picked up.
	  */
	 private boolean mIsXxbMember = false;
	
	private LayoutInflater inflater=null;
	private  FriendDetailModel friendDetalModel;
	private  ArrayList<ExerciseItem> friendExerciseList;
	Context mContext;
	/**
	 * Count shown in the purchased-sets header row; it is passed in and not derived from
	 * friendExerciseList, and it is compared as the string "0" to decide whether the arrow shows.
	 */
	private String exerciseAmount;
	
	/**
	 * True on the user's own page; it only chooses between the "我..." titles and the third-person
	 * titles.
	 */
	private boolean isMeFlag;
	public FriendExerciseListAdapter(Context context, String exerciseAmount, boolean ismeFlag){
		super();
		inflater = LayoutInflater.from(context);
		this.mContext = context;
		this.isMeFlag = ismeFlag;
		mIsXxbMember = Utils.isXxbMember(mContext);
		
		this.exerciseAmount = exerciseAmount;
		
	}
	
	
	
	public  void  setFriendDetalModel(FriendDetailModel model){
		this.friendDetalModel = model;
	}
	
	
	public void setFriendExerciseList(
			ArrayList<ExerciseItem> friendExerciseList) {
		this.friendExerciseList = friendExerciseList;
		
	}
	
	
	/**
	 * Appends a page of items. When no list is held yet, the passed list itself is kept, so later
	 * appends also change the caller's list. Once a list exists, exerciseItems must not be null,
	 * because ArrayList.addAll throws on null.
	 */
	public void  addFriendExerciseList(ArrayList<ExerciseItem> exerciseItems){
		if(this.friendExerciseList == null ){
			this.friendExerciseList = exerciseItems;
		}else{
			this.friendExerciseList.addAll(exerciseItems);
		}
		
	}
	
	public ArrayList<ExerciseItem> getFriendExerciseList(){
		return this.friendExerciseList;
	}


	@Override
	public int getCount() {
		
	    int count = 0;
		if(friendExerciseList != null){
			count = friendExerciseList.size();
		}
		
		// two header rows precede the exercise items
		count = count + 2;
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than a data item, so an ExerciseItem cannot be
		// fetched through getItem.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	/**
	 * Fills the posts section from friendDetalModel.result: the topic count with a 条 suffix, and
	 * the latest topic prefixed with "最新：". The arrow, the latest-post line and the new-message
	 * icon are hidden when the count is "0" or lastTopic is null. With no model or result, the
	 * texts keep whatever the recycled view last held.
	 */
	private void displayVisitPart(final ViewHolder holder, int position){
		holder.visit.setVisibility(View.VISIBLE);
		
		if(isMeFlag){
			holder.visit_title.setText("我的逛逛发帖");
		}else{
			holder.visit_title.setText("Ta的逛逛发帖");
		}
		
		holder.followed_teacher.setVisibility(View.GONE);
		holder.buy_exercise.setVisibility(View.GONE);
		holder.exercise_item.setVisibility(View.GONE);
		
		if(friendDetalModel!= null && friendDetalModel.result != null && friendDetalModel.result.lastTopic != null){
			
			final String topicCount = friendDetalModel.result.topicCount;
			holder.post_amount.setText(topicCount + "条");
			final String content = friendDetalModel.result.lastTopic.content;
			holder.post_title.setText("最新：" + content);
			
			// A latest topic exists but the count reads "0", so the same parts are hidden as in
			// the no-topic branch below.
			if("0".equals(topicCount)){
				holder.visit_arrow.setVisibility(View.GONE);
				holder.post_title.setVisibility(View.GONE);
				holder.message_new.setVisibility(View.GONE);
			}else {
				holder.visit_arrow.setVisibility(View.VISIBLE);
				holder.post_title.setVisibility(View.VISIBLE);
				holder.message_new.setVisibility(View.VISIBLE);
			} 
		}else if(friendDetalModel!= null && friendDetalModel.result != null && friendDetalModel.result.lastTopic == null){
			holder.visit_arrow.setVisibility(View.GONE);
			holder.post_title.setVisibility(View.GONE);
			holder.message_new.setVisibility(View.GONE);
			holder.post_amount.setText("0条");
		}
	}
	
	
	/**
	 * Header row 0: shows only the followed-teacher section and writes followCount with a 位
	 * suffix, hiding the arrow when the count is "0". With no model or result, the count text is
	 * left as the recycled view had it.
	 */
	private void displayFollowTeacherPart(final ViewHolder holder, int position){
	
		if(isMeFlag){
			holder.interest_title.setText("我关注的名师");
		}else{
			holder.interest_title.setText("关注的名师");
		}
		
		holder.visit.setVisibility(View.GONE);
		holder.followed_teacher.setVisibility(View.VISIBLE);
		holder.buy_exercise.setVisibility(View.GONE);
		holder.exercise_item.setVisibility(View.GONE);
		
		
		if(friendDetalModel!= null && friendDetalModel.result != null){
			String teacherCount = friendDetalModel.result.followCount;
			holder.teacher_amount.setText(teacherCount + "位");
			
		
			if("0".equals(teacherCount)){
				holder.follow_teacher_arrow.setVisibility(View.GONE);
			}else{
				holder.follow_teacher_arrow.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Header row 1: shows only the purchased-sets section and writes exerciseAmount with a 个
	 * suffix. For example, "5" becomes "5个" with the arrow shown, while "0" hides the arrow.
	 */
	private void displayBuyExercisePart(final ViewHolder holder, int position){
		
		if(isMeFlag){
			holder.exercise_title.setText("我购买的习题集");
		}else {
			holder.exercise_title.setText("购买的习题集");
		}
		
		holder.visit.setVisibility(View.GONE);
		holder.followed_teacher.setVisibility(View.GONE);
		holder.buy_exercise.setVisibility(View.VISIBLE);
		holder.exercise_item.setVisibility(View.GONE);
		holder.exercise_amount.setText(exerciseAmount + "个");
		if("0".equals(exerciseAmount)){
			holder.exercise_arrow.setVisibility(View.GONE);
		}else{
			holder.exercise_arrow.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * position is already a list index here, because getView subtracts the two header rows before
	 * calling.
	 */
	private void displayExerciseItem(final ViewHolder holder, final int position){
		holder.visit.setVisibility(View.GONE);
		holder.followed_teacher.setVisibility(View.GONE);
		holder.buy_exercise.setVisibility(View.GONE);
		holder.exercise_item.setVisibility(View.VISIBLE);
		
		int i = position;
		ExerciseItem item = null;
		if(friendExerciseList != null){
			item = friendExerciseList.get(i);
		}
		
		String name = "";
		int price = 0;
		String setId = "";
		String isBuy = "";
		
		if(item != null){
			name = item.name;
			final String priceStr = item.price;
			// The price string must be numeric when it is not empty, or parseInt throws. Later it
			// is divided by 100 with integer division.
			if(!StringUtils.isEmpty(priceStr)){
				price = Integer.parseInt(priceStr);
			}
			
			setId = item.id;
			isBuy = item.isBuy;
		}
		
		if(item.type==2){
			holder.labelIv.setBackgroundResource(R.drawable.icon_smallya);
		}else{
			holder.labelIv.setBackgroundResource(R.drawable.ic_subject_label);
		}
		
   // Boolean.valueOf(String) is true only for "true", ignoring case, so the empty default or any
   // other text counts as not bought.
   final	boolean buyState = Boolean.valueOf(isBuy);
   if(item!=null){
		holder.bottom_line.setVisibility(View.VISIBLE);;	   
	   }
		
		holder.titleTv.setText(name);
		
	
		final  ExerciseItem  exerciesItemFinal = item; 
		
		
		int countLabel = 0;
		if(item != null){
			// countAudio must hold a numeric string, or Integer.valueOf throws
			// NumberFormatException.
			countLabel = Integer.valueOf(item.countAudio);
		}
		holder.exercisePrice.setText((countLabel) + "道题");
		//習題集
		holder.sosoLayout.setVisibility(View.GONE);
		holder.badLayout.setVisibility(View.GONE);
		holder.goodLayout.setVisibility(View.VISIBLE);
		// When good, middle and bad counts sum to 0, the no-comment text replaces the rating.
		// Otherwise only goodCounts is displayed; for example, 3 good and 1 bad shows 3.
		if(item.goodCounts+item.badCounts+item.midCounts == 0){
			holder.commentTv.setVisibility(View.VISIBLE);
			holder.commentTv.setText(R.string.exercise_no_comment_for_now);
			holder.goodLayout.setVisibility(View.GONE);
		
		}else{
			holder.goodLayout.setVisibility(View.VISIBLE);
			holder.tv_good_judge.setText(""+item.goodCounts);	
			holder.commentTv.setVisibility(View.GONE);
		}
		
		// A bought item gets a gray, non-clickable "已购买" label.
		if(buyState){
			holder.buyTv.setText("已购买");
			holder.buyTv.setTextColor(mContext.getResources().getColor(R.color.G3));
			holder.buyTv.setBackgroundResource(R.drawable.radius_grays_border);
			holder.buyTv.setClickable(false);
		}else{
			// Clickability is set back to true because a recycled view may still carry false from
			// a bought item bound earlier.
			holder.buyTv.setClickable(true);
			final int isFree = item != null ? item.isFree : 0;
			
			if(mIsXxbMember){
				holder.buyTv.setText("会员免费");
			}else{
				if(item.isFree == 1){
					holder.buyTv.setText(R.string.exercise_book_limited_free);
				}else {
					// Integer division: a price of 1990 shows as "¥19 购买".
					holder.buyTv.setText("¥"+price/100+" 购买");
				}
			}
			
			ColorStateList csl = mContext.getResources().getColorStateList(R.color.selector_yellow_default_white_pressed);
			holder.buyTv.setTextColor(csl);
			holder.buyTv.setBackgroundResource(R.drawable.selector_w1_default_yellow_pressed);	
			// These values are copied into finals so the anonymous listener keeps this row's
			// values; the holder is rebound to other rows as views are recycled.
			final  String  setId_final = item.id;
			final  int  tpye_final = item.type;
			final  int priceFinal = price;
			final  String idFinal = setId;
			holder.buyTv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if(mIsXxbMember){
						//会员免费打开
						if(tpye_final ==2){
							SpotQuestionDetailActivity.openSpotQuestionDetailActivity
							((Activity)mContext, setId_final, false);
						}else{
							ExerciseBookDetailActivity.openExerciseBookDetailActivity
							((Activity)mContext, setId_final, false);
						}	
						
					}else {
						
						// A limited-free item is bought for 0. Any other item passes the price
						// divided by 100, so 2500 becomes 25.
						int amountInApp = isFree == 1?0:priceFinal/100;
						Utils.doBuy((Activity)mContext, amountInApp, 1,
								3, 3, new ExerciseBookTeacherDetailAdapter.BuyListener() {
							
									@Override
									public void onBuyOk() {
								
										// Marks the captured item as bought in place, so the next
										// bind shows the 已购买 state.
										if(exerciesItemFinal!=null){
											exerciesItemFinal.isBuy = "true";
											}										

										new PubllishDynamicDialog(mContext, 
												53, exerciesItemFinal.id, "购买成功", "保存到“讲解宝典”", new PubllishDynamicDialog.PubllishDynamicDialogListener() {
													
													@Override
													public void confirm() {
													}
										}).show();		
										
										    holder.buyTv.setClickable(false);
				                        // Rebinds every visible row, so the button's look is set
				                        // again from each item's isBuy value.
				                        notifyDataSetChanged();
										
									}
						}, idFinal);												
						
					}
					
					

				}
			});
		}	
		

	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		if(convertView==null){
			// Inflating with a null parent drops the layout params set on the layout's root in
			// XML. Header rows and item rows all use this same layout.
			convertView = inflater.inflate(R.layout.friend_exercise_list_item, null);
			holder=new ViewHolder();
			
			holder.exercise_item = (RelativeLayout)convertView.findViewById(R.id.exercise_item);
			
			//习题集布局初始化
			holder.tv_bad_judge = (TextView) convertView.findViewById(R.id.tv_bad_judge);
			holder.tv_soso_judge = (TextView) convertView.findViewById(R.id.tv_soso_judge);
			holder.tv_good_judge = (TextView) convertView.findViewById(R.id.tv_good_judge);
			holder.goodLayout = (LinearLayout) convertView.findViewById(R.id.layout_good_judge);
			holder.sosoLayout = (LinearLayout) convertView.findViewById(R.id.layout_soso_judge);
			holder.badLayout = (LinearLayout) convertView.findViewById(R.id.layout_bad_judge);
			holder.tv_evaluate = (TextView) convertView.findViewById(R.id.tv_evaluate);
			holder.labelIv = (ImageView) convertView.findViewById(R.id.ic_label);
			holder.titleTv = (TextView) convertView.findViewById(R.id.tv_title);
			holder.buyTv = (TextView) convertView.findViewById(R.id.btn_buy);
			holder.exerciseNumTv = (TextView) convertView.findViewById(R.id.tv_exercise_num);
			holder.bottom_line=convertView.findViewById(R.id.bottom_line);
			
			
			holder.visit = (RelativeLayout)convertView.findViewById(R.id.visit);
			holder.post_amount = (TextView)convertView.findViewById(R.id.post_amount);
			holder.post_title = (TextView)convertView.findViewById(R.id.post_title);
			holder.visit_arrow = (ImageView)convertView.findViewById(R.id.visit_arrow);
			holder.message_new = (ImageView)convertView.findViewById(R.id.message_new);
			holder.visit_title = (TextView)convertView.findViewById(R.id.visit_title);
			
			holder.followed_teacher = (RelativeLayout)convertView.findViewById(R.id.followed_teacher);
			holder.teacher_amount = (TextView)convertView.findViewById(R.id.teacher_amount);
			
			holder.follow_teacher_arrow = (ImageView)convertView.findViewById(R.id.follow_teacher_arrow);
			holder.interest_title = (TextView) convertView.findViewById(R.id.interest_title);
			
			holder.buy_exercise  =(RelativeLayout)convertView.findViewById(R.id.buy_exercise);
			holder.exercise_amount = (TextView) convertView.findViewById(R.id.exercise_amount);
			holder.exercisePrice = (TextView) convertView.findViewById(R.id.tv_price);
			holder.exercise_arrow = (ImageView) convertView.findViewById(R.id.exercise_arrow);
			holder.commentTv = (TextView) convertView.findViewById(R.id.tv_no_comment);
			
			holder.exercise_title = (TextView)convertView.findViewById(R.id.exercise_title);
			
			// The holder is stored as the view's tag so that recycled views skip the findViewById
			// lookups.
			convertView.setTag(holder);
			
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		// Positions 0 and 1 are the header rows. Any later position maps to list index position-2;
		// for example, position 5 shows item 3.
		switch (position) {
			case 0:
				//关注老师
				displayFollowTeacherPart(holder, position);;
				break;
			case 1:
				//购买的习题集
				displayBuyExercisePart(holder, position);
				break;
			default:
				displayExerciseItem(holder, position-2);
				break;
		}
		
		return convertView;
	}
	
	
	/**
	 * One holder covers all four sections, because every row inflates the same layout and only
	 * toggles which section is visible.
	 */
	class ViewHolder{
		private RelativeLayout exercise_item;
		
		
		//习题集布局相关
		TextView titleTv;
		TextView commentTv;
		TextView tv_bad_judge;
		TextView tv_soso_judge;
		TextView tv_good_judge;
		LinearLayout goodLayout;
		LinearLayout sosoLayout;
		LinearLayout badLayout;
		ImageView labelIv;
		TextView buyTv;
		TextView exerciseNumTv;
		TextView exercisePrice;
		View divider;
		View bottom_line;
		TextView tv_evaluate;
		//习题集布局相关 end
		
		//我的访问
		RelativeLayout visit;
		TextView  visit_title;
		TextView  post_amount;
		TextView  post_title;
		ImageView visit_arrow;
		ImageView message_new;
		
		
		//我关注的老师
		RelativeLayout followed_teacher;
		TextView       teacher_amount;
		ImageView      follow_teacher_arrow;
		TextView       interest_title;
		
		//我购买的习题集
		RelativeLayout buy_exercise;
		TextView       exercise_amount;
		ImageView      exercise_arrow;
		TextView       exercise_title;
		
	}

	
	

}
