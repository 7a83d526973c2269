/*
 * Builds the three tabs of a friend's detail screen in a ViewPager: a dynamic feed of type 7 for
 * the friend, a FriendLearnFragment, and a CircleFragment set up for that friend. The friend id is
 * read from the host, so mContext must be a FriendDetailNewActivity or getItem throws
 * ClassCastException. destroyItem removes a page's fragment explicitly before the superclass does
 * its own clean-up.
 */
package com.norletia.picqas.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.norletia.picqas.CircleFragment;
import com.norletia.picqas.activity.FriendDetailNewActivity;
import com.norletia.picqas.fragment.FriendLearnFragment;
import com.norletia.picqas.fragment.LearnCircleDynamicFragment;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.widget.FrameFragment;

public class StudentDetailPageViewAdapter extends FragmentStatePagerAdapter {
    private Context mContext;

    public StudentDetailPageViewAdapter(FragmentManager fm, Context mContext) {
        super(fm);
        this.mContext = mContext;
    }

    @Override
    public Fragment getItem(int position) {
        FrameFragment fragment = null;
        switch (position) {
            // The feed needs the friend id set before it is attached, because it is passed only
            // here.
            case 0://学习动态
                fragment = new LearnCircleDynamicFragment();
                ((LearnCircleDynamicFragment) fragment).setFragmentType(7);
                ((LearnCircleDynamicFragment) fragment).setFriendId(((FriendDetailNewActivity) mContext).friendId);
                break;
            case 1://某某的学习
                fragment = new FriendLearnFragment();
                break;
            case 2://某某的圈子
                fragment = new CircleFragment();
                ((CircleFragment) fragment).setIsMine(1);
                ((CircleFragment) fragment).setmTabType(2);
                ((CircleFragment) fragment).setInStudentDetail(true);
                // The id is read once and used both for the own-post check through Utils.isMeLogin
                // and as the circle's friend.
                String friendId = ((FriendDetailNewActivity) mContext).friendId;
                ((CircleFragment) fragment).setIsMyPost(Utils.isMeLogin(friendId, mContext));
                ((CircleFragment) fragment).setFriendId(friendId);
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 3;
    }

    /**
     * Removes the page fragment in its own transaction, committed without waiting, then lets
     * FragmentStatePagerAdapter save the page's state and run its own removal.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        FragmentTransaction transaction = ((Fragment)object).getFragmentManager().beginTransaction();
        transaction.remove((Fragment)object);
        transaction.commit();
        super.destroyItem(container, position, object);
    }
}
