/*
 * Builds a tab header of up to four labels, each with an underline, over a ViewPager whose adapter
 * the caller supplies. Callers display the inflated view from getLayout. Tab taps and page swipes
 * both go through choosePage, which checks the index against the adapter and then shows only the
 * chosen tab's underline. Two count badges show at construction when their counts are positive and
 * hide once page 1 or page 2 is selected.
 */
package com.norletia.picqas.widget;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.picqas.R;

public class TabPageViewFour extends RelativeLayout implements View.OnClickListener {
    public static final int TAB_COUNT = 4;
    public ViewPager mPager;
    private FragmentActivity mActivity;
    private View layoutView;// 包含此Tab的Layout
    /**
     * Underline views, indexed by tab position 0 to 3, matching tabArray.
     */
    private View[] lineArray;
    private LinearLayout tabLayout;
    private TextView who_add_me;
    private TextView who_praise_me;
    private TextView[] tabArray;
    private FragmentStatePagerAdapter mAdapter;

    private TabPageViewFour(Context context) {
        super(context);
    }

    public TabPageViewFour(Context context, String[] tab_array, FragmentStatePagerAdapter Adapter, int add_count, int praise_count) {
        this(context);
        this.mActivity = (FragmentActivity) context;
        // 获取引用
        layoutView = View.inflate(context, R.layout.tab_pager_four, null);
        tabLayout = (LinearLayout) layoutView.findViewById(R.id.tab_layout);
        who_add_me = (TextView) layoutView.findViewById(R.id.who_add_num);
        who_praise_me = (TextView) layoutView.findViewById(R.id.who_praise_num);
        lineArray = new View[TAB_COUNT];
        // The tab_three container is hidden when fewer than four names are given.
        RelativeLayout TabThreeLayout = (RelativeLayout) layoutView.findViewById(R.id.tab_three);
        lineArray[0] = layoutView.findViewById(R.id.dynamic_line);
        lineArray[1] = layoutView.findViewById(R.id.teacher_line);
        lineArray[2] = layoutView.findViewById(R.id.student_line);
        lineArray[3] = layoutView.findViewById(R.id.address_list_line);
        tabArray = new TextView[TAB_COUNT];
        tabArray[0] = (TextView) layoutView.findViewById(R.id.dynamic);
        tabArray[1] = (TextView) layoutView.findViewById(R.id.teacher);
        tabArray[2] = (TextView) layoutView.findViewById(R.id.student);
        tabArray[3] = (TextView) layoutView.findViewById(R.id.address_list);
        if (tab_array.length < 4) {
            TabThreeLayout.setVisibility(View.GONE);
        }
        // Only as many tabs as there are names get text and a click listener; unnamed tabs stay
        // silent.
        for (int j = 0; j < tab_array.length; j++) {
            tabArray[j].setText(tab_array[j]);
            tabArray[j].setOnClickListener(this);
        }

        // A count of 0 or less hides the badge instead of showing "0".
        if (add_count > 0) {
            who_add_me.setVisibility(View.VISIBLE);
            who_add_me.setText(add_count + "");
        } else {
            who_add_me.setVisibility(View.GONE);
        }

        if (praise_count > 0) {
            who_praise_me.setVisibility(View.VISIBLE);
            who_praise_me.setText(praise_count + "");
        } else {
            who_praise_me.setVisibility(View.GONE);
        }

        mAdapter = Adapter;
        initViewPager();

    }

    public View getLayout() {
        return layoutView;
    }

    /**
     * 选择指定的页面
     *
     * @param currentItem item的Index
     */
    public void choosePage(int currentItem) {
        // Rejects negative indexes and any index at or past the adapter's page count. That
        // includes the -1 that onClick passes for an unknown view, so nothing changes then.
        if (currentItem >= 0 && mAdapter != null && mAdapter.getCount() > currentItem) {
            mPager.setCurrentItem(currentItem);
            changeTop(currentItem);
        }
    }

    /**
     * Shows the underline only at chooseItem and hides the rest. An index outside 0 to 3 hides all
     * four.
     */
    public void changeTop(int chooseItem) {
        for (int i = 0; i < TAB_COUNT; i++) {
            if (chooseItem == i) {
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
            case R.id.dynamic:
                currentItem = 0;
                break;
            case R.id.teacher:
                currentItem = 1;
                break;
            case R.id.student:
                currentItem = 2;
                break;
            case R.id.address_list:
                currentItem = 3;
                break;
            default:
                break;

        }
        choosePage(currentItem);
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        mPager = (ViewPager) layoutView.findViewById(R.id.vPager_learn_circle);
        mPager.setAdapter(mAdapter);
        mPager.setCurrentItem(0);
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // With a limit of 4, every page of a four-page adapter stays created on either side of the
        // current one.
        mPager.setOffscreenPageLimit(4);
    }

    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // Visiting page 1 clears the add badge and page 2 clears the praise badge. Neither is
            // shown again by this class.
            if (position == 1) {
                who_add_me.setVisibility(View.GONE);
            } else if (position == 2) {
                who_praise_me.setVisibility(View.GONE);
            }
            // Re-selecting the page the pager already shows leaves it in place and just refreshes
            // the underlines.
            choosePage(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
