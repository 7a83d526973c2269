/*
 * Hosts two tabs in a TabPageView, whose layout is inserted at index 0 of the inflated view group,
 * and supplies each tab's fragment through getFragmentPage. isMember, set through setIsMember,
 * decides the left fragment class and the type given to the right AllHistoryFragment: 2 for
 * members, 1 otherwise.
 */
package com.norletia.picqas.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norletia.picqas.AllHistoryFragment;
import com.norletia.picqas.R;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.widget.FrameFragment;
import com.norletia.picqas.widget.TabPageView;

public class MySubjectBookAndMemberFragement extends FrameFragment implements TabPageView.TabPageListener {
	private ViewGroup mView;
	private boolean isMember;

	/**
	 * Has to be called before a page is first requested, because each fragment is built only once.
	 */
	public void setIsMember(boolean isMember) {
		this.isMember = isMember;
	}

	private FrameFragment mLeftFragement;
	private FrameFragment mRightFragement;
	private TabPageView tabPageView;


	@Override
	protected View getFragmentResource(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = (ViewGroup) inflater.inflate(R.layout.fragment_extended_my_subject_book, null);
		PrefAppStore.getXxbMemberType(getActivity());
		tabPageView = new TabPageView(getActivity(), "\u4e60\u9898\u96c6",
				"\u62cd\u9898\u8bf7\u6c42", this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mView.addView(tabPageView.getLayout(), 0, lp);
		return mView;
	}

	@Override
	protected void doAfterCreate() {

	}

	@Override
	public void onResumeView() {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	@Override
	public Fragment getFragmentPage(boolean isLeft) {
		if (isLeft) {
			// Created lazily and cached, so a later change to isMember does not replace a fragment
			// that already exists.
			if (mLeftFragement == null) {
				if (isMember) {
					mLeftFragement = new TeacherExerciseBookFragment();
				} else {
					mLeftFragement = new MySubjectBookFragement();
				}
			}

			return mLeftFragement;
		} else {
			if (mRightFragement == null) {
				mRightFragement = new AllHistoryFragment();
				AllHistoryFragment historyFragment = (AllHistoryFragment) mRightFragement;
				if (isMember) {
					historyFragment.setFragmentType(2);
				} else {
					historyFragment.setFragmentType(1);
				}
			}
			return mRightFragement;
		}
	}
}
