package com.norletia.picqas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.fragment.MySubjectBookFragement;
import com.norletia.picqas.fragment.TeacherExerciseBookFragment;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.widget.FrameFragment;
import com.umeng.analytics.MobclickAgent;

public class MyExerciseActivity extends BaseFragmentActivity {
	FrameFragment fragment = null;

	public static void jumpToMyExerciseActivity(Context context) {
		Activity a = (Activity) context;
		Intent intent = new Intent(a, MyExerciseActivity.class);
		a.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTitleTv.setText("我的习题集");
		initFragments();
	}

	private void initFragments() {

		setContentView(R.layout.my_dynamic_list_activity);
		String member = PrefAppStore.getXxbMemberType(this);
		if ("2".equalsIgnoreCase(member) || "3".equalsIgnoreCase(member) || "4".equalsIgnoreCase(member)) {
			fragment = new TeacherExerciseBookFragment();
		} else {
			fragment = new MySubjectBookFragement();
		}

		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_dynamic_list, fragment)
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
