/*
 * Supplies three pages to a ViewPager, each a NewSchoolFragment that is given its page index as
 * its type. FragmentStatePagerAdapter calls getItem only when a page has to be built, so each call
 * returns a new fragment.
 */
package com.norletia.picqas.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.norletia.picqas.fragment.NewSchoolFragment;

public class SelectSchoolPageViewAdapter extends FragmentStatePagerAdapter {
    private Context mContext;

    public SelectSchoolPageViewAdapter(FragmentManager fm, Context mContext) {
        super(fm);
        this.mContext = mContext;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
            case 1:
            case 2:
                fragment = new NewSchoolFragment();
                ((NewSchoolFragment)fragment).setFragmentType(position);
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 3;
    }

}
