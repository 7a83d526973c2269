/*
 * Two-tab screen that switches between an all-teachers feed and a followed-teachers feed. Both are
 * LearnCircleDynamicFragment instances, of types 6 and 1, sharing one container. The all-teachers
 * fragment is added after the first layout pass. The followed fragment is created on the first
 * switch to its tab, and after that the tabs only hide and show the existing fragments.
 */
package com.norletia.picqas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.norletia.net.CheckHttpUtil;
import com.norletia.picqas.fragment.LearnCircleDynamicFragment;
import com.norletia.util.AppUtils;

public class TeacherDynamicActivity extends BaseSelectActivity implements View.OnClickListener{
	/**
	 * Tab labels; a label's position is the tab index that changeTab receives.
	 */
	private String[] SORT_TYPES = { "全部老师动态 ", "我的老师动态" };

	private final int DEFAULT_INDEX = 0;

	private int index = DEFAULT_INDEX;
	private int preIndex = index;
	private int chooseType;

	private LearnCircleDynamicFragment mAllTeacherDynamicFragment;
	private LearnCircleDynamicFragment mMyFollowedTeacherDynamicFragment;
	private Context mContext;
	public static void openTeacherDynamicActivity(Activity activity) {
		Intent intent = new Intent(activity, TeacherDynamicActivity.class);
		activity.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing network only shows a warning, and the screen still loads.
		if(!CheckHttpUtil.checkHttpState(TeacherDynamicActivity.this)){
			AppUtils.showTextToast(TeacherDynamicActivity.this,
					"没有网络了，检查一下吧！");
		}
		mContext = this;
		// Posting to the decor view, and then again through the handler, delays the add until the
		// window is set up. The null checks ensure the fragment is added only once.
		Runnable fragmentTask = new Runnable() {

			@Override
			public void run() {
				if (mAllTeacherDynamicFragment == null) {
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (mAllTeacherDynamicFragment == null) {
								mAllTeacherDynamicFragment = new LearnCircleDynamicFragment();
								mAllTeacherDynamicFragment.setFragmentType(6);
								getSupportFragmentManager()
										.beginTransaction()
										.add(R.id.rl_content_youth_age,
												mAllTeacherDynamicFragment)
										.commitAllowingStateLoss();
							}
						}
					}, 0);
				}
			}
		};
		getWindow().getDecorView().post(fragmentTask);
	}
	@Override
	public int titleRes() {
		return R.string.legend_teacher;
	}

	@Override
	public void onClick(View view) {
	}

	/**
	 * The argument is a fragment type, not a tab position: 1 is the followed feed and 6 is the
	 * all-teachers feed.
	 */
	private void doAfterChangeTab(int index) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		switch (index) {
		case 1:
			// First visit: create the followed feed, hide the all-teachers feed if it exists, and
			// add the new one.
			if (mMyFollowedTeacherDynamicFragment == null) {
				mMyFollowedTeacherDynamicFragment = new LearnCircleDynamicFragment();
				mMyFollowedTeacherDynamicFragment
						.setFragmentType(1);
				if (mAllTeacherDynamicFragment != null) {
					ft.hide(mAllTeacherDynamicFragment);
				}
				ft.add(R.id.rl_content_youth_age,
						mMyFollowedTeacherDynamicFragment)
						.commitAllowingStateLoss();
			} else {
				ft.show(mMyFollowedTeacherDynamicFragment)
						.hide(mAllTeacherDynamicFragment).commitAllowingStateLoss();
			}
			break;
		case 6:
			// When the followed feed was never created, nothing is done, because the all-teachers
			// feed is still the one showing.
			if (mMyFollowedTeacherDynamicFragment != null
					&& mAllTeacherDynamicFragment != null) {
				ft.show(mAllTeacherDynamicFragment)
						.hide(mMyFollowedTeacherDynamicFragment)
						.commitAllowingStateLoss();
			}
			break;
		}
	}

	@Override
	public void changeTab(int which) {
		// Reselecting the current tab does nothing. For example, moving from tab 0 to tab 1 gives
		// preIndex 0 and index 1, so chooseType becomes 1 and the followed feed is shown.
		preIndex = index;
		index = which;
		if (preIndex != index) {
			if (index == 0) {
				chooseType = 6;
				doAfterChangeTab(chooseType);
			} else if (index == 1) {
				chooseType = 1;
				doAfterChangeTab(chooseType);
			}
			changeSelectString(which);
		}
	}

	@Override
	public String[] getSORT_TYPES() {
		return SORT_TYPES;
	}

	@Override
	public int getDEFAULT_INDEX() {
		return DEFAULT_INDEX;
	}
}
