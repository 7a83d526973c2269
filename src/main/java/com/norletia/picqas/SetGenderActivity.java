/*
 * Shows a two-option gender picker whose check marks start from the integer "gender" extra, and
 * returns the tapped choice to the caller. onCreate builds the views through initView, which reads
 * the extra and sets the initial marks. A tap on either row updates the marks, packs the choice as
 * a text label and closes the screen at once.
 */
package com.norletia.picqas;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.api.BaseApi;
import com.umeng.analytics.MobclickAgent;

public class SetGenderActivity extends BaseFragmentActivity implements
		View.OnClickListener, BaseApi.APIListener {

	public static final int REQUEST_CODE_RECHARGE = 1000;
	public static final int RESULT_CODE_RECHARGE = 1001;

	private RelativeLayout rlMale;
	private RelativeLayout rlFemale;
	private ImageView imgvMaleChecked;
	private ImageView imgvFemaleChecked;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		this.setContentView(R.layout.set_gender_activity);
		rlMale = (RelativeLayout) findViewById(R.id.rl_male);
		rlFemale = (RelativeLayout) findViewById(R.id.rl_female);
		imgvMaleChecked = (ImageView) findViewById(R.id.imgv_checked_male);
		imgvFemaleChecked = (ImageView) findViewById(R.id.imgv_checked_female);
		rlMale.setOnClickListener(this);
		rlFemale.setOnClickListener(this);
		// A missing extra defaults to -1, which hides both check marks.
		int gender = getIntent().getIntExtra("gender", -1);
		SetGender(gender);
	}

	@Override
	public void onSuccess(Object obj) {
	}

	@Override
	public void onFailed(Object obj) {
	}

	@Override
	public int titleRes() {
		return R.string.set_gender;
	}

	@Override
	public void onClick(View v) {
		// If a click from any other view reaches here, this stays empty, but the result is still
		// sent and the screen still closes.
		String sGender = "";
		switch (v.getId()) {
		case R.id.rl_male:
			SetGender(1);
			sGender = "男";
			break;
		case R.id.rl_female:
			SetGender(2);
			sGender = "女";
			break;
		default:
			break;
		}
		Intent mIntent = new Intent();
		mIntent.putExtra("gender", sGender);
		// The choice goes back with result code 101. It travels as a string label under the same
		// "gender" key that brought the integer in, not as the numeric ID.
		setResult(101, mIntent);
		finish();
	}

	private void SetGender(int genderID) {
		// Only -1, 1 and 2 change the marks; any other value leaves both check marks as the layout
		// defines them.
		if(genderID==-1)
		{
			this.imgvMaleChecked.setVisibility(View.INVISIBLE);
			this.imgvFemaleChecked.setVisibility(View.INVISIBLE);
		}else if(genderID==1)
		{
			this.imgvMaleChecked.setVisibility(View.VISIBLE);
			this.imgvFemaleChecked.setVisibility(View.INVISIBLE);
		}else if(genderID==2)
		{
			this.imgvMaleChecked.setVisibility(View.INVISIBLE);
			this.imgvFemaleChecked.setVisibility(View.VISIBLE);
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
