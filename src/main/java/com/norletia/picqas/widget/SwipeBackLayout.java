/*
 * Wraps an Activity's whole window content so that a rightward horizontal drag slides it off to
 * the right and finishes the Activity. attachToActivity moves the decor view's first child inside
 * this layout. From then on, onInterceptTouchEvent decides when a drag belongs to the swipe and
 * onTouchEvent scrolls the content. On release, scrollRight or scrollOrigin starts a Scroller that
 * computeScroll steps frame by frame until it finishes the Activity or returns to rest. The width
 * from onLayout and the ViewPagers it collects drive the release threshold and let pagers keep
 * their own swipes. An optional OnScollListener can take over the scroll, slide-out and finish
 * steps.
 */
package com.norletia.picqas.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.norletia.picqas.AudioWalletActivity;
import com.norletia.picqas.KnowledgePointActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.activity.FriendDetailNewActivity;
import com.norletia.picqas.activity.TeacherDetailNewActivity;

import java.util.LinkedList;
import java.util.List;

public class SwipeBackLayout extends FrameLayout {

    private static final String TAG = SwipeBackLayout.class.getSimpleName();
    /**
     * When false, both touch handlers return false, so events pass through and no swipe starts.
     */
    private boolean mEnable = true;
    /**
     * ViewPagers found under this layout by onLayout; a touch on one past its first page is left
     * to that pager.
     */
    private List<ViewPager> mViewPagers = new LinkedList<ViewPager>();
    private Context mContext;
    private int mTouchSlop;

    /**
     * When set, each of its three callbacks replaces one built-in step: scrollBy while dragging,
     * scrollRight on release, and Activity.finish at the end.
     */
    private OnScollListener mOnScollListener;

    /**
     * 按下点的X坐标
     */
    private int downX;

    /**
     * 按下点的Y坐标
     */
    private int downY;

    /**
     * 临时存储X坐标
     */
    private int tempX;
    /**
     * 滑动类
     */
    private Scroller mScroller;

    /**
     * 界面可滑动的阈值
     */
    private int viewWidth;

    /**
     * 是否正在滑动
     */
    private boolean isSilding;

    /**
     * 是否finish
     */
    private boolean isFinish;

    /**
     * Activity
     */
    private Activity mActivity;

    /**
     * 左侧阴影图片
     */
    private Drawable mShadowDrawable;

