/*
 * Shows the exercise book of the teacher whose id arrives as the teacher_id extra, by placing
 * TeacherExerciseBookFragment in content_frame. An activity result with request code 1 is passed
 * to the charge-result handler.
 */
package com.norletia.picqas;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.fragment.TeacherExerciseBookFragment;
import com.norletia.picqas.util.Utils;
import com.norletia.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

public class TeacherExerciseBookActivity extends BaseFragmentActivity {
	private TeacherExerciseBookFragment mTeacherExerciseBookFragement;
	private String teacherId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);
		teacherId = getIntent().getStringExtra("teacher_id");
		// A missing or empty id shows a toast and closes the screen without adding a fragment.
		if (TextUtils.isEmpty(teacherId)) {
			AppUtils.showTextToast(TeacherExerciseBookActivity.this,
					"teacherId is null");
			finish();
		} else {
			mTeacherExerciseBookFragement = TeacherExerciseBookFragment
					.newInstance(teacherId, true);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, mTeacherExerciseBookFragement)
					.commitAllowingStateLoss();
		}
	}

	@Override
	public int titleRes() {
		return R.string.teacherExerciseBookTitle;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		// super runs first so fragments also get the result, and only request code 1 goes to
		// Utils.handleChargeResult.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			Utils.handleChargeResult(this, requestCode, resultCode, data);
			break;
		}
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
