package com.norletia.picqas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.fragment.FindFriendFragment;
import com.norletia.picqas.fragment.NearbyTeacherFragment;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.widget.LocationDialog;
import com.norletia.picqas.widget.TabPageView;
import com.umeng.analytics.MobclickAgent;

public class NearbyPeopleActivity extends BaseFragmentActivity implements
		TabPageView.TabPageListener {

	private Context mContext;
	private ViewGroup mView;
	private TabPageView tabPageView;
	private NearbyTeacherFragment mTeacherFragment;
	private FindFriendFragment mFriendFragment;

	private LocationDialog mLocationDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		initView();

	}

	public static void jumpToNearbyPeopleActivity(Context context) {
		Activity a = (Activity) context;
		Intent intent = new Intent(a, NearbyPeopleActivity.class);
		a.startActivity(intent);
	}
	private void initView() {
		setContentView(R.layout.activity_people_nearby);
		rightTv.setVisibility(View.GONE);
		if (EDUApplication.getInstance().getLocation() != null) {
		}

		mView = (RelativeLayout) findViewById(R.id.rl_people_nearby);

		tabPageView = new TabPageView(this, "老师", "同学", this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		mView.addView(tabPageView.getLayout(), 0, lp);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public String title() {
		return "附近的人";
	}
	
	@Override
	public void onRightClicked() {
		if (!Utils.isFastDoubleClick()) {
			if (mLocationDialog == null) {
				mLocationDialog = new LocationDialog(this,
						"正在定位", "我知道了", "刷新位置",
						new LocationDialog.DialogListener() {

							@Override
							public void onLeftBtnClicked() {

							}

							@Override
							public void onRightBtnClicked() {
								// 刷新位置
								if (mLocationDialog != null) {
									mLocationDialog
											.setState(LocationDialog.STATE_LOCATING);
								}
							}

						});
				mLocationDialog.setCanceledOnTouchOutside(true);
			} else {
				mLocationDialog.initState();
			}

			if(!mLocationDialog.isShowing()){
				mLocationDialog.show();
			}
		}
	}

	@Override
	public void onRightInnerClicked() {
		if (!Utils.isFastDoubleClick()) {
			Intent intent = new Intent(this, QRCodeActivity.class);
			this.startActivity(intent);
		}
	}

	@Override
	public Fragment getFragmentPage(boolean isOne) {
		if (isOne) {// 老师
			if (mTeacherFragment == null) {
				mTeacherFragment = new NearbyTeacherFragment();
			}
			return mTeacherFragment;
		} else { // 同学
			if (mFriendFragment == null) {
				mFriendFragment = new FindFriendFragment();
				mFriendFragment.setFragmentType(2);
			}
			return mFriendFragment;
		}
	}

	@Override
	public int rightBtnRes() {
		return R.drawable.location_findfriend_selector;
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

	@Override
	protected void onDestroy() {
		if (mLocationDialog != null && mLocationDialog.isShowing()) {
			mLocationDialog.dismiss();
		}
		super.onDestroy();
	}
}
