/*
 * Stand-in for PullToRefreshBase of the customised Android-PullToRefresh fork
 * (com.handmark.pulltorefresh.library; Maven Central serves it only as apklib sources): a vertical
 * layout holding a start indicator, the refreshable view and an end indicator. Dragging beyond a
 * threshold at the top or bottom (as the Mode allows) and releasing calls the refresh listener;
 * onRefreshComplete()/f() hides the indicator again. Plain text indicators, no animations.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which pull directions start a refresh. */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        /** Obfuscated name used by the fork's callers for PULL_FROM_END. */
        public static final Mode g = PULL_FROM_END;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /** Obfuscated name used by the fork's callers for Mode; its fields are the Mode values. */
    public static final class b {
        public static final Mode DISABLED = Mode.DISABLED;
        public static final Mode PULL_FROM_START = Mode.PULL_FROM_START;
        public static final Mode PULL_FROM_END = Mode.PULL_FROM_END;
        public static final Mode BOTH = Mode.BOTH;

        private b() {
        }
    }

    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Obfuscated name used by the fork's callers for OnRefreshListener2. */
    public interface g<V extends View> extends OnRefreshListener2<V> {
    }

    public interface OnPullEventListener<V extends View> {
        void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    /** The fork's first-item-visible listener (obfuscated name). */
    public interface c {
        void onFirstItemVisible();
    }

    private static final float FRICTION = 2f;

    private final T mRefreshableView;
    private final FrameLayout mRefreshableViewWrapper;
    private final TextView mStartIndicator;
    private final TextView mEndIndicator;
    private final int mTouchSlop;
    private final int mIndicatorHeight;

    private Mode mMode = Mode.PULL_FROM_START;
    private Mode mCurrentDirection = Mode.PULL_FROM_START;
    private State mState = State.RESET;
    private boolean mPulling;
    private float mDownX;
    private float mDownY;

    private OnRefreshListener<?> mOnRefreshListener;
    private OnRefreshListener2<?> mOnRefreshListener2;
    private OnPullEventListener<T> mOnPullEventListener;

    public PullToRefreshBase(Context context) {
        this(context, (AttributeSet) null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        // XML attributes such as ptrMode are not read here, so the mode stays PULL_FROM_START
        // until setMode is called. The library reads them from its PullToRefresh styleable.
        super(context, attrs);
        setOrientation(VERTICAL);
        // The padding from the layout belongs to the inner view, which receives the same attributes.
        setPadding(0, 0, 0, 0);
        float density = context.getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mIndicatorHeight = (int) (56 * density);

        mStartIndicator = createIndicator(context);
        mEndIndicator = createIndicator(context);

        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableView.setId(android.R.id.list);
        mRefreshableView.setVisibility(View.VISIBLE);
        mRefreshableView.setBackground(null);
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        addView(mStartIndicator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addView(mRefreshableViewWrapper, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mEndIndicator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    /** Creates the inner view (ListView etc.); called once from the constructor. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the inner view shows its very start, so a downward pull may begin. */
    protected abstract boolean isReadyForPullStart();

    /** True when the inner view shows its very end, so an upward pull may begin. */
    protected abstract boolean isReadyForPullEnd();

    private static TextView createIndicator(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(14);
        tv.setTextColor(0xff888888);
        tv.setVisibility(View.GONE);
        return tv;
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    /** The frame around the inner view; empty views are added here. */
    protected FrameLayout getRefreshableViewWrapper() {
        return mRefreshableViewWrapper;
    }

    public void setMode(Mode mode) {
        mMode = mode != null ? mode : Mode.DISABLED;
    }

    public void setOnRefreshListener(OnRefreshListener<?> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<?> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    public void setOnPullEventListener(OnPullEventListener<T> listener) {
        mOnPullEventListener = listener;
    }

    /** Ends a refresh: hides the indicator and returns to State.RESET. */
    public void onRefreshComplete() {
        // This resets at once, and does so even when no refresh is running. The library acts only
        // while refreshing, and it scrolls the header back smoothly.
        mPulling = false;
        setIndicatorHeight(mStartIndicator, 0);
        setIndicatorHeight(mEndIndicator, 0);
        setState(State.RESET);
    }

    /** The fork's obfuscated name for onRefreshComplete(). */
    public void f() {
        onRefreshComplete();
    }

    private boolean canPull() {
        return mMode != Mode.DISABLED && mState != State.REFRESHING;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a refresh runs, every touch is passed on, so the inner view keeps scrolling. By
        // default the library intercepts and eats MOVE events during a refresh, because scrolling
        // while refreshing is off.
        if (!canPull()) {
            mPulling = false;
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mPulling) {
                    tryStartPull(ev);
                }
                break;
            default:
                break;
        }
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when nothing below took the touch (e.g. a plain empty view).
                mDownX = ev.getX();
                mDownY = ev.getY();
                mPulling = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mPulling) {
                    tryStartPull(ev);
                }
                if (mPulling) {
                    updatePull(ev.getY());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling) {
                    mPulling = false;
                    finishPull();
                }
                return true;
            default:
                return true;
        }
    }

    private void tryStartPull(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        float dx = ev.getX() - mDownX;
        if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return;
        }
        if (dy > 0 && mMode.permitsPullFromStart() && isReadyForPullStart()) {
            mCurrentDirection = Mode.PULL_FROM_START;
        } else if (dy < 0 && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
            mCurrentDirection = Mode.PULL_FROM_END;
        } else {
            return;
        }
        mPulling = true;
        mDownY = ev.getY();
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void updatePull(float y) {
        float moved = mCurrentDirection == Mode.PULL_FROM_START ? y - mDownY : mDownY - y;
        int distance = (int) Math.max(0, Math.min(moved / FRICTION, 3 * mIndicatorHeight));
        // Pulling here grows the indicator's height, capped at three indicator heights. The
        // library instead scrolls the whole layout over header and footer LoadingLayouts with
        // animated images, capping the pull at the layout height divided by FRICTION.
        setIndicatorHeight(currentIndicator(), distance);
        setState(distance >= mIndicatorHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
    }

    private void finishPull() {
        if (mState == State.RELEASE_TO_REFRESH) {
            setIndicatorHeight(currentIndicator(), mIndicatorHeight);
            setState(State.REFRESHING);
            callRefreshListener();
        } else {
            onRefreshComplete();
        }
    }

    private TextView currentIndicator() {
        return mCurrentDirection == Mode.PULL_FROM_END ? mEndIndicator : mStartIndicator;
    }

    private void setIndicatorHeight(TextView indicator, int height) {
        ViewGroup.LayoutParams lp = indicator.getLayoutParams();
        lp.height = height;
        indicator.setLayoutParams(lp);
        indicator.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
    }

    private void setState(State state) {
        if (state == mState) {
            return;
        }
        mState = state;
        boolean fromStart = mCurrentDirection != Mode.PULL_FROM_END;
        String text;
        // Labels are fixed strings here. The library loads them from string resources into its
        // loading layouts.
        switch (state) {
            case PULL_TO_REFRESH:
                text = fromStart ? "下拉刷新" : "上拉加载更多";
                break;
            case RELEASE_TO_REFRESH:
                text = fromStart ? "松开刷新" : "松开加载更多";
                break;
            case REFRESHING:
                text = fromStart ? "正在刷新…" : "正在加载…";
                break;
            default:
                text = "";
                break;
        }
        currentIndicator().setText(text);
        if (mOnPullEventListener != null) {
            mOnPullEventListener.onPullEvent(this, state, mCurrentDirection);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void callRefreshListener() {
        if (mOnRefreshListener != null) {
            ((OnRefreshListener) mOnRefreshListener).onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (mCurrentDirection == Mode.PULL_FROM_END) {
                ((OnRefreshListener2) mOnRefreshListener2).onPullUpToRefresh(this);
            } else {
                ((OnRefreshListener2) mOnRefreshListener2).onPullDownToRefresh(this);
            }
        }
    }
}
