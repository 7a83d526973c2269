package com.norletia.picqas;

import android.content.Context;
import android.os.Bundle;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.fragment.MyQuestionListFragment;
import com.umeng.analytics.MobclickAgent;

public class MyQuestionListActivity extends BaseFragmentActivity {

	private MyQuestionListFragment myQuestionsFragment;
	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);
		mContext = this;
		myQuestionsFragment = new MyQuestionListFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, myQuestionsFragment)
				.commitAllowingStateLoss();
		Bundle bundle = getIntent().getExtras();
		myQuestionsFragment.setArguments(bundle);
	}

	@Override
	public int titleRes() {
		return R.string.myQuestionList;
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
