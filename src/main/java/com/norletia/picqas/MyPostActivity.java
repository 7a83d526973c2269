package com.norletia.picqas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norletia.base.BaseFragmentActivity;
import com.umeng.analytics.MobclickAgent;

public class MyPostActivity extends BaseFragmentActivity {
	private int isMine;
	public static boolean isMyPost;
	private String friendId;
	private CircleFragment mCircleFragment;

	public static void jumpToMyPostActivity(Activity activity, int isMine,boolean isMyPost, String friendId) {
		Intent intent = new Intent(activity, MyPostActivity.class);
		intent.putExtra("isMine", isMine);
		intent.putExtra("is_my_post", isMyPost);
		intent.putExtra("friend_id", friendId);
		activity.startActivity(intent);
		activity.overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame_circle);
		isMine = getIntent().getIntExtra("isMine", 0);
		isMyPost = getIntent().getBooleanExtra("is_my_post", false);
		friendId = getIntent().getStringExtra("friend_id");
		mCircleFragment = new CircleFragment();
		
		switch (isMine) {
		case 1:
			String title = ""; 
			if(!isMyPost){
				title = "Ta发布的帖子";
			}else {
				title = "我发布的帖子";
			}
			mTitleTv.setText(title);				
			mCircleFragment.setIsMine(1);
			mCircleFragment.setmTabType(2);
			mCircleFragment.setIsMyPost(isMyPost);
			mCircleFragment.setFriendId(friendId);
			break;
		case 2:
			mTitleTv.setText("我评论的帖子");
			mCircleFragment.setIsMine(2);
			mCircleFragment.setmTabType(2);
			break;
		case 3:
			mTitleTv.setText("我赞的帖子");
			mCircleFragment.setIsMine(3);
			mCircleFragment.setmTabType(2);
			break;
		default:
			break;
		}
		getSupportFragmentManager().beginTransaction()
				.add(R.id.content_frame, mCircleFragment)
				.commitAllowingStateLoss();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
