/*
 * Supplies the home screen's four pager pages: camera, conversation, exercise subjects and the
 * user's own tab, in positions 0 to 3. Pages 1 and 3 come from the fragments' getInstance methods,
 * while pages 0 and 2 are created new on each call.
 */
package com.norletia.picqas.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.norletia.picqas.fragment.ExerciseSubjectFragment;
import com.norletia.picqas.fragment.TabCameraFragment;
import com.norletia.picqas.fragment.tab.TabConversationFragment;
import com.norletia.picqas.fragment.tab.TabMineFragment;

public class HomePageViewAdapter extends FragmentStatePagerAdapter {

    private Context mContext ;

    public HomePageViewAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context ;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fm = null ;
        switch (position) {
            case 0:
                fm = new TabCameraFragment();
                break;
            case 1:
                fm = TabConversationFragment.getInstance();
                break;
            case 2:
                fm = new ExerciseSubjectFragment();
                break;
            case 3:
                fm = TabMineFragment.getInstance();
                break;
        }
        return fm;
    }

    @Override
    public int getCount() {
        // Must stay equal to the number of cases in getItem.
        return 4;
    }
}
