/*
 * Builds a two-tab header over a ViewPager from an inflated layout. Callers place the view
 * returned by getLayout. The listener supplies the left Fragment at construction. The right
 * Fragment is requested lazily, the first time the right tab is chosen or the pager is scrolled.
 * Button clicks and page changes both end in onLeftTabClicked, which keeps the underline and text
 * colours in step with the shown page.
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

public class TabPageView extends RelativeLayout implements View.OnClickListener {
    protected TabPageListener tabPageListener;
    public View tabSelector;
    public ViewPager mPager;
    /**
     * Not set here; when a caller assigns it, page changes make it clickable only while the left
     * page is shown.
     */
    public ImageView mDownIv;
    private FragmentActivity mActivity;
    private View layoutView;// 包含此Tab的Layout
    private Button btnLeft, btnRight;
    private View viewLeftLine, viewRightLine;
    /**
     * Backing list shared with the adapter; pages appear in the pager only as they are appended
     * here and the adapter is notified.
     */
    private ArrayList<Fragment> viewList;// 总Fragment页表
    private Fragment leftFragment, rightFragment;// 左右Fragment页
    private TwoTabPageAdapter adapter;

    private TabPageView(Context context) {
        super(context);
    }

    private TabPageView(Context context, TabPageListener listener) {
        this(context);
        this.mActivity = (FragmentActivity) context;
        this.tabPageListener = listener;
        // 获取引用
        layoutView = View.inflate(context, R.layout.tab_page_view, null);
        btnLeft = (Button) layoutView.findViewById(R.id.btn_left);
        btnRight = (Button) layoutView.findViewById(R.id.btn_right);
        viewLeftLine = layoutView.findViewById(R.id.view_left_line);
        viewRightLine = layoutView.findViewById(R.id.view_right_line);
        tabSelector = layoutView.findViewById(R.id.tab_selector);
        // 注册监听
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);

        initViewPager();
    }

    public TabPageView(Context context, int leftTabName, int rightTabName, TabPageListener listener) {
        this(context, listener);
        btnLeft.setText(leftTabName);
        btnRight.setText(rightTabName);
    }

    public TabPageView(Context context, String leftTabName, String rightTabName, TabPageListener listener) {
        this(context, listener);
        btnLeft.setText(leftTabName);
        btnRight.setText(rightTabName);
    }

    public View getLayout() {
        return layoutView;
    }

    public void selectTabPage(boolean isLeft) {
        if (isLeft) {
            // Goes through performClick so the programmatic path runs the same onClick logic as a
            // tap.
            btnLeft.performClick();
        } else {
            btnRight.performClick();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:

                // If the right Fragment is not yet created, the adapter has one page, and the
                // pager clamps this request to page 0; onLeftTabClicked then adds the page and
                // selects it again.
                mPager.setCurrentItem(0);
                onLeftTabClicked(true);
                break;
            case R.id.btn_right:

                mPager.setCurrentItem(1);
                onLeftTabClicked(false);
                break;
            default:
                break;

        }
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        // Without a listener, or if it returns no left Fragment, the pager is left without an
        // adapter or page listener.
        if (tabPageListener == null)
            return;

        mPager = (ViewPager) layoutView.findViewById(R.id.vPager);
        viewList = new ArrayList<Fragment>();
        leftFragment = tabPageListener.getFragmentPage(true);
        if (leftFragment == null) {

            return;
        }
        viewList.add(leftFragment);

        FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
        adapter = new TwoTabPageAdapter(fragmentManager, viewList);
        mPager.setAdapter(adapter);
        mPager.setCurrentItem(0);
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    private void onLeftTabClicked(boolean isLeft) {
        if (isLeft) {
            viewLeftLine.setVisibility(View.VISIBLE);
            viewRightLine.setVisibility(View.INVISIBLE);
            btnLeft.setTextColor(getResources().getColor(R.color.black));
            btnRight.setTextColor(getResources().getColor(R.color.G1));
        } else {
            // First selection of the right tab: fetch its Fragment, append it, notify the adapter,
            // and then select page 1 now that it exists.
            if (rightFragment == null && tabPageListener != null) {
                rightFragment = tabPageListener.getFragmentPage(false);
                viewList.add(rightFragment);
                adapter.notifyDataSetChanged();
                mPager.setCurrentItem(1);
            }
            viewLeftLine.setVisibility(View.INVISIBLE);
            viewRightLine.setVisibility(View.VISIBLE);
            btnLeft.setTextColor(getResources().getColor(R.color.G1));
            btnRight.setTextColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * Keeps the header in step with swipes as well as taps, and creates the right page as soon as
     * the user starts dragging.
     */
    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            Debug.e("onPageSelected", "onPageSelected");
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
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Any scroll callback, including the first, adds the right page once. Unlike the click
            // path, a null Fragment is not appended.
            if (rightFragment == null && tabPageListener != null) {
                rightFragment = tabPageListener.getFragmentPage(false);
                if (rightFragment != null) {
                    viewList.add(rightFragment);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * 触发滑动事件
     */
    public interface TabPageListener {
        /**
         * 获取滑动Tab内容的Fragment
         *
         * @param isLeft 左滑或者右滑
         * @return 内容页的Fragment
         */
        public Fragment getFragmentPage(boolean isLeft);
    }
}
