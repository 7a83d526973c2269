/*
 * Adds pull-up "load more" to SwipeRefreshLayout. At layout time it finds its first child if that
 * child is a ListView and listens to its scroll. It records the finger's raw Y on down and move.
 * When the last item is visible, no load is running and the finger has moved up by at least the
 * touch slop, it sets loading and calls onLoad. This check runs on finger up and on every scroll.
 * The caller must call setLoading(false) when loading ends, which also resets the recorded
 * coordinates.
 */
package com.norletia.picqas.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 上拉加载的实现类
 */
public class RefreshLayout extends SwipeRefreshLayout implements
        AbsListView.OnScrollListener {

    /**
     * System touch slop in pixels; the smallest upward travel that counts as a pull-up.
     */
    private int mTouchSlop;
    private ListView mListView;
    private boolean isLoading = false;
    private OnLoadListener mOnLoadListener;
    /**
     * Raw Y at ACTION_DOWN; mLastY holds the latest raw Y seen.
     */
    private int mYDown;
    private int mLastY;

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public RefreshLayout(Context context) {
        this(context, null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The lookup waits until layout, when children are attached. Only child 0 is checked, so
        // if it is not a ListView, loading never triggers.
        if (mListView == null) {
            getListView();
        }
    }

    /**
     * 获取到listview
     */
    private void getListView() {
        if (getChildCount() > 0) {
            View childView = getChildAt(0);
            if (childView instanceof ListView) {
                mListView = (ListView) childView;
                mListView.setOnScrollListener(this);
                Log.d("View", "### 找到listview");
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Events always continue to super afterwards, so the pull-down refresh keeps working
        // alongside load-more.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mYDown = (int) ev.getRawY();
                mLastY = mYDown;
                break;
            case MotionEvent.ACTION_MOVE:
                mLastY = (int) ev.getRawY();
                break;

            case MotionEvent.ACTION_UP:
                if (canLoad()) {
                    loadData();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 判断是否可以加载更多
     */
    private boolean canLoad() {
        return isBottom() && !isLoading && isPullUp();
    }

    /**
     * 判断是否到底了，如果当前item为最后一条则返回Ture
     */
    private boolean isBottom() {
        // True when the last adapter position is on screen; for example, with 20 items,
        // getLastVisiblePosition must be 19.
        return mListView != null && mListView.getAdapter() != null
                && mListView.getLastVisiblePosition() == (mListView
                .getAdapter().getCount() - 1);
    }

    /**
     * 是否是手指向上滑动
     */
    private boolean isPullUp() {
        // Screen Y grows downward, so an upward swipe gives a positive value. For example, down at
        // 800, last at 760, slop 24 gives 40 ≥ 24, which counts.
        return (mYDown - mLastY) >= mTouchSlop;
    }

    /**
     * 进入到加载中状态
     */
    private void loadData() {
        if (mOnLoadListener != null) {
            // The flag is set before onLoad, so scroll events fired during the load cannot start a
            // second one.
            setLoading(true);
            mOnLoadListener.onLoad();
        }
    }

    /**
     * Clearing the coordinates makes isPullUp false until a new gesture, so onScroll cannot fire
     * again on values left from the last swipe.
     */
    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
        if (!this.isLoading) {
            mYDown = 0;
            mLastY = 0;
        }
    }

    public void setOnLoadListener(OnLoadListener loadListener) {
        this.mOnLoadListener = loadListener;
    }

    public interface OnLoadListener {
        void onLoad();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // ignore
    }

    /**
     * Also checked while scrolling, so a fling that reaches the end after the finger lifts can
     * start a load using that gesture's recorded values.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (canLoad()) {
            loadData();
        }
    }
}
