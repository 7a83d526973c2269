/*
 * Builds a row of up to three text tabs over a ViewPager, inflated into a view that the caller
 * gets with getLayout. A tab click maps its view id to index 0, 1 or 2 and goes through
 * choosePage. choosePage tells the optional outside page listener, moves the pager and shows only
 * the matching underline. A swipe reaches the same path through the inner pager listener, which
 * then records the index. That index picks which entry of a per-tab boolean array getIsInTop and
 * setIsInTop read and write.
 */
package com.norletia.picqas.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.picqas.R;

public class TabPageViewLearnCircle extends RelativeLayout implements
        View.OnClickListener {
    private LinearLayout tabLayout;
    private TextView[] tabArray;
    private View[] lineArray;
    private View layoutView;
    private PagerAdapter mAdapter;
    private ViewPager.OnPageChangeListener mOnPageChangeListener;

    /**
     * 当前选中的tab index,default 0;
     */
    private int mCurrentIndex = 0;
    public static final int TAB_COUNT = 3;
    public ViewPager mPager;
    private boolean[] mIsInTopArray;

    /**
     * Used only by the public constructor, to run the RelativeLayout setup before inflating.
     */
    private TabPageViewLearnCircle(Context context) {
        super(context);
    }

    /**
     * names may hold at most three entries, since tabArray has three slots. Only the first
     * names.length tabs get text and a click listener, so with two names the third tab is hidden
     * and never clickable.
     */
    public TabPageViewLearnCircle(Context context, String[] names, PagerAdapter adapter, ViewPager.OnPageChangeListener... listener) {
        this(context);
        layoutView = inflate(context, R.layout.tab_learn_circle, null);
        // The shared layout has an action bar that this widget never shows.
        layoutView.findViewById(R.id.action_bar).setVisibility(View.GONE);
        tabLayout = (LinearLayout) layoutView.findViewById(R.id.tab_layout);
        lineArray = new View[3];
        // Every tab starts flagged as "in top" until setIsInTop changes the flag for the current
        // tab.
        mIsInTopArray = new boolean[TAB_COUNT];
        for (int i = 0; i < TAB_COUNT; i++) {
            mIsInTopArray[i] = true;
        }
        RelativeLayout tab_three = (RelativeLayout) layoutView.findViewById(R.id.tab_three);
        lineArray[0] = layoutView.findViewById(R.id.dynamic_line);
        lineArray[1] = layoutView.findViewById(R.id.teacher_line);
        lineArray[2] = layoutView.findViewById(R.id.student_line);
        tabArray = new TextView[3];
        tabArray[0] = (TextView) layoutView.findViewById(R.id.dynamic);
        tabArray[1] = (TextView) layoutView.findViewById(R.id.teacher);
        tabArray[2] = (TextView) layoutView.findViewById(R.id.student);
        if (names.length < TAB_COUNT) {
            tab_three.setVisibility(GONE);
        }
        for (int i = 0; i < names.length; i++) {
            tabArray[i].setText(names[i]);
            tabArray[i].setOnClickListener(this);
        }
        mAdapter = adapter;
        initViewPager();
        // Only the first varargs listener is kept; passing none leaves it null, and choosePage
        // then skips the callback.
        if (listener != null && listener.length > 0)
            mOnPageChangeListener = listener[0];
    }

    public View getLayout() {
        return layoutView;
    }

    /**
     * Positions at or above the adapter's page count are ignored. For example, with two pages
     * choosePage(2) does nothing, and with no adapter nothing happens at all.
     */
    public void choosePage(int position) {
        if (mAdapter != null && mAdapter.getCount() > position) {
            if (mOnPageChangeListener != null) {
                mOnPageChangeListener.onPageSelected(position);
            }
            mPager.setCurrentItem(position);
            changeTab(position);
        }
    }

    /**
     * Shows the underline of the chosen tab and hides the other two; an index outside 0 to 2 hides
     * all three.
     */
    public void changeTab(int index) {
        for (int i = 0; i < 3; i++) {
            if (index == i) {
                lineArray[i].setVisibility(View.VISIBLE);
            } else {
                lineArray[i].setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int currentItem = -1;
        switch (v.getId()) {
            case R.id.dynamic: {
                currentItem = 0;
            }
            break;
            case R.id.teacher: {
                currentItem = 1;
            }
            break;
            case R.id.student: {
                currentItem = 2;
            }
            break;
        }
        choosePage(currentItem);
    }

    private void initViewPager() {
        mPager = (ViewPager) this.layoutView
                .findViewById(R.id.vPager_learn_circle);
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // A limit of 3 keeps every page of a three-page adapter alive from any position, so
        // switching tabs does not rebuild page views.
        mPager.setOffscreenPageLimit(3);
    }

    /**
     * mCurrentIndex changes only through pager selections, so this flag belongs to the page last
     * selected by swipe or by setCurrentItem.
     */
    public boolean getIsInTop() {
        return mIsInTopArray[mCurrentIndex];
    }

    public void setIsInTop(boolean isInTop) {
        mIsInTopArray[mCurrentIndex] = isInTop;
    }

    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // When the page is already selected, choosePage's setCurrentItem targets the current
            // item, so no further selection callback follows and the re-entry stops here.
            choosePage(position);
            mCurrentIndex = position;
        }

    }
}
