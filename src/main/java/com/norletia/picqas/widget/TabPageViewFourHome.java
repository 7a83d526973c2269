package com.norletia.picqas.widget;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import cn.bingoogolapple.badgeview.BGABadgeRadioButton;
import cn.bingoogolapple.badgeview.BGABadgeable;
import cn.bingoogolapple.badgeview.BGADragDismissDelegate;

import com.norletia.chat.Event;
import com.norletia.chat.IMUtil;
import com.norletia.picqas.R;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.util.AppUtils;

import org.norletia.common.util.util.ConvertUtils;

/**
 * Home screen with four pages switched by a radio group; every tab but the first needs a logged-in
 * user. Its content is layoutView, returned by getLayout().
 */
public class TabPageViewFourHome extends RelativeLayout implements View.OnClickListener {
    public static final int TAB_COUNT = 4;
    public ViewPager mPager;
    private FragmentActivity mActivity;
    private View layoutView;// 包含此Tab的Layout
    private View viewDividingLine;
    private String[] titleArray = {"", "习题讲解", "发现", "我"};
    private RadioGroup radioGroup;
    BGABadgeRadioButton badgeRadioButton;
    private FragmentStatePagerAdapter mAdapter;

    private TabPageViewFourHome(Context context) {
        super(context);
    }

    public TabPageViewFourHome(Context context, FragmentStatePagerAdapter Adapter) {
        this(context);
        this.mActivity = (FragmentActivity) context;
        // 获取引用
        layoutView = View.inflate(context, R.layout.tab_pager_four_home, null);
        mAdapter = Adapter;
        viewDividingLine = layoutView.findViewById(R.id.tab_line);
        badgeRadioButton = (BGABadgeRadioButton) layoutView.findViewById(R.id.rb_error_book);
        badgeRadioButton.hiddenBadge();
        badgeRadioButton.setDragDismissDelegage(new BGADragDismissDelegate() {

            @Override
            public void onDismiss(BGABadgeable badgeable) {
                // Dragging the badge away marks all chat messages read and tells other listeners
                // through the event bus.
                IMUtil.getInstance().makeAllRead();
                de.greenrobot.event.EventBus.getDefault().post(new Event.MakeAllReadEvent());

            }
        });
        // Posted so it runs after layout, when the button width is known; width / 2 is integer
        // division, so 151 px gives 75.
        badgeRadioButton.post(new Runnable() {
            @Override
            public void run() {
                float width = badgeRadioButton.getWidth() / 2;
                badgeRadioButton.getBadgeViewHelper().setBadgeHorizontalMarginDp(ConvertUtils.px2dp(width) - 20);
            }
        });

        radioGroup = (RadioGroup) layoutView.findViewById(R.id.rg_tab);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An unmatched id falls back to the first page.
                int position = 0;
                switch (checkedId) {
                    case R.id.rb_camera:
                        position = 0;
                        break;
                    case R.id.rb_error_book:
                        position = 1;
                        break;
                    case R.id.rb_tab_find:
                        position = 2;
                        break;
                    case R.id.rb_tab_mine:
                        position = 3;
                        break;
                }


                // Without login, the login screen opens and the page stays as it was.
                if (position != 0 && !PrefAppStore.getUserLogin(getContext())) {
                    AppUtils.startLoginForResult(getContext(), 10003);
                    return;
                }

                // false switches pages without the sliding animation.
                mPager.setCurrentItem(position,false);
            }
        });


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
        // Negative or out-of-range indexes are ignored.
        if (currentItem >= 0 && mAdapter != null && mAdapter.getCount() > currentItem) {
            mPager.setCurrentItem(currentItem);
            changeChoose(currentItem);
        }
    }

    public BGABadgeRadioButton getBadgeRadioButton() {
        return badgeRadioButton;
    }

    private void diaplayTabState(boolean selected, int mIndex) {
    }

    public void changeChoose(int chooseItem) {
        for (int i = 0; i < TAB_COUNT; i++) {
            if (chooseItem == i) {
                diaplayTabState(true, i);
            } else {
                diaplayTabState(false, i);
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        mPager = (ViewPager) layoutView.findViewById(R.id.home_viewpager);
        mPager.setAdapter(mAdapter);
        mPager.setCurrentItem(0);
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // A limit of 4 keeps all four pages alive once created.
        mPager.setOffscreenPageLimit(4);
    }

    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // The dividing line is hidden only on the first page.
            if (position == 0) {
                viewDividingLine.setVisibility(View.GONE);
            } else {
                viewDividingLine.setVisibility(View.VISIBLE);
            }
            // Setting the item already current is a no-op in ViewPager, so calling back in here
            // does not recurse.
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
