package com.norletia.picqas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.fragment.MySubjectBookAndMemberFragement;
import com.umeng.analytics.MobclickAgent;

public class MyStudyListActivity extends BaseFragmentActivity {
	private MySubjectBookAndMemberFragement fragment = null;
    private boolean isMember;


	public static void jumpToMyStudyListActivity(Context context, boolean member) {
		Activity a = (Activity) context;
		Intent intent = new Intent(a, MyStudyListActivity.class);
        intent.putExtra("member", member);
		a.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        isMember = getIntent().getBooleanExtra("member", false);
        if(isMember){
            mTitleTv.setText("会员学习记录");
        }else{
            mTitleTv.setText("购买记录");
        }

		initFragments();
	}

	private void initFragments() {

		setContentView(R.layout.my_dynamic_list_activity);
        fragment = new MySubjectBookAndMemberFragement();
		fragment.setIsMember(isMember);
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
