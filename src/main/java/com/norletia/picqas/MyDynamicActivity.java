package com.norletia.picqas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.fragment.LearnCircleDynamicFragment;
import com.norletia.picqas.model.RankListItem;
import com.umeng.analytics.MobclickAgent;

public class MyDynamicActivity extends BaseFragmentActivity {
	private boolean isMe;
	private RankListItem friendDetail;
	private LearnCircleDynamicFragment learnCircleDynamicFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isMe = this.getIntent().getBooleanExtra("isme", false);
		friendDetail = (RankListItem) this.getIntent().getSerializableExtra("frienddetail");
		initFragments();
	}

	public static void jumpToMyDynamicActivity(Context context, boolean isMe,
			RankListItem detail) {
		Activity a = (Activity) context;
		Intent intent = new Intent(a, MyDynamicActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("isme", isMe);
		bundle.putSerializable("frienddetail", detail);
		intent.putExtras(bundle);
		a.startActivity(intent);
	}

	private void initFragments() {
		setContentView(R.layout.my_dynamic_list_activity);
		learnCircleDynamicFragment = new LearnCircleDynamicFragment();
		
		if (isMe) {
			mTitleTv.setText("我的动态");
			learnCircleDynamicFragment.setFragmentType(5);
		} else {
			mTitleTv.setText("好友动态");
			learnCircleDynamicFragment.setFragmentType(4);
			learnCircleDynamicFragment.setFriendDetail(friendDetail);
		}
		
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_dynamic_list, learnCircleDynamicFragment)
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
