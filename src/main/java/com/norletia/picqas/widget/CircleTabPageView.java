package com.norletia.picqas.widget;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.picqas.R;
import com.norletia.picqas.adapter.CircleTabPageViewAdapter;

/**
 * The circle screen: a header bar (goback, title, show_tip, my_message, right_btn_number_tip,
 * which the activity looks up in getLayout()), three tabs and a pager over
 * CircleTabPageViewAdapter. The context must be a FragmentActivity.
 */
public class CircleTabPageView extends RelativeLayout implements View.OnClickListener {
    private CircleTabPageViewAdapter viewPagerAdapter;
    private TextView[] tabArray;
    private View layoutView;
    private FragmentActivity mActivity;
    public ViewPager mPager;

    private CircleTabPageView(Context context) {
        super(context);
    }

    /**
     * names must hold at most three entries. Tabs past names.length get no text and no click
     * listener.
     */
    public CircleTabPageView(Context context, String[] names) {
        this(context);
        mActivity = (FragmentActivity) context;
        layoutView = inflate(context, R.layout.tab_page_view_circle, null);
        tabArray = new TextView[3];
        tabArray[0] = (TextView) layoutView.findViewById(R.id.tab_hot);
        tabArray[1] = (TextView) layoutView.findViewById(R.id.tab_fresh);
        tabArray[2] = (TextView) layoutView.findViewById(R.id.tab_star);
        for (int i = 0; i < names.length; i++) {
            tabArray[i].setText(names[i]);
            tabArray[i].setOnClickListener(this);
        }
        initViewPager();
    }

    public View getLayout() {
        return layoutView;
    }

    /**
     * Shows the page and colours its tab b1 and the others G2. Also called from onPageSelected,
     * so swipes restyle the tabs too.
     */
    public void choosePage(int position) {
        mPager.setCurrentItem(position);
        for (int i = 0; i < tabArray.length; i++) {
            if (position == i) {
                tabArray[i].setTextColor(mActivity.getResources().getColor(R.color.b1));
            } else {
                tabArray[i].setTextColor(mActivity.getResources().getColor(R.color.G2));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_hot:
                choosePage(0);
                break;
            case R.id.tab_fresh:
                choosePage(1);
                break;
            case R.id.tab_star:
                choosePage(2);
                break;
            default:
                break;
        }
    }

    private void initViewPager() {
        mPager = (ViewPager) layoutView.findViewById(R.id.vPager);
        viewPagerAdapter = new CircleTabPageViewAdapter(mActivity.getSupportFragmentManager(),
                mActivity);
        mPager.setAdapter(viewPagerAdapter);
        mPager.setCurrentItem(0);
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // Keeps the other two of the three pages in memory.
        mPager.setOffscreenPageLimit(2);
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
            // Setting the current page again does not fire onPageSelected, so this does not loop.
            choosePage(position);
        }
    }
}
