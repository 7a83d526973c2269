/*
 * Shows another user's profile card with a popularity count, a give-popularity button, a friend
 * request button and a rank list link, and forwards those taps to a DialogListener. The order of
 * calls is: show the dialog so onCreate finds the views, call init to show the loading state, then
 * call displayPersonalDetail with the fetched SupportDetailV2 or netError on failure. When the
 * listener's action succeeds, the caller reports back through setHeartState or setToRequestState,
 * which update the shown data and the card in place. The retry button fetches again through
 * PersonalBusinessCard with the stored userId.
 */
package com.norletia.picqas.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.picqas.EDUApplication;
import com.norletia.picqas.R;
import com.norletia.picqas.model.SupportDetailV2;
import com.norletia.picqas.util.DisplayImageOptionsUtil;
import com.norletia.picqas.util.PersonalBusinessCard;
import com.norletia.picqas.util.StringUtils;
import com.norletia.picqas.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SupportDialog extends Dialog implements
		View.OnClickListener {

	private Context mContext;
	private AnimationDrawable loadingDrawable;
	public interface DialogListener {
		public void onSupport(String userId);
		public void onAddFriend(String userId);
		public void onCheckRankList();
	}
	
	private DialogListener mListener;

	private RelativeLayout personal_detail;
	public RelativeLayout check;
	private RelativeLayout net_layout;
	private LinearLayout net_error_layout;
	private ImageView loading, photo, gender, friend_photo;
	private TextView tryAgain;
	private TextView name, friend_title, add_heat, school_grade, praise_count, friend_count, other_add_hint;
	private ImageView heart;
	/**
	 * Zero hides the rank list entry and its row in displayPersonalDetail.
	 */
	private int from; // 表示是从哪个界面进入的

	/**
	 * Both are read from supportDetail by setAddFriendState and decide what onClick does for
	 * add_friend.
	 */
	private String fromHasRequest; // 是否有发给自己的请求
	private String toHasRequest; // 自己是否向对方发送了请求
	public RelativeLayout support;
	private RelativeLayout add_friend;
	private SupportDetailV2 supportDetail;

	private String userId; // 对方的userID
	private String supportCount; // 最后正式的赞数
	/**
	 * Holds the raw count, while supportCount holds the capped display text; setHeartState adds
	 * one to this raw value.
	 */
	private String tempSupportCount; // 临时的赞数, 用于在点赞出成功后，简单的将其加一操作
	private PersonalBusinessCard personalBusinessCard;

	/** 点赞成功后， 将其数字设置为＋1， 并且显示heart state */
	public void setHeartState() {
		// Turning can_support to "false" makes onClick skip onSupport on later taps, so one dialog
		// gives at most one support. Example: raw "99" shows "99"; after support 99 + 1 = 100
		// displays as "99+".
		if("true".equals(supportDetail.result.support.can_support)){
			heart.setImageResource(R.drawable.heart_support);
			add_heat.setText("今天已加");
			supportDetail.result.support.can_support = "false";
		}
		supportCount = "";
		// An empty raw count leaves supportCount empty and the shown number unchanged.
		if (!StringUtils.isEmpty(tempSupportCount)) {
			supportCount = dealWithNumber("" + (Integer.parseInt(tempSupportCount) + 1));
			praise_count.setText(supportCount);
		}
	}
	
	/** 加好友请求发送成功后， 需要更改好友请求状态 */
	public void setToRequestState() {
		// Marking our own request as sent makes setAddFriendState show the waiting text and makes
		// later add_friend taps do nothing.
		supportDetail.result.to_request.has_quest = "true";
		setAddFriendState();
	}

	public SupportDialog(Context context, DialogListener mDialogListener, SupportDetailV2 supportDetail) {
		super(context, R.style.class_dialog);
		this.mListener = mDialogListener;
		this.mContext = context;
		this.supportDetail = supportDetail;
	}
	
	public SupportDialog(Context context, DialogListener mDialogListener, SupportDetailV2 supportDetail,
			PersonalBusinessCard businessCard) {
		super(context, R.style.class_dialog);
		this.mListener = mDialogListener;
		this.mContext = context;
		this.supportDetail = supportDetail;
		personalBusinessCard = businessCard;
	}
	
	/**
	 * Ignores all four sizes and leaves supportDetail and personalBusinessCard unset until
	 * displayPersonalDetail runs.
	 */
	public SupportDialog(Context context, DialogListener mDialogListener, int width, int height,
			int imgWidth, int imgHeight) {
		super(context, R.style.class_dialog);
		this.mListener = mDialogListener;
		this.mContext = context;
	}
	
	public void setFrom(int from) {
		this.from = from;
	}
	
	public void setListener(DialogListener mDialogListener) {
		this.mListener = mDialogListener;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	/**
	 * Hides both the detail and error panels and runs the frame animation. The drawable and the
	 * placeholder photo are set up only on the first call; later calls, such as a retry, just
	 * restart the drawable.
	 */
	public void init() {
		net_error_layout.setVisibility(View.GONE);
		personal_detail.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);
		if (loadingDrawable == null) {
			loadingDrawable = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.loading_yellow_anim);
			loading.setBackgroundDrawable(loadingDrawable);
			ImageLoader.getInstance()
			.displayImage(null, photo, EDUApplication.options_Student_No_Friend_Boy, null);
		}
		loadingDrawable.start();
	}
	
	/**
	 * Requires an earlier init, since loadingDrawable is created there. It also stops the view
	 * animation started in onCreate and enables the retry button.
	 */
	public void netError() {
		loadingDrawable.stop();
		loading.clearAnimation();
		net_error_layout.setVisibility(View.VISIBLE);
		personal_detail.setVisibility(View.GONE);
		loading.setVisibility(View.GONE);
		tryAgain.setOnClickListener(this);
	}
	
	/**
	 * Replaces the stored data, so later clicks and state changes use this result. It binds the
	 * three action listeners only here, so before data arrives the buttons do nothing.
	 */
	public void displayPersonalDetail(SupportDetailV2 supportDetail) {
		this.supportDetail = supportDetail;
		personal_detail.setVisibility(View.VISIBLE);
		loading.setVisibility(View.GONE);
		
		support.setOnClickListener(this);
		check.setOnClickListener(this);
		add_friend.setOnClickListener(this);
		if("true".equals(supportDetail.result.support.can_support)){
			heart.setImageResource(R.drawable.heart_normal);
			add_heat.setText("给TA加人气");
		}
		else{ 
			heart.setImageResource(R.drawable.heart_support);
			add_heat.setText("今天已加");
		}
		
		// Gender "1" shows the boy icon and "2" the girl icon; any other value hides the icon.
		if ("1".equals(supportDetail.result.user_info.gender))
			gender.setImageResource(R.drawable.boy);
		else if ("2".equals(supportDetail.result.user_info.gender)) {
			gender.setImageResource(R.drawable.girl);
		} else {
			gender.setVisibility(View.GONE);
		}
		
		if (from == 0) {
			check.setVisibility(View.GONE);
			net_layout.setVisibility(View.GONE);
		}
		
		ImageLoader.getInstance()
		.displayImage(supportDetail.result.user_info.profile_image_url, photo, DisplayImageOptionsUtil.getNoFriendDisplayImageOptions(supportDetail.result.user_info.gender), null);
		
		name.setText(supportDetail.result.user_info.loginname);

		String school = "未知学校";
		String grade = "未知年级";

		// Empty school or grade falls back to the unknown placeholders, joined with two spaces.
		if (!StringUtils.isEmpty(supportDetail.result.user_info.edu_school)) {
			school = supportDetail.result.user_info.edu_school;
		}
		if (!StringUtils.isEmpty(supportDetail.result.user_info.edu_grade)) {
			grade = supportDetail.result.user_info.edu_grade;
		}

		school_grade.setText(school + "  " + grade);

		// The raw value is kept for setHeartState and passed to dealWithNumber, which expects a
		// decimal integer string; Integer.parseInt throws NumberFormatException otherwise.
		tempSupportCount = supportDetail.result.user_count.supports_count;
		supportCount = "";
		supportCount = dealWithNumber(tempSupportCount);
		String friendCount = "";
		String friends_count = supportDetail.result.user_count.friends_count;
		// An empty friend count is shown as blank instead of being parsed.
		if (!StringUtils.isEmpty(friends_count)) {
			friendCount = dealWithNumber(friends_count);
		}
	
		setAddFriendState();

		praise_count.setText(supportCount);
		friend_count.setText(friendCount);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.support_dialog);
		
		personal_detail = (RelativeLayout) findViewById(R.id.personal_detail);
		net_layout = (RelativeLayout) findViewById(R.id.net_layout);
		net_error_layout = (LinearLayout) findViewById(R.id.net_error_layout);
		loading = (ImageView) findViewById(R.id.loading);
		photo = (ImageView) findViewById(R.id.photo);
		name = (TextView) findViewById(R.id.name);
		gender = (ImageView) findViewById(R.id.gender);
		friend_title = (TextView) findViewById(R.id.friend_title);
		friend_photo = (ImageView) findViewById(R.id.friend_photo);
		add_friend = (RelativeLayout) findViewById(R.id.add_friend);
		other_add_hint = (TextView) findViewById(R.id.other_add_hint);
		school_grade = (TextView) findViewById(R.id.school_grade);
		praise_count = (TextView) findViewById(R.id.praise_count);
		add_heat = (TextView) findViewById(R.id.add_heat);
		heart = (ImageView) findViewById(R.id.heart);
		friend_count = (TextView) findViewById(R.id.friend_count);
		support = (RelativeLayout) findViewById(R.id.support);
		check = (RelativeLayout) findViewById(R.id.check);
		tryAgain = (TextView) findViewById(R.id.try_again);
		
		// 启动加载动画
		Animation loadingAnimation = AnimationUtils.loadAnimation(mContext, R.anim.loading_animation);
		loading.startAnimation(loadingAnimation);
		
	}
	
	/**
	 * 将点赞数、好友数的总和进行处理
	 * @param number
	 */
	private String dealWithNumber(String number) {
		String dealedNumber = number;
		// Caps the display text: 1000 or more gives "999+", 100 to 999 gives "99+", and anything
		// lower is returned as given. For example, "250" becomes "99+" and "42" stays "42".
		if (Integer.parseInt(number) >= 1000) {
			dealedNumber = "999+";
		}else if(Integer.parseInt(number) >= 100 && (Integer.parseInt(number) < 1000)){
			dealedNumber = "99+";
		}
		return dealedNumber;
	}
	
	private void setAddFriendState() {
		fromHasRequest = supportDetail.result.from_request.has_quest;
		toHasRequest = supportDetail.result.to_request.has_quest;
		
		// If the incoming flag is neither "true" nor "false", for example null, the title and hint
		// are left as they are.
		if ("true".equals(fromHasRequest)) { 
			// 已有对方的好友请求
			friend_title.setText(mContext.getString(R.string.accept_friend));
		} else if ("false".equals(fromHasRequest)) {
			// 没有对方的好友请求
			other_add_hint.setVisibility(View.GONE);
			if ("true".equals(toHasRequest)) { // 向对方发出的好友请求是否等待验证
				friend_title.setText(mContext.getString(R.string.wait_to_accept));
			} else {
				friend_title.setText(mContext.getString(R.string.add_friend));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.try_again: //重新发送网络请求
			// Clears the current loading state so init can restart it, then fetches again; this
			// needs the constructor that takes a PersonalBusinessCard and an earlier setUserId.
			loadingDrawable.stop();
			loading.clearAnimation();
			init();
			personalBusinessCard.getSupportDetailV2(userId);
			break;
		case R.id.support:
			// The fast double click check drops repeated taps, and only a user who can still be
			// supported is passed on.
			if (mListener != null && supportDetail != null 
					&& supportDetail.result != null && supportDetail.result.support != null && !Utils.isFastDoubleClick()) {
				if ("true".equals(supportDetail.result.support.can_support)) // 如果可以给当前用户点赞
					mListener.onSupport(supportDetail.result.user_info.user_id);
			}
			break;
		case R.id.add_friend:
			if (mListener != null) {
				// With an incoming request, the request id is passed so the listener can accept
				// it. Otherwise the user id is passed, but only when no request of ours is already
				// pending.
				if ("true".equals(fromHasRequest) && supportDetail != null && supportDetail.result != null 
						&& supportDetail.result.from_request != null) {
					mListener.onAddFriend(supportDetail.result.from_request.request_id);
				} else if ("false".equals(fromHasRequest) && supportDetail != null && supportDetail.result != null 
						&& supportDetail.result.user_info != null) {
					if (!"true".equals(toHasRequest)) {
						mListener.onAddFriend(supportDetail.result.user_info.user_id);
					}
				}
			}
			break;
		case R.id.check:
			if (mListener != null)
				mListener.onCheckRankList();
			break;
		}
	}
	
}
