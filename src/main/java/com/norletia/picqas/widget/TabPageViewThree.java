/*
 * A three-tab header over a ViewPager whose pages come from FindFriendPageViewAdapter. A tab click
 * and a pager swipe both end in choosePage. choosePage moves the pager and colours the chosen tab
 * b1 and the others G2. The context must be a FragmentActivity, since its support fragment manager
 * and resources feed the adapter and the colours.
 */
package com.norletia.picqas.widget;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.picqas.R;
import com.norletia.picqas.adapter.FindFriendPageViewAdapter;

public class TabPageViewThree extends RelativeLayout implements
        View.OnClickListener {
    private FindFriendPageViewAdapter viewPagerAdapter;
    private TextView[] tabArray;
    private View layoutView;
    private FragmentActivity mActivity;
    public ViewPager mPager;
    public View tabSelector;

    private TabPageViewThree(Context context) {
        super(context);

    }

    /**
     * names may hold at most three entries. Tabs beyond names.length keep the layout's text and
     * get no click listener.
     */
    public TabPageViewThree(Context context, String[] names) {
        this(context);
        mActivity = (FragmentActivity) context;
        layoutView = inflate(context, R.layout.tab_page_view_four, null);
        tabArray = new TextView[3];
        tabArray[0] = (TextView) layoutView.findViewById(R.id.whoAdd);
        tabArray[1] = (TextView) layoutView.findViewById(R.id.whoPraise);
        tabArray[2] = (TextView) layoutView.findViewById(R.id.myAddress);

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
     * Called again from onPageSelected after a click moves the pager; the second setCurrentItem
     * targets the current page, so the recolouring simply repeats.
     */
    public void choosePage(int position) {
        mPager.setCurrentItem(position);
        for (int i = 0; i < tabArray.length; i++) {
            if (position == i) {
                tabArray[i].setTextColor(mActivity.getResources().getColor(
                        R.color.b1));
            } else {
                tabArray[i].setTextColor(mActivity.getResources().getColor(
                        R.color.G2));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.whoAdd:
                choosePage(0);
                break;
            case R.id.whoPraise:
                choosePage(1);
                break;
            case R.id.myAddress:
                choosePage(2);
                break;

            default:
                break;
        }

    }

    private void initViewPager() {
        mPager = (ViewPager) this.layoutView.findViewById(R.id.vPager);
        //添加Tab页
        viewPagerAdapter = new FindFriendPageViewAdapter(
                mActivity.getSupportFragmentManager(), mActivity);
        mPager.setAdapter(viewPagerAdapter);
        mPager.setCurrentItem(0);
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // Limit 2 keeps both neighbours of any page loaded, so with three pages all stay alive
        // from any position.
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
            choosePage(position);
        }

    }
}
