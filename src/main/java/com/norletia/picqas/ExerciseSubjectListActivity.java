/*
 * Hosts an ExerciseBookFragment for one grade and subject taken from the extras. The title and the
 * value saved to PrefAppStore are both the grade and the subject joined by a space. The fragment
 * receives the two ids as strings through setApiParams before it is placed into
 * fragment_dynamic_list.
 */
package com.norletia.picqas;

import android.os.Bundle;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.fragment.ExerciseBookFragment;
import com.norletia.picqas.prefs.PrefAppStore;
import com.umeng.analytics.MobclickAgent;

public class ExerciseSubjectListActivity extends BaseFragmentActivity {

	private  ExerciseBookFragment  exerciseBookFragment ;

	private String subject = "" ;
	private int  subjectId ;
	private String grade = "" ;
	private int  gradeId ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle mBundle = getIntent().getExtras();
		subject = mBundle.getString("subject");
		subjectId = mBundle.getInt("subjectId");
		grade = mBundle.getString("grade");
		gradeId = mBundle.getInt("gradeId");
		mTitleTv.setText(grade+" "+subject);

		PrefAppStore.setExercisesubject(this,grade+" "+subject);

		initFragments();
	}

	private void initFragments() {
		setContentView(R.layout.my_dynamic_list_activity);
		exerciseBookFragment = new ExerciseBookFragment() ;
		exerciseBookFragment.setApiParams(String.valueOf(subjectId),String.valueOf(gradeId));
		// commitAllowingStateLoss lets the replace go through even if the activity state has
		// already been saved.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_dynamic_list,exerciseBookFragment).commitAllowingStateLoss();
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
