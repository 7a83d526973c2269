package com.norletia.picqas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.RelativeLayout;

/**
 * Circle posts of the user's peers, one list per kind picked in the selector of
 * BaseSelectActivity: hot, new and little-star posts (CircleFragment tab types 1, 2 and 3). The
 * lists sit in rl_content_youth_age, which is also parentView, the layer CircleListAdapter draws
 * its praise animation on.
 */
public class YouthAgeActivity extends BaseSelectActivity {

    private String[] SORT_TYPES = {"热门", "新鲜", "小黄星"};
    private static final int[] TAB_TYPES = {CircleFragment.mHotTopic, CircleFragment.mNewTopic,
            CircleFragment.mLittleStar};
    private final int DEFAULT_INDEX = 0;

    public RelativeLayout parentView;

    private CircleFragment[] mFragments = new CircleFragment[TAB_TYPES.length];
    private int index = DEFAULT_INDEX;

    public static void openYouthAgeActivity(Activity activity) {
        Intent intent = new Intent(activity, YouthAgeActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleTv.setText("同龄人");
        // Set before any CircleFragment is added, because each one reads it when its view is made.
        parentView = (RelativeLayout) findViewById(R.id.rl_content_youth_age);
        showTab(DEFAULT_INDEX);
    }

    /**
     * Shows the list of one kind, creating it on first use and hiding the others.
     */
    private void showTab(int which) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            if (i != which && mFragments[i] != null) {
                ft.hide(mFragments[i]);
            }
        }
        if (mFragments[which] == null) {
            CircleFragment fragment = new CircleFragment();
            fragment.setmTabType(TAB_TYPES[which]);
            fragment.setIsMine(0);
            mFragments[which] = fragment;
            ft.add(R.id.rl_content_youth_age, fragment);
        } else {
            ft.show(mFragments[which]);
        }
        ft.commitAllowingStateLoss();
    }

    @Override
    public void changeTab(int which) {
        // Picking the kind already shown does nothing.
        if (which != index && which >= 0 && which < TAB_TYPES.length) {
            index = which;
            showTab(which);
            changeSelectString(which);
        }
    }

    @Override
    public String[] getSORT_TYPES() {
        return SORT_TYPES;
    }

    @Override
    public int getDEFAULT_INDEX() {
        return DEFAULT_INDEX;
    }

    @Override
    protected void onDestroy() {
        parentView = null;
        super.onDestroy();
    }
}
