/*
 * A two-tab switcher whose pages are Fragments supplied by a TabPageView.TabPageListener. The left
 * fragment is requested at construction; the right one is requested lazily, on the first pager
 * scroll or the first switch to the right tab. Both go into one list shared with a
 * TwoTabPageAdapter. Button clicks and selectTabPage set the pager item and restyle underlines and
 * text colours through onLeftTabClicked. Pager selection callbacks run the same restyling and
 * toggle whether mDownIv is clickable. The context must be a FragmentActivity, whose support
 * fragment manager backs the adapter.
 */
package com.norletia.picqas.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norletia.picqas.R;
import com.norletia.picqas.adapter.TwoTabPageAdapter;
import com.norletia.picqas.util.Debug;

import java.util.ArrayList;

public class TabPageViewRadius extends RelativeLayout implements
        View.OnClickListener {
    private Button btnLeft;
    private Button btnRight;
    private View viewLeftLine;
    private View viewRightLine;
    private View layoutView;
    public View tabSelector;
    private FragmentActivity mActivity;
    private TwoTabPageAdapter adapter;
    public ViewPager mPager;
    private Fragment leftFragment;
    private Fragment rightFragment;
    protected TabPageView.TabPageListener tabPageListener;
    public ImageView mDownIv;
    private ArrayList<Fragment> viewList;

    private TabPageViewRadius(Context context) {
        super(context);
    }

    /**
     * Shared setup for both public constructors, which then only set the button labels: string
     * resource ids in one, plain strings in the other.
     */
    private TabPageViewRadius(Context context,
            TabPageView.TabPageListener tabPageListener) {
        this(context);
        mActivity = (FragmentActivity) context;
        this.tabPageListener = tabPageListener;
        layoutView = inflate(context, R.layout.tab_page_view_rand, null);
        btnLeft = (Button) layoutView.findViewById(R.id.btn_left);
        btnRight = (Button) layoutView.findViewById(R.id.btn_right);
        viewLeftLine = layoutView.findViewById(R.id.view_left_line);
        viewRightLine = layoutView.findViewById(R.id.view_right_line);
        tabSelector = layoutView.findViewById(R.id.tab_selector);

        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        initViewPager();
    }

    public TabPageViewRadius(Context context, int left, int right,
            TabPageView.TabPageListener tabPageListener) {
        this(context, tabPageListener);
        btnLeft.setText(left);
        btnRight.setText(right);
    }

    public TabPageViewRadius(Context context, String left, String right,
            TabPageView.TabPageListener tabPageListener) {
        this(context, tabPageListener);
        btnLeft.setText(left);
        btnRight.setText(right);
    }

    public View getLayout() {
        return layoutView;
    }

    /**
     * Goes through performClick so the switch takes the same onClick path as a real tap.
     */
    public void selectTabPage(boolean isLeft) {
        if (isLeft) {
            btnLeft.performClick();
        } else {
            btnRight.performClick();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                mPager.setCurrentItem(0);
                onLeftTabClicked(true);
                break;
            case R.id.btn_right:
                mPager.setCurrentItem(1);
                onLeftTabClicked(false);
                break;
            default:
        }
    }

    /**
     * Without a listener, or when the listener returns no left fragment, no adapter is created.
     * Later lazy loading in onLeftTabClicked is guarded by adapter != null and skips in that case.
     */
    private void initViewPager() {
        if (tabPageListener != null) {
            mPager = (ViewPager) this.layoutView.findViewById(R.id.vPager);
            //添加Tab页
            viewList = new ArrayList<Fragment>();
            leftFragment = tabPageListener.getFragmentPage(true);
            if (leftFragment != null) {
                viewList.add(leftFragment);
                FragmentManager fragmentManager = mActivity
                        .getSupportFragmentManager();
                // The adapter receives the same list that later gains the right fragment, followed
                // by notifyDataSetChanged.
                adapter = new TwoTabPageAdapter(fragmentManager, viewList);
                mPager.setAdapter(adapter);
                mPager.setCurrentItem(0);
                mPager.setOnPageChangeListener(new MyOnPageChangeListener());
            }
        }

    }

    /**
     * Left: shows the left underline and makes the left text black and the right text G1. Right:
     * first loads the right fragment if needed, then does the reverse.
     */
    private void onLeftTabClicked(boolean isLeft) {
        if (true == isLeft) {
            viewLeftLine.setVisibility(View.VISIBLE);
            viewRightLine.setVisibility(View.INVISIBLE);
            btnLeft.setTextColor(getResources().getColor(
                    R.color.black));
            btnRight.setTextColor(getResources().getColor(
                    R.color.G1));

        } else {
            // Runs only until the right fragment exists. Before it is added the pager holds one
            // page, so the setCurrentItem(1) in onClick lands on page 0; after the add and notify,
            // the call here reaches page 1.
            if (rightFragment == null && tabPageListener != null && adapter != null) {
                rightFragment = tabPageListener.getFragmentPage(false);
                if (rightFragment != null) {
                    viewList.add(rightFragment);
                    adapter.notifyDataSetChanged();
                    mPager.setCurrentItem(1);
                }
            }
            viewLeftLine.setVisibility(View.INVISIBLE);
            viewRightLine.setVisibility(View.VISIBLE);
            btnLeft.setTextColor(getResources().getColor(
                    R.color.G1));
            btnRight.setTextColor(getResources().getColor(
                    R.color.black));
        }
    }

    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Any scroll, even on the single left page, triggers the lazy load, so a swipe toward
            // the right finds a second page ready.
            if (rightFragment == null && tabPageListener != null) {
                rightFragment = tabPageListener.getFragmentPage(false);
                if (rightFragment != null) {
                    viewList.add(rightFragment);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            Debug.e("onPageSelected", "onPageSelected");
            // Page 0 makes mDownIv clickable and page 1 disables it; mDownIv is a public field
            // that callers may leave null.
            switch (position) {
            case 0:
                onLeftTabClicked(true);
                if (mDownIv != null) {
                    mDownIv.setClickable(true);
                }
                break;
            case 1:
                onLeftTabClicked(false);
                if (mDownIv != null) {
                    mDownIv.setClickable(false);
                }
                break;
            default:
                break;
            }
        }

    }
}
