/*
 * Supplies a ViewPager with four fixed pages for a teacher, built fresh by getItem for positions 0
 * to 3: the dynamic list, exercise sets, summary and message list fragments. Each removed page is
 * also taken out of its fragment manager in destroyItem.
 */
package com.norletia.picqas.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.norletia.picqas.fragment.TeacherDynamicListFragment;
import com.norletia.picqas.fragment.TeacherExerciseSetListFragment;
import com.norletia.picqas.fragment.TeacherMessageListFragment;
import com.norletia.picqas.fragment.TeacherSummaryFragment;
import com.norletia.picqas.widget.FrameFragment;

/**
 *
 *      老师简介信息适配器
 *
 */
public class TeacherDetailPageViewAdapter extends FragmentStatePagerAdapter {
	
	private Context mContext = null;

	public TeacherDetailPageViewAdapter(FragmentManager fm,Context context) {
		super(fm);
		this.mContext = context;
	}

	@Override
	public Fragment getItem(int position) {
		// Positions above 3 would return null; getCount of 4 keeps the pager from asking for them.
		FrameFragment fragment = null ;
		switch (position) {
		case 0:
			fragment = new TeacherDynamicListFragment();
			break;
		case 1:
			fragment = new TeacherExerciseSetListFragment();
			break;
		case 2:
			fragment = new TeacherSummaryFragment();
			break;
		case 3:
			fragment = new TeacherMessageListFragment();
			break;
		default:
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return 4;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		//重写这个方法来回收被移除的Fragment
		FragmentTransaction trans = ((Fragment) object).getFragmentManager().beginTransaction();
		// The removal commits in its own transaction on the fragment's manager before the base
		// class runs its own destroy step.
		trans.remove((Fragment) object);
		trans.commit();
		
		super.destroyItem(container, position, object);
	}
	
}
