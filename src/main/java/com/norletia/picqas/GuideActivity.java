/*
 * Shows a guide screen whose enter text opens HomeActivity with a fade transition and then
 * finishes, so back does not return to the guide. Screen size is measured before the layout is
 * inflated, and on displays no taller than 800 pixels one layout's top margin is set to 32.
 */
package com.norletia.picqas;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.picqas.widget.WaveLoadingView;

public class GuideActivity extends FragmentActivity implements
		View.OnClickListener {
	private RelativeLayout layoutView;
	private RelativeLayout mRl;


	private int screenWidth;
	private int screenHeight;
	private AnimationDrawable animationDrawable;


	private WaveLoadingView mWaveLoadingView;
	int i = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before initView, because resetMargin reads the screenHeight stored here.
		getScreenPixel();

		setContentView(R.layout.guide);
		layoutView = (RelativeLayout) findViewById(R.id.layout_guide_all);

		initView();


	}

	@Override
	protected void onResume() {
		super.onResume();

	}
	private void initView(){
		mRl=(RelativeLayout) findViewById(R.id.img_new_feature1);

		TextView enter=(TextView) findViewById(R.id.guide_enter);
		resetMargin();
		enter.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {

		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.fade, R.anim.hold);
		finish();
	}

	/**
	 * Stores the raw pixel width and height of the default display.
	 */
	private void getScreenPixel(){
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight=dm.heightPixels;
	}

	private void resetMargin(){
		// Taller screens keep the margin given in the layout file.
		if(screenHeight<=800){
			RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) mRl.getLayoutParams();

			// setMargins takes pixels, so 32 is not scaled by screen density.
			lp.setMargins(0,32, 0, 0);

			mRl.setLayoutParams(lp);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();


	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();


	}
}
