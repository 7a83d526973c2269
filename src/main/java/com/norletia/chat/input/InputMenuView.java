/*
 * Lays out registered input-menu plugs in a ViewPager of InputMenuPageView pages with a row of dot
 * indicators. registerItemMenu appends plugs, recomputes the page count, rebuilds the dots and
 * page views, and can refresh the pager. The adapter hands the full plug list and its position to
 * each page it creates, and the page picks out its own six plugs. Selecting a page moves the
 * highlighted dot, and the activity-result, pause and resume calls are forwarded to every
 * registered plug.
 */
package com.norletia.chat.input;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norletia.chat.plug.page.IABCPlug;
import com.norletia.picqas.R;

import java.util.ArrayList;
import java.util.List;

import org.norletia.common.util.util.SizeUtils;

public class InputMenuView extends FrameLayout {

    private LinearLayout mPointContainer;

    private ViewPager mViewPager;
    private Adapter mAdapter;
    private ArrayList<InputMenuPageView> mMenuPageViews = new ArrayList<>();

    /**
     * Holds every plug ever registered; registering the same plug twice adds it twice, and each
     * entry receives the forwarded lifecycle calls.
     */
    private ArrayList<IABCPlug> mMenuMos = new ArrayList<>();

    private int mIndicatorSelectedBackground = R.drawable.cycleviewpager_indicator_circle_black;

    private int mIndicatorUnselectedBackground = R.drawable.cycleviewpager_indicator_circle_b5;


    public InputMenuView(Context context) {
        this(context, null);
    }

    public InputMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public InputMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.input_menu_view, this);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mPointContainer = (LinearLayout) findViewById(R.id.ll_point_container);
        mAdapter = new Adapter();
        // One empty page exists from the start, so the pager has a page before any plug is
        // registered; registerItemMenu replaces it only once six or more plugs exist.
        final InputMenuPageView view = new InputMenuPageView(getContext());
        mMenuPageViews.add(view);
        mViewPager.setAdapter(mAdapter);
        // Keeps the dot indicators in step with swipes and programmatic page changes.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                setSelectPoint(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });


    }

    public void registerItemMenu(List<IABCPlug> menuMos, boolean notify){
        // Plugs are added to the existing list; nothing registered earlier is removed.
        mMenuMos.addAll(menuMos);

        // The page count is the size divided by six, rounded up: 14 plugs give 2 full pages plus 1
        // for the remainder, so 3, and 12 give exactly 2. Under six plugs, the single page made in
        // init is kept and one dot is drawn.
        if ((mMenuMos.size() / 6) > 0) {
            int index;
            if ((mMenuMos.size() % 6) > 0) {
                index = ((mMenuMos.size() / 6) + 1);
            } else {
                index = ((mMenuMos.size() / 6));
            }
            if (index > 0) {
                addPoint(index);
                // Page views are made anew on every registration that reaches six or more plugs,
                // so pages never carry state over from an earlier layout.
                mMenuPageViews.clear();
                for (int i = 0; i < index; i++) {
                    InputMenuPageView view = new InputMenuPageView(getContext());
                    mMenuPageViews.add(view);
                }
            }
        } else {
            addPoint(1);
        }
        // Without notify the pager keeps its old pages until a later refresh. Because
        // getItemPosition returns POSITION_NONE, a refresh re-creates every page and runs setData
        // again.
        if (notify) {
            mAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Same paging logic as the list overload, for one plug; passing false lets a caller register
     * several plugs and refresh the pager once at the end.
     */
    public void registerItemMenu(IABCPlug menuMo, boolean notify){
        mMenuMos.add(menuMo);

        if ((mMenuMos.size() / 6) > 0) {
            int index;
            if ((mMenuMos.size() % 6) > 0) {
                index = ((mMenuMos.size() / 6) + 1);
            } else {
                index = ((mMenuMos.size() / 6));
            }
            if (index > 0) {
                addPoint(index);
                mMenuPageViews.clear();
                for (int i = 0; i < index; i++) {
                    InputMenuPageView view = new InputMenuPageView(getContext());
                    mMenuPageViews.add(view);
                }
            }
        } else {
            addPoint(1);
        }
        if (notify) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void addPoint(int point) {
        // Old dots are removed first, so repeated registrations never stack indicators; the first
        // dot starts selected to match page 0.
        mPointContainer.removeAllViews();
        for (int i = 0; i < point; i++) {
            TextView view = new TextView(getContext());
            view.setWidth(SizeUtils.dp2px(5));
            view.setHeight(SizeUtils.dp2px(5));
            if (i == 0) {
                view.setBackgroundResource(mIndicatorSelectedBackground);
            } else {
                view.setBackgroundResource(mIndicatorUnselectedBackground);
            }
            mPointContainer.addView(view);
            // The params are read only after addView because the LinearLayout supplies them when
            // the view is inserted; the cast depends on the container being a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            layoutParams.setMargins(SizeUtils.dp2px(2), 0, SizeUtils.dp2px(2), 0);
            view.setLayoutParams(layoutParams);
        }
    }

    private void setSelectPoint(int position){
        // Resets every dot to unselected, then highlights the dot at the selected page position.
        for(int i = 0; i< mPointContainer.getChildCount(); i++){
            TextView view = (TextView) mPointContainer.getChildAt(i);
            view.setBackgroundResource(mIndicatorUnselectedBackground);
        }
        if (position <= mPointContainer.getChildCount()) {
            TextView selectView = (TextView) mPointContainer.getChildAt(position);
            selectView.setBackgroundResource(mIndicatorSelectedBackground);
        }
    }


    private class Adapter extends PagerAdapter{

        @Override
        public int getCount() {
            return mMenuPageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets the complete plug list plus its own position and slices out its
            // items; the page view itself is returned as the key that isViewFromObject matches.
            container.addView(mMenuPageViews.get(position));
            mMenuPageViews.get(position).setData(mMenuMos,position);
            return mMenuPageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager that no existing page is kept, so notifyDataSetChanged
            // destroys and re-instantiates them all.
            return POSITION_NONE;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Every plug receives every activity result, whatever the request code, in registration
        // order.
        for(IABCPlug plug : mMenuMos){
            plug.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onPause(){
        // Pause and resume also reach the plugs in registration order; pause calls the interface
        // method spelled onPasue.
        for(IABCPlug plug : mMenuMos){
            plug.onPasue();
        }
    }

    public void onResume(){
        for(IABCPlug plug : mMenuMos){
            plug.onResume();
        }
    }

}
