/*
 * Shows a FriendFollowedTeacherFragment for the student id passed in the "studentId" extra and
 * reports resume and pause to Umeng analytics.
 */
package com.norletia.picqas;

import android.os.Bundle;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.fragment.FriendFollowedTeacherFragment;
import com.umeng.analytics.MobclickAgent;

public class FriendFollowedTeacherActivity extends BaseFragmentActivity {
	
	private String studentId;
	private FriendFollowedTeacherFragment tFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_followed_teacher);
		
		studentId = getIntent().getStringExtra("studentId");
		
		tFragment = FriendFollowedTeacherFragment.newInstance(studentId);
			
		// replace drops any fragment already in the container; commitAllowingStateLoss commits
		// even after state has been saved, accepting that the change may be lost on restore.
		getSupportFragmentManager()
		        .beginTransaction()
		        .replace(R.id.rl_friend_followed_teacher, tFragment)
		        .commitAllowingStateLoss();
	}
	
	@Override
	public String title() {
		return "Ta关注的老师";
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
