package com.norletia.picqas.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.norletia.picqas.widget.FrameFragment;

import java.util.ArrayList;

/**
 * Pages of the learning circle, taken from the caller's list in list order. The caller adds pages
 * to that list later and then calls notifyDataSetChanged.
 */
public class LearnCirclePageViewAdapter extends FragmentStatePagerAdapter {
    private Context mContext;
    private ArrayList<FrameFragment> mFragmentList;

    public LearnCirclePageViewAdapter(FragmentManager fm, Context context, ArrayList<FrameFragment> fragmentList) {
        super(fm);
        mContext = context;
        mFragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList == null ? 0 : mFragmentList.size();
    }
}
