/*
 * Inflates a status layout for a friend list, installs it as the list's empty view, and switches
 * between loading, no-records and network-error panels. For the no-records case, setEmptyView uses
 * its section argument to pick the layout. Sections 1 and 0 show the find-friend panel with
 * different images and tips. Any other section shows the empty-record panel, with buttons to find
 * friends or see nearby people. The constructor must finish its view lookups before setEmptyView
 * is called, since every case reads those fields.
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

import com.norletia.picqas.FindFriendActivity;
import com.norletia.picqas.NearbyPeopleActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.YouthAgeActivity;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

public class EmptyFindFriendUtil<T extends PullToRefreshAdapterViewBase<? extends ListView>> {

	private RelativeLayout find_friend_layout;

	private RelativeLayout layout_loading;
	private RelativeLayout layout_empty_record;
	private RelativeLayout layout_net_error;

	private LinearLayout follow_nearby;
	private ImageView mLoadingAnim;
	private TextView mLoadingTip;

	private ImageView mEmptyImg;
	private TextView mTipText;
	private TextView no_friend_hint;

	private Button mBtn;
	private Button mGoFindFriend;

	View layout;

	int mSection;
	T mListView;
	Context ctx;

	public static int EMPTY_NET = 0X01;
	public static int EMPTY_NORECORD = 0X02;
	public static int EMPTY_LOADING = 0X04;

	/**
	 * initEmptyView runs last so the list and context are set before the layout is inflated and
	 * attached.
	 */
	public EmptyFindFriendUtil(T listView, Context context, int section) {
		super();
		mListView = listView;
		ctx = context;
		mSection = section;
		initEmptyView();
	}

	public void setSection(int section) {
		mSection = section;
	}

	private void initEmptyView() {
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.find_friend_status, null);

		layout_loading = (RelativeLayout) layout.findViewById(R.id.layout_loading);
		layout_empty_record = (RelativeLayout) layout.findViewById(R.id.empty_record_layout);
		layout_net_error = (RelativeLayout) layout.findViewById(R.id.net_error_message);

		find_friend_layout = (RelativeLayout) layout.findViewById(R.id.find_friend_layout);
		no_friend_hint = (TextView) layout.findViewById(R.id.no_friend_hint);

		mLoadingAnim = (ImageView) layout.findViewById(R.id.empty_loading);
		mLoadingTip = (TextView) layout.findViewById(R.id.loading_tip);

		mEmptyImg = (ImageView) layout.findViewById(R.id.empty_img);
		mTipText = (TextView) layout.findViewById(R.id.empty_hint);
		mBtn = (Button) layout.findViewById(R.id.go_btn);
		mGoFindFriend = (Button) layout.findViewById(R.id.btn_follow_student);
		follow_nearby = (LinearLayout) layout.findViewById(R.id.follow_nearby);

		// With a null list the view is built but never attached here; setEmptyView still updates
		// it.
		if (mListView != null) {
			mListView.setEmptyView(layout);
		}
	}

	/**
	 * type is matched exactly against 4, 2, 1 and 0; any other value leaves the view unchanged.
	 * The section passed here, not the one stored by setSection, chooses the no-records layout.
	 */
	public void setEmptyView(int type,int section) {

		switch (type) {
		case 4: { // loading
			layout_empty_record.setVisibility(View.GONE);
			layout_net_error.setVisibility(View.GONE);
			// All three other panels, including find_friend_layout, are hidden so that only the
			// loading panel shows.
			find_friend_layout.setVisibility(View.GONE);
			layout_loading.setVisibility(View.VISIBLE);

			// The resource must produce an AnimationDrawable or the cast below throws
			// ClassCastException; the animation restarts on each loading call.
			mLoadingAnim.setImageResource(R.anim.loading_anim);
			AnimationDrawable loadingAnim = (AnimationDrawable) mLoadingAnim.getDrawable();
			loadingAnim.start();
			mLoadingTip.setText("正在加载...");

			break;
		}

		case 2: { // EMPTY_NORECORD
			layout_loading.setVisibility(View.GONE);
			layout_net_error.setVisibility(View.GONE);
			
			// Sections 1 and 0 share the same panel and button action and differ only in image and
			// tip text.
			if (section == 1) {
				find_friend_layout.setVisibility(View.VISIBLE);
				layout_empty_record.setVisibility(View.GONE);

				mEmptyImg.setBackgroundResource(R.drawable.no_support_img);
				mTipText.setText("今天暂时没有人赞你");
				// The cast to Activity happens on tap, so a non-Activity context fails only when
				// the button is pressed.
				mBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						YouthAgeActivity.openYouthAgeActivity((Activity) ctx);
					}
				});
			} else if (section == 0) {
				find_friend_layout.setVisibility(View.VISIBLE);
				layout_empty_record.setVisibility(View.GONE);
				mEmptyImg.setBackgroundResource(R.drawable.no_friends_add);
				mTipText.setText("没有新的好友请求");
				mBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						YouthAgeActivity.openYouthAgeActivity((Activity) ctx);
					}
				});
			} else {
				// Reached by any section other than 0 or 1, such as 2 or -1.
				find_friend_layout.setVisibility(View.GONE);
				layout_empty_record.setVisibility(View.VISIBLE);

				mGoFindFriend.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						FindFriendActivity.jumpToFindFriendActivity(ctx);
					}
				});
				
				// Listeners are set again on every call and replace the earlier ones.
				follow_nearby.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ctx,NearbyPeopleActivity.class);
						ctx.startActivity(intent);
					}
				});
			}
			break;
		}

		case 1: { // EMPTY_NET

			// All three other panels are hidden here, including find_friend_layout, so a
			// find-friend panel shown by an earlier call does not stay visible.
			no_friend_hint.setText("网络不给力，请稍后重试");
			layout_loading.setVisibility(View.GONE);
			layout_empty_record.setVisibility(View.GONE);
			layout_net_error.setVisibility(View.VISIBLE);
			find_friend_layout.setVisibility(View.GONE);

			break;
		}

		// Only clears the loading image and tip. Panel visibility stays as it was, so a visible
		// loading panel remains visible without its animation.
		case 0: {
			mLoadingAnim.setImageResource(0);
			mLoadingTip.setText("");
			break;
		}
		}
	}
}
