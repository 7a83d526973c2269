/*
 * Pages three NewAreasFragment instances, and each learns its page index through setFragmentType.
 */
package com.norletia.picqas.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norletia.picqas.fragment.NewAreasFragment;

public class SelectAreaPageViewAdapter extends FragmentPagerAdapter {

	private Context mContext;

	public SelectAreaPageViewAdapter(FragmentManager fm, Context context) {
		super(fm);
		mContext = context;
	}

	@Override
	public Fragment getItem(int i) {
		NewAreasFragment fragment = null;
		// Indices 0 to 2 all get the same fragment class, which is told apart only by the type set
		// below.
		switch (i) {
		case 0:
        case 1:
        case 2:
			fragment = new NewAreasFragment();
			break;
		}
        fragment.setFragmentType(i);
		return fragment;
	}

	
	@Override
	public int getCount() {
		return 3;
	}
}
