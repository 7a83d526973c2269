/*
 * Activity that shows a static support-detail layout. The base class hooks supply the title and
 * right-button images, and clicks and activity results do nothing here.
 */
package com.norletia.picqas;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

public class SurpportDetailActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_surpport_detail);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public int titleRes() {
		return R.string.login;
	}

	@Override
	public int rightBtnRes() {
		return R.drawable.ic_reg;
	}

	@Override
	public int rightBtnClickRes() {
		return R.drawable.ic_reg;
	}


	@Override
	public void onRightClicked() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
	}

	@Override
	public void onLeftClicked() {
		// Hides the soft keyboard before the base class handles the back action.
		AppUtils.hideSoftInput(this, mLeftBtn);
		super.onLeftClicked();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking, paired with onPause.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
