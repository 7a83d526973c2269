package com.norletia.picqas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.fragment.FindFriendFragment;
import com.umeng.analytics.MobclickAgent;

public class MyFriendListActivity extends BaseFragmentActivity {

	private FindFriendFragment findFriendFragment;
	public String friendCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_friend_list);
		friendCount = getIntent().getStringExtra("friends_count");
		findFriendFragment = new FindFriendFragment();
		findFriendFragment.setFragmentType(3);
		
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.my_friend_list, findFriendFragment).commitAllowingStateLoss();
	}

	public static void jumpToMyFriendListActivity(Context context,String friends_count) {
		Activity a = (Activity) context;
		Intent intent = new Intent(a, MyFriendListActivity.class);
		intent.putExtra("friends_count", friends_count);
		a.startActivity(intent);
	}

	@Override
	public String title() {
		return "好友";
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