    /**
     * 内容布局
     */
    private View mContentView;

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        // Movement smaller than this in pixels does not count as a drag. It is used both to start
        // intercepting and to set isSilding.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScroller = new Scroller(context);
        // Drawn by dispatchDraw as a strip just left of the content, so it shows only once the
        // content has slid right.
        mShadowDrawable = getResources().getDrawable(R.drawable.shadow_left);
    }


    /**
     * 与Activity绑定
     *
     * @param activity
     */
    public void attachToActivity(Activity activity) {
        // Kept so computeScroll can finish this Activity when no listener is set.
        mActivity = activity;
        TypedArray a = activity.getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.windowBackground});
        // The theme's window background is copied onto the moved content, so the sliding view
        // carries its own background.
        int background = a.getResourceId(0, 0);
        a.recycle();

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        ViewGroup decorChild = (ViewGroup) decor.getChildAt(0);
        decorChild.setBackgroundResource(background);
        // The child must leave the decor before addView, because a view can have only one parent;
        // the order of these steps matters.
        decor.removeView(decorChild);
        addView(decorChild);
        // After addView the child's parent is this layout, so mContentView ends up being this
        // SwipeBackLayout itself. Scrolling it moves all its children together.
        setContentView(decorChild);
        decor.addView(this);
    }

    /**
     * 设置内容布局
     *
     * @param view
     */
    private void setContentView(View view) {
        mContentView = (View) view.getParent();
    }

    /**
     * 设置是否关闭滑动
     *
     * @param enable
     */
    public void setEnableGesture(boolean enable) {
        this.mEnable = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mEnable) {
            return false;
        }

        // Only the screen position decides which pager is hit, and the first match wins.
        ViewPager viewPager = getTouchViewPager(mViewPagers, ev);
        // The swipe may take over only off any pager, or on a pager showing its first page, where
        // a rightward drag has no earlier page to reveal.
        if (viewPager == null || viewPager.getCurrentItem() == 0) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // tempX is seeded here because onTouchEvent gets no usable DOWN once the child
                    // has consumed it. Its first MOVE then measures from this point.
                    tempX = (int) ev.getRawX();
                    downX = tempX ;
                    downY = (int) ev.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int xx = (int) ev.getRawX() - downX;
                    int yy = (int) ev.getRawY() - downY;
                    // Intercept only on a rightward drag past the slop with vertical drift under
                    // the slop. With slop 16, a move of +20 in x and 5 in y is taken; a move of
                    // -20 in x or 20 in y is not.
                    if (xx > mTouchSlop && Math.abs(yy) < mTouchSlop) {
                        return true;
                    }
                    break;
            }
            return super.onInterceptTouchEvent(ev);
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    /**
     * 处理view滑动
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mEnable) {
            return false;
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) ev.getRawX();
                // Previous X minus current X. A finger moving 10 px right gives -10, and
                // scrollBy(-10, 0) makes scrollX more negative, which shifts the content right.
                int deltaX = tempX - moveX;
                tempX = moveX;
                int yy = (int) ev.getRawY() - downY;
                if (moveX - downX > mTouchSlop
                        && Math.abs(yy) < mTouchSlop) {
                    isSilding = true;
                }
                // While the finger is left of the down point, the content does not follow it.
                if (moveX - downX >= 0 && isSilding) {
                    if (this.mOnScollListener != null) {
                        mOnScollListener.doIfShouldScroll(mContentView, deltaX);
                    } else {
                        mContentView.scrollBy(deltaX, 0);
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
                isSilding = false;
                // Content scrolled at least a third of the width right leads to finishing. With
                // width 1080, the limit is scrollX <= -360; anything less springs back.
                if (mContentView.getScrollX() <= -viewWidth / 3) {
                    isFinish = true;

                    if (this.mOnScollListener != null) {
                        mOnScollListener.doIfScrollRight();
                    } else {
                        scrollRight();
                    }
                } else {
                    scrollOrigin();
                    isFinish = false;
                }
                break;
        }
        // Every event is consumed once this view handles touches, so later MOVE and UP events keep
        // arriving here.
        return true;
    }

    /**
     * Walks the tree depth first and appends each ViewPager found. It does not descend into a
     * pager, so nested pagers inside one are not collected.
     */
    private void getAlLViewPager(List<ViewPager> viewPagers, ViewGroup viewGroup) {
        final int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = viewGroup.getChildAt(i);
            if (child instanceof ViewPager) {
                viewPagers.add((ViewPager) child);
            } else if (child instanceof ViewGroup) {
                getAlLViewPager(viewPagers, (ViewGroup) child);
            }
        }
    }

    /**
     * Hit test in raw screen coordinates, matching the getRawX/getRawY values the touch handlers
     * use. It returns null for a null or empty list.
     */
    private ViewPager getTouchViewPager(List<ViewPager> viewPagers, MotionEvent ev) {
        if (viewPagers == null || viewPagers.size() == 0)
            return null;
        Rect rect = new Rect();

        for (ViewPager viewPager : viewPagers) {
            int[] location = new int[2];
            viewPager.getLocationOnScreen(location);
            rect.set(location[0], location[1], location[0] + viewPager.getWidth(),
                    location[1] + viewPager.getHeight());
            if (rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return viewPager;
            }
        }
        return null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // viewWidth is only refreshed when the bounds change, and it feeds both the one-third
        // threshold and scrollRight's distance.
        if (changed) {
            viewWidth = this.getWidth();
            getAlLViewPager(mViewPagers, this);
        } else {
            // For these Activity types, pagers are collected on every layout pass, not only on
            // size changes, so pagers that appear later are also found.
            if (mContext instanceof FriendDetailNewActivity) {
                getAlLViewPager(mViewPagers, this);
            } else if (mContext instanceof KnowledgePointActivity) {
                getAlLViewPager(mViewPagers, this);
            } else if (mContext instanceof AudioWalletActivity) {
                getAlLViewPager(mViewPagers, this);
            } else if (mContext instanceof TeacherDetailNewActivity) {
                getAlLViewPager(mViewPagers, this);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the shadow sits on top. The canvas is already shifted by
        // this view's scroll, so the strip moves with the content.
        super.dispatchDraw(canvas);
        if (mShadowDrawable != null && mContentView != null) {
            int left = mContentView.getLeft() - mShadowDrawable.getIntrinsicWidth();
            int right = left + mShadowDrawable.getIntrinsicWidth();
            int top = mContentView.getTop();
            int bottom = mContentView.getBottom();
            mShadowDrawable.setBounds(left, top, right, bottom);
            mShadowDrawable.draw(canvas);
        }
    }

    /**
     * 右滑关闭Activity
     */
    public void scrollRight() {
        // Remaining distance to a full width off screen. With width 1080 and scrollX -400, delta
        // is 680, so the scroll runs from -400 to -1079 over 680 ms.
        final int delta = (viewWidth + mContentView.getScrollX());
        // 调用startScroll方法来设置一些滚动的参数,然后调用computeScroll方法,
        mScroller.startScroll(mContentView.getScrollX(), 0, -delta + 1, 0,
                Math.abs(delta));
        // Starting the Scroller moves nothing by itself; the redraw makes the system call
        // computeScroll, which applies each step.
        postInvalidate();
    }

    /**
     * 滑动到初始位置
     */
    public void scrollOrigin() {
        // Scrolls from the current offset back to 0, with a duration in ms equal to the distance
        // in pixels: from scrollX -200 it takes 200 ms.
        int delta = mContentView.getScrollX();
        mScroller.startScroll(mContentView.getScrollX(), 0, -delta, 0,
                Math.abs(delta));
        postInvalidate();

    }

    @Override
    public void computeScroll() {
        // Each frame applies the Scroller's position and asks for another redraw until the
        // animation reports done. On that last frame, finishing happens only if the release
        // crossed the threshold.
        if (mScroller.computeScrollOffset()) {
            mContentView.scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
            if (mScroller.isFinished() && isFinish) {
                if (this.mOnScollListener != null) {
                    mOnScollListener.doIfShouldFinish();
                } else {
                    mActivity.finish();
                }
            }
        }
    }

    public void setmOnScollListener(OnScollListener mOnScollListener) {
        this.mOnScollListener = mOnScollListener;
    }

    /**
     * Callbacks that replace the default scroll, slide-out and finish behaviour when registered
     * through setmOnScollListener.
     */
    public interface OnScollListener {
        void doIfShouldScroll(View realTabContent, int deltaX);

        void doIfScrollRight();

        void doIfShouldFinish();
    }
}
