package com.norletia.picqas.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * Pages of the two-tab views, taken from the caller's list. The list starts with the left page;
 * the caller appends the right page later and then calls notifyDataSetChanged.
 */
public class TwoTabPageAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Fragment> viewList;

    public TwoTabPageAdapter(FragmentManager fm, ArrayList<Fragment> viewList) {
        super(fm);
        this.viewList = viewList;
    }

    @Override
    public Fragment getItem(int position) {
        return viewList.get(position);
    }

    @Override
    public int getCount() {
        return viewList == null ? 0 : viewList.size();
    }
}
