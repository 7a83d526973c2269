/*
 * Supplies three circle tab pages, each a new CircleFragment given its tab type and setIsMine(0)
 * before the pager uses it.
 */
package com.norletia.picqas.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.norletia.picqas.CircleFragment;

public class CircleTabPageViewAdapter extends FragmentStatePagerAdapter {
	
	private Context mContext;

	public CircleTabPageViewAdapter(FragmentManager fm, Context ctx) {
		super(fm);
		this.mContext = ctx;
	}

	/**
	 * Positions 0, 1 and 2 map to tab types 1, 2 and 3; any other position returns null, which
	 * getCount's 3 keeps out of range.
	 */
	@Override
	public Fragment getItem(int position) {
		Fragment frag = null;
		switch (position) {
		case 0:
			frag = new CircleFragment();
			((CircleFragment)frag).setmTabType(1);
			((CircleFragment)frag).setIsMine(0);
			break;
		case 1:
			frag = new CircleFragment();
			((CircleFragment)frag).setmTabType(2);
			((CircleFragment)frag).setIsMine(0);
			break;
		case 2:
			frag = new CircleFragment();
			((CircleFragment)frag).setmTabType(3);
			((CircleFragment)frag).setIsMine(0);
			break;
		}
		return frag;
	}
	@Override
	public int getCount() {
		return 3;
	}
	
	/**
	 * Removes the fragment through its own FragmentManager, committing even after state is saved,
	 * before the superclass does its own removal and state bookkeeping.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object datas) {
		Fragment frag = (Fragment)datas;
		FragmentTransaction transaction = frag.getFragmentManager().beginTransaction();
		transaction.remove(frag);
		transaction.commitAllowingStateLoss();
		super.destroyItem(container, position, datas);
	}
}
