/*
 * Supplies a two-page pager: page 0 is ExerciseSubjectFragment and page 1 is MyCollectionFragment.
 * Each fragment is created lazily on first request and kept in a field, so later getItem calls for
 * the same index return the same instance.
 */
package com.norletia.picqas.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.norletia.picqas.fragment.ExerciseSubjectFragment;
import com.norletia.picqas.fragment.MyCollectionFragment;
import com.norletia.picqas.widget.FrameFragment;

public class ExerciseVideoPageAdapter extends FragmentStatePagerAdapter {
    ExerciseSubjectFragment mExerciseSubjectFragment;
    MyCollectionFragment mCollectionFragment;

    public ExerciseVideoPageAdapter(FragmentManager fm, Context context) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        FrameFragment fragment = null;
        // An index other than 0 or 1 returns null, but getCount limits the pager to indices 0 and
        // 1.
        switch (i){
            case 0:
                // The cached instance is reused, so the state of that fragment object survives
                // repeated getItem calls on this adapter.
                if (mExerciseSubjectFragment==null) {
                    mExerciseSubjectFragment = new ExerciseSubjectFragment();
                }
                fragment = mExerciseSubjectFragment;
                break;

            case 1:
                if(mCollectionFragment ==null){
                    mCollectionFragment = new MyCollectionFragment();
                }
                fragment = mCollectionFragment;
                break;
        }

        return fragment;

    }

    @Override
    public int getCount() {
        return 2;
    }
}
