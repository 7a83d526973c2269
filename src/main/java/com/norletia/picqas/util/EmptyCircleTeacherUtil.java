/*
 * Inflates a status layout and installs it as the empty view of a pull-to-refresh list, then
 * switches which panel shows: loading, no records, or network error. The constructor inflates the
 * layout and looks up every child view, so setEmptyView can toggle panels through those fields.
 * The no-records panel has buttons that open the teacher recommendation screen or the
 * nearby-people screen.
 */
package com.norletia.picqas.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.picqas.NearbyPeopleActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.RecommendTeacherActivity;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

public class EmptyCircleTeacherUtil<T extends PullToRefreshAdapterViewBase<? extends ListView>> extends
		BaseEmptyUtil {
	
	private LinearLayout follow_nearby;
	
	private RelativeLayout layout_loading;
	private RelativeLayout layout_empty_record;
	private RelativeLayout layout_net_error;
	
	private ImageView mLoadingAnim;
	private TextView mLoadingTip;
	
	private ImageView mEmptyImg;
	private Button mFollowTeacher;
	private TextView no_friend_hint;
	
	View layout;
	
	int mSection;
	T mListView;
	Context ctx;

	/**
	 * setEmptyView matches these codes as exact values, so a combined value such as 0x05 matches
	 * no case and changes nothing.
	 */
	public static int EMPTY_NET = 0X01;
	public static int EMPTY_NORECORD = 0X02;
	public static int EMPTY_LOADING = 0X04;

	public EmptyCircleTeacherUtil(T listView, Context context,int section) {
		super();
		mListView = listView;
		ctx = context;
		mSection = section;
		// Runs last, so the list and context are already set when the layout is inflated.
		initEmptyView();
	}

	public void setSection(int section) {
		mSection = section;
	}

	private void initEmptyView() {
		LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.find_teacher_status, null);
		
		layout_loading = (RelativeLayout) layout.findViewById(R.id.layout_loading);
		layout_empty_record = (RelativeLayout) layout.findViewById(R.id.empty_record_layout);
		layout_net_error = (RelativeLayout) layout.findViewById(R.id.net_error_message);
		
		mLoadingAnim = (ImageView) layout.findViewById(R.id.empty_loading);
		mLoadingTip = (TextView) layout.findViewById(R.id.loading_tip);
		
		mEmptyImg = (ImageView) layout.findViewById(R.id.xxb_family);
		mFollowTeacher = (Button) layout.findViewById(R.id.btn_follow_student);
		follow_nearby = (LinearLayout) layout.findViewById(R.id.follow_nearby);
		no_friend_hint = (TextView) layout.findViewById(R.id.no_friend_hint);
		// With a null list the view is still built, and setEmptyView still updates its children,
		// but this class never attaches it.
		if (mListView != null) {
			mListView.setEmptyView(layout);
		}
	}

	@Override
	public void setEmptyView(int type) {

		switch (type) {
		// Hides the other two panels and restarts the loading animation on every call.
		case 4: { // EMPTY_LOADING
			layout_empty_record.setVisibility(View.GONE);
			layout_net_error.setVisibility(View.GONE);
			layout_loading.setVisibility(View.VISIBLE);

			// The resource must produce an AnimationDrawable, or the cast below throws
			// ClassCastException.
			mLoadingAnim.setImageResource(R.anim.loading_anim);
			AnimationDrawable loadingAnim = (AnimationDrawable) mLoadingAnim.getDrawable();
			loadingAnim.start();
			mLoadingTip.setText("正在加载...");

			break;
		}

		case 2: { // EMPTY_NORECORD
			layout_empty_record.setVisibility(View.VISIBLE);
			layout_net_error.setVisibility(View.GONE);
			layout_loading.setVisibility(View.GONE);

			mEmptyImg.setBackgroundResource(R.drawable.study_circle_teacher);
			mFollowTeacher.setText("关注教师，重要消息早知道");
			// Each call replaces the previous listeners, so repeated calls leave only one listener
			// per button.
			mFollowTeacher.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ctx, RecommendTeacherActivity.class);
					// ctx must be an Activity at tap time. Request code 102 identifies this result
					// in that activity's onActivityResult.
					Activity activity = (Activity)ctx;
					intent.putExtra("teacher_batch_follow", false);
					
					activity.startActivityForResult(intent, 102);
				}
			});
			follow_nearby.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ctx,NearbyPeopleActivity.class);
					ctx.startActivity(intent);
				}
			});
			
			break;
		}

		// Only the hint text and panel visibility change; the loading image is kept.
		case 1: { // EMPTY_NET
			no_friend_hint.setText("老师没有发布新动态");
			layout_empty_record.setVisibility(View.GONE);
			layout_net_error.setVisibility(View.VISIBLE);
			layout_loading.setVisibility(View.GONE);
			
			break;
		}

		// Clears the loading image and tip but leaves panel visibility as it was.
		case 0: {
			mLoadingAnim.setImageResource(0);
			mLoadingTip.setText("");
			break;
		}
		}
	}
}
