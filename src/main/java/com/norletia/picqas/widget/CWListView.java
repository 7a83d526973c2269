/*
 * Adds pull-down refresh and pull-up load-more to a ListView. Pulling down grows a header's
 * visible height. Pulling up past the end offsets the whole view through scrollBy. On release,
 * onTouchEvent decides whether to call the ICWListViewListener's onRefresh or onLoadMore, then
 * starts a Scroller animation. computeScroll replays that animation into either the header height
 * or the view's scroll position, chosen by mScrollBack. Each refresh or load must be ended with
 * stopRefresh, stopLoadMore or failLoadMore, since the pending flags block further callbacks.
 * Scroll callbacks are caught to track mTotalItemCount and then forwarded to the listener given to
 * setOnScrollListener.
 */
package com.norletia.picqas.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.norletia.picqas.R;
import com.norletia.picqas.util.DateFormat;
import com.norletia.picqas.util.ListUtils;

public class CWListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * -1 means no previous y. onTouchEvent seeds it from the event's raw (screen) y, and the
     * release branch puts it back to -1.
     */
    private float mLastY = -1; // save event y
    /**
     * Shared by the header and footer scroll-backs. mScrollBack decides what computeScroll does
     * with getCurrY.
     */
    private Scroller mScroller; // used for scroll back
    /**
     * Gets the forwarded callbacks, because the superclass slot holds this view itself.
     */
    private AbsListView.OnScrollListener mScrollListener; // user's scroll listener

    // the interface to trigger refresh and load more.
    private ICWListViewListener mListViewListener;

    // -- header view
    private CWListViewHeader mHeaderView;
    // header view content, use it to calculate the Header's height. And hide it
    // when disable pull refresh.
    private RelativeLayout mHeaderViewContent;
    /**
     * Shows the last-refresh text written by setRefreshTime.
     */
    private TextView mHeaderTimeView;
    /**
     * Measured from the header content at the first global layout and 0 before that. Pulling the
     * header taller than this makes it READY and lets a release start a refresh.
     */
    private int mHeaderViewHeight; // header view's height
    private boolean mEnablePullRefresh = true;
    /**
     * True from startRefresh until stopRefresh. While true, no second onRefresh is sent, and
     * resetHeaderHeight holds the header at full height instead of closing it.
     */
    private boolean mPullRefreshing = false; // is refresing.

    // -- footer view
    private CWListViewFooter mFooterView;
    /**
     * Decides whether setAdapter attaches the footer and whether drags or clicks load more.
     * dataLoadComplete clears it, while cacheEnablePullLoad keeps the requested value.
     */
    private boolean mEnablePullLoad;
    /**
     * Set when onLoadMore is sent. Cleared by stopLoadMore, failLoadMore or
     * setPullLoadEnable(true).
     */
    private boolean mPullLoading;
    private boolean mIsFooterReady = false;

    // total list items, used to detect is at the bottom of listview.
    private int mTotalItemCount;

    // for mScroller, scroll back from header or footer.
    private int mScrollBack;
    /**
     * Values for mScrollBack. They are set during moves and read on release and in computeScroll.
     */
    private final static int SCROLLBACK_HEADER = 0;
    private final static int SCROLLBACK_FOOTER = 1;
    private final static int SCROLLBACK_NONE = 2;

    /**
     * Milliseconds for both scroll-back animations.
     */
    private final static int SCROLL_DURATION = 300; // scroll back duration
    /**
     * Pixels of getScrollY past which the footer turns READY and a release loads more. For
     * example, scrollY 4 is over 3 and loads; scrollY 3 does not.
     */
    private final static int PULL_LOAD_MORE_DELTA = 3; // when pull up >
    // PULL_LOAD_MORE_DELTA,
    // then auto load more
    private final static float OFFSET_RADIO = 1.8f; // damping of the pull distance
    /**
     * Bottom of the last visible child at the previous move. Footer dragging applies only when
     * this is unchanged between two moves, meaning the list's own items have stopped scrolling.
     */
    private int lastBottom;
    /**
     * Load-more setting chosen by setPullLoadEnable. startRefresh copies it back into
     * mEnablePullLoad after dataLoadComplete has switched that off.
     */
    private boolean cacheEnablePullLoad;
    /**
     * Lets setRefreshTime run only once per gesture, on the first header move after ACTION_DOWN.
     */
    private boolean mIsHeaderScroll;
    /**
     * Milliseconds of the last refresh, or -1 when unknown.
     */
    private long lastRefreshTime = -1;
    /**
     * Key under which ListUtils persists the refresh time. Null or empty turns persistence off.
     */
    private String refreshTag;

    public CWListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public CWListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public CWListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    /**
     * Shared by all constructors. The header is attached as a list header at once; the footer is
     * only created here and is attached later by setAdapter.
     */
    private void initWithContext(Context context) {
        mScroller = new Scroller(context, new AccelerateDecelerateInterpolator());
        // CWListView need the scroll event, and it will dispatch the event to
        // user's listener (as a proxy).
        super.setOnScrollListener(this);

        // init header view
        mHeaderView = new CWListViewHeader(context);
        mHeaderViewContent = (RelativeLayout) mHeaderView
                .findViewById(R.id.libs_listview_header_content);
        mHeaderTimeView = (TextView) mHeaderView
                .findViewById(R.id.libs_listview_header_time);
        // Added during construction, so it comes before any setAdapter call, which older ListView
        // versions require for header views.
        addHeaderView(mHeaderView);

        // init footer view
        mFooterView = new CWListViewFooter(context);

        // init header height
        mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener is removed after its first call, so the refresh threshold
                        // stays at this first measured height.
                        mHeaderViewHeight = mHeaderViewContent.getHeight();
                        getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                    }
                });
        lastRefreshTime = -1;
    }

    public CWListViewHeader getmHeaderView() {
        return mHeaderView;
    }

    /**
     * Only reassigns the field. The header already added to the list, and mHeaderViewContent and
     * mHeaderTimeView, still belong to the header created in initWithContext.
     */
    public void setmHeaderView(CWListViewHeader mHeaderView) {
        this.mHeaderView = mHeaderView;
    }

    /**
     * @return the mFooterView
     */
    public CWListViewFooter getmFooterView() {
        return mFooterView;
    }

    /**
     * @param mFooterView the mFooterView to set
     */
    public void setmFooterView(CWListViewFooter mFooterView) {
        // Only reassigns the field. The new footer is attached only if setAdapter runs later while
        // the footer is not yet added.
        this.mFooterView = mFooterView;
    }

    public void setRefreshTag(String tag) {
        // Must be set before setRefreshTime or stopRefresh for the time to be read from or saved
        // to storage.
        this.refreshTag = tag;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // add the footer view only once.
        if (mIsFooterReady == false && mEnablePullLoad) {
            // mEnablePullLoad must already be true here, so setPullLoadEnable(true) has to come
            // before setAdapter or the footer is never attached. Later calls never add it again.
            mIsFooterReady = true;
            addFooterView(mFooterView);
        }
        super.setAdapter(adapter);
    }

    /**
     * enable or disable pull down refresh feature.
     *
     * @param enable
     */
    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // Dragging still opens the header when refresh is off, but it stays empty, the release
        // never refreshes, and resetHeaderHeight closes it back to 0.
        if (!mEnablePullRefresh) { // disable, hide the content
            mHeaderViewContent.setVisibility(View.INVISIBLE);
        } else {
            mHeaderViewContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * enable or disable pull up load more feature.
     *
     * @param enable
     */
    public void setPullLoadEnable(boolean enable) {
        // Remembered so that startRefresh can restore it after dataLoadComplete.
        cacheEnablePullLoad = enable;
        mEnablePullLoad = enable;
        if (!mEnablePullLoad) {
            // hide() collapses the footer content and clears its visible flag, so onTouchEvent
            // stops applying footer drags.
            mFooterView.hide();
            mFooterView.setOnClickListener(null);
        } else {
            // Enabling drops any pending load and resets the footer to normal. A tap on the footer
            // loads more only while pull-load is still enabled.
            mPullLoading = false;
            mFooterView.show();
            mFooterView.setState(CWListViewFooter.STATE_NORMAL);
            // both "pull up" and "click" will invoke load more.
            mFooterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mEnablePullLoad) {
                        startLoadMore();
                    }
                }
            });
        }
    }

    /**
     * stop refresh, reset header view.
     */
    public void stopRefresh() {
        // The flag is cleared before resetHeaderHeight so the header animates back to 0 instead of
        // holding full height.
        if (mPullRefreshing == true) {
            mPullRefreshing = false;
            resetHeaderHeight();
        }
        // The time is recorded even when no refresh was pending.
        lastRefreshTime = System.currentTimeMillis();
        if (refreshTag != null && !"".equals(refreshTag)) {
            ListUtils.setSharedLong(refreshTag, lastRefreshTime);
        }
    }

    /**
     * stop load more, reset footer view.
     */
    public void stopLoadMore() {
        if (mPullLoading == true) {
            mPullLoading = false;
            mFooterView.setState(CWListViewFooter.STATE_NORMAL);
        }
    }

    public void failLoadMore() {
        if (mPullLoading == true) {
            mPullLoading = false;
            mFooterView.setState(CWListViewFooter.STATE_FAIL);
        }
    }

    /**
     * show the last refresh time. If a tag is set and no time is known yet, the stored time is read first.
     */
    public void setRefreshTime() {
        // Storage is read only when nothing is known in memory. An absent entry gives -1.
        if (refreshTag != null && !"".equals(refreshTag) && lastRefreshTime == -1) {
            lastRefreshTime = ListUtils.getSharedLong(refreshTag, -1L);
        }
        String lastTime = null;
        // With no known time, the "none" text is shown and now is recorded. So a first pull shows
        // none, and a later pull in the same instance shows the time of that first pull.
        if (lastRefreshTime == -1) {
            lastRefreshTime = System.currentTimeMillis();
            lastTime = getContext().getString(R.string.libs_listview_header_last_time_none);
        } else {
            lastTime = DateFormat.formatDateString(lastRefreshTime, getContext());
        }
        setRefreshTime(getContext().getString(R.string.libs_listview_header_last_time, lastTime));
    }

    public void setRefreshTime(String time) {
        mHeaderTimeView.setText(time);
    }

    /**
     * Only listeners that implement OnCWScrollListener get onScrolling. A plain OnScrollListener
     * gets nothing here.
     */
    private void invokeOnScrolling() {
        if (mScrollListener instanceof OnCWScrollListener) {
            OnCWScrollListener l = (OnCWScrollListener) mScrollListener;
            l.onScrolling(this);
        }
    }

    /**
     * The delta is added to the current laid-out height, and setVisiableHeight clamps negatives to
     * 0. Pulling up therefore shrinks an open header.
     */
    private void updateHeaderHeight(float delta) {
        mHeaderView.setVisiableHeight((int) delta
                + mHeaderView.getVisiableHeight());
        // The state is touched only when refresh is on and not running, so the arrow never
        // replaces the spinner mid-refresh.
        if (mEnablePullRefresh && !mPullRefreshing) { // 未处于刷新状态，更新箭头
            if (mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
                mHeaderView.setState(CWListViewHeader.STATE_READY);
            } else {
                mHeaderView.setState(CWListViewHeader.STATE_NORMAL);
            }
        }
        // Keeps the list pinned at the top so the growing header shows instead of items moving.
        setSelection(0); // scroll to top each time
    }

    /**
     * reset header view's height.
     */
    private void resetHeaderHeight() {
        // The target height depends on the state. While refreshing and pulled past full height, it
        // animates down to mHeaderViewHeight. While refreshing at or below full height, it stays
        // put. Otherwise it closes to 0. Example with a 150 px header pulled to 250: refreshing
        // scrolls by -100 to 150; not refreshing scrolls by -250 to 0.
        int height = mHeaderView.getVisiableHeight();
        if (height == 0) // not visible.
        {
            return;
        }
        // refreshing and header isn't shown fully. do nothing.
        if (mPullRefreshing && height <= mHeaderViewHeight) {
            return;
        }
        int finalHeight = 0; // default: scroll back to dismiss header.
        // is refreshing, just scroll back to show all the header.
        if (mPullRefreshing && height > mHeaderViewHeight) {
            finalHeight = mHeaderViewHeight;
        }
        mScrollBack = SCROLLBACK_HEADER;
        // Scroller y is used here as a header height, which computeScroll applies because
        // mScrollBack is HEADER.
        mScroller.startScroll(0, height, 0, finalHeight - height,
                SCROLL_DURATION);
        // trigger computeScroll
        invalidate();
    }

    /**
     * Footer pull moves the view's own scroll offset. The caller passes -deltaY, so dragging up
     * gives a positive delta and a larger scrollY. The READY/NORMAL choice uses the offset from
     * before this delta.
     */
    private void updateFooterHeight(float delta) {
        int height = Math.abs(getScrollY());
        if (mEnablePullLoad && !mPullLoading) {
            if (height > PULL_LOAD_MORE_DELTA) { // height enough to invoke load more.
                mFooterView.setState(CWListViewFooter.STATE_READY);
            } else {
                mFooterView.setState(CWListViewFooter.STATE_NORMAL);
                // setState(NORMAL) coming straight from READY stores READY_NORMAL. In that case
                // the finger movement is replaced by a 1 px step back.
                if (mFooterView.getState() == CWListViewFooter.STATE_READY_NORMAL) {
                    delta = -1;
                }
            }
        }
        Log.d("debug", "updateFooterHeight delta:"+delta);
        scrollBy(0, (int) delta);
    }

    /**
     * @return whether a scroll back of the footer was started
     */
    private boolean resetFooterHeight() {
        // Only a positive offset, past the list's end, is animated back to 0. It returns false
        // when there is nothing to undo.
        int bottomMargin = getScrollY();
        if (bottomMargin > 0) {
            mLastY = 0;
            mScrollBack = SCROLLBACK_FOOTER;
            mScroller.startScroll(0, getScrollY(), 0, -getScrollY(), SCROLL_DURATION);
            invalidate();
            return true;
        }
        return false;
    }

    /**
     * The header shows the spinner even without a listener. onRefresh is sent only once until
     * stopRefresh. It also undoes dataLoadComplete by restoring the footer hint and the cached
     * load-more setting.
     */
    private void startRefresh() {
        mHeaderView.setState(CWListViewHeader.STATE_REFRESHING);
        if (mListViewListener != null) {
            if (!mPullRefreshing) {
                mPullRefreshing = true;
                mListViewListener.onRefresh();
            }
        }

        if (mFooterView != null) {
            mFooterView.mHintView.setText(R.string.libs_listview_footer_hint_normal);
            mEnablePullLoad = cacheEnablePullLoad;
        }
    }

    /**
     * invoke load more.
     */
    private void startLoadMore() {
        // The footer shows loading even without a listener. onLoadMore is sent only once until
        // stopLoadMore or failLoadMore.
        mFooterView.setState(CWListViewFooter.STATE_LOADING);
        if (mListViewListener != null) {
            if (!mPullLoading) {
                mPullLoading = true;
                mListViewListener.onLoadMore();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Multi-touch events are consumed without reaching ListView, so a second finger is
        // ignored.
        if (ev.getPointerCount() > 1) {
            return true;
        }
        // Seeds the last y for a gesture whose DOWN did not set it.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mIsHeaderScroll = false;
                // Stops a running scroll-back so the finger takes over from the current position.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                // With the last item visible, DOWN is consumed without calling super.onTouchEvent.
                // Returning true still keeps the rest of the gesture coming to this view.
                if (getLastVisiblePosition()==mTotalItemCount-1) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves down.
                final float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Header branch: the list is at its first position, the header is already open or
                // the drag is downward, and there is no footer offset.
                if (getFirstVisiblePosition() == 0
                        && (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)
                        && getScrollY() == 0) {
                    // scroll header view
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                    invokeOnScrolling();
                    if (!mIsHeaderScroll) {
                        setRefreshTime();
                        mIsHeaderScroll = true;
                    }
                    // Marks the header for handling on release.
                    mScrollBack = SCROLLBACK_HEADER;
                } else if (getLastVisiblePosition() == mTotalItemCount - 1) {
                    // scroll footer view
                    View lastChild = getChildAt(getChildCount() - 1);
                    // Footer branch, used when the last item, or the footer itself, is the last
                    // visible position.
                    if (lastChild != null ) {
                        // Only for upward drags, or once the footer is READY, and only while the
                        // footer is shown.
                        if (deltaY < 0 || mFooterView.getState() == CWListViewFooter.STATE_READY) {
                            if(mFooterView.visible) {
                                // Equal bottoms on two moves mean the list has hit its end, so the
                                // drag goes into the footer offset. The first move at the end only
                                // records the bottom.
                                boolean isDragingUp = lastChild.getBottom() == lastBottom;
                                lastBottom = lastChild.getBottom();
                                if (isDragingUp) {
                                    // A negative offset is snapped back to 0 instead of growing
                                    // further.
                                    if (getScrollY() >= 0) {
                                        updateFooterHeight(-deltaY / OFFSET_RADIO);
                                    } else {
                                        scrollTo(0, 0);
                                    }

                                }
                            }
                        }
                    }
                } else {
                    // neither header nor footer is being dragged
                    mScrollBack = SCROLLBACK_NONE;
                }

                Log.d("debug", "--scrollY:"+getScrollY());
                // While the footer offset is open, the move is consumed so ListView does not also
                // scroll its items.
                if (getScrollY() > 0) {
                    mScrollBack = SCROLLBACK_FOOTER;
                    return true;
                }

                break;
            default:
                // Handles UP, CANCEL and every other action as the end of a drag.
                mLastY = -1; // reset
                Log.d("debug", "---mScrollBack:"+mScrollBack);
                if (mScrollBack == SCROLLBACK_HEADER) {
                    if (mEnablePullRefresh
                            && mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
                        // A refresh starts only if the header was pulled taller than its measured
                        // height.
                        startRefresh();
                    }
                    resetHeaderHeight();
                } else if (mScrollBack == SCROLLBACK_FOOTER) {
                    // Load-more starts only if the footer offset passed 3 px.
                    if (mEnablePullLoad && getScrollY() > PULL_LOAD_MORE_DELTA) {
                        startLoadMore();
                    }
                    // If a scroll-back started, the release is consumed.
                    if (resetFooterHeight()) {
                        return true;
                    }
                }
                break;
        }
        Log.d("debug", "super.ontouchevent");
        // Exceptions thrown by ListView's touch handling are printed and the event is reported as
        // consumed.
        try {
            return super.onTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Runs during drawing. Each Scroller step goes to the header height for HEADER and to scrollTo
     * for FOOTER or NONE. postInvalidate schedules the next step, and onScrolling is notified
     * every step.
     */
    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            if (mScrollBack == SCROLLBACK_HEADER) {
                mHeaderView.setVisiableHeight(mScroller.getCurrY());
            } else {
                scrollTo(0, mScroller.getCurrY());
            }
            postInvalidate();
            invokeOnScrolling();
        }
    }

    /**
     * Stores the caller's listener without replacing this view in the superclass slot.
     */
    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        mScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // The total includes header and footer views, so the last position being visible means the
        // list end has been reached.
        mTotalItemCount = totalItemCount;
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }
    }

    /**
     * Stores the height and shows the footer, even when pull-load is off.
     */
    public void setFooterHeight(int height) {
        if (mFooterView != null) {
            mFooterView.setHeight(height);
        }
    }

    /**
     * Stops pull-load but ORs the current setting into the cache, so the next startRefresh
     * re-enables it. The footer stays visible with the complete text and no progress.
     */
    public void dataLoadComplete() {
        if (mFooterView != null) {
            cacheEnablePullLoad |= mEnablePullLoad;
            mEnablePullLoad = false;
            mFooterView.mHintView.setText(R.string.libs_listview_footer_data_load_complete);
            mFooterView.mProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    public void setListViewListener(ICWListViewListener l) {
        this.mListViewListener = l;
    }

    /**
     * you can listen ListView.OnScrollListener or this one. it will invoke
     * onScrolling when header/footer scroll back.
     */
    public interface OnCWScrollListener extends AbsListView.OnScrollListener {

        /**
         * Called on every header drag move and every computeScroll step.
         */
        public void onScrolling(View view);
    }

    /**
     * implements this interface to get refresh/load more event.
     */
    public interface ICWListViewListener {

        /**
         * Sent once per pull-down, with no repeat until stopRefresh.
         */
        public void onRefresh();

        /**
         * Sent once per load trigger, with no repeat until stopLoadMore or failLoadMore.
         */
        public void onLoadMore();
    }

    /**
     * An inner class, so it is reachable only inside CWListView. mContainer's layout height is the
     * visible height, which starts at 0, and setState swaps between the arrow and the progress
     * bar.
     */
    private class CWListViewHeader extends LinearLayout {
        public static final int STATE_NORMAL = 0;
        public static final int STATE_READY = 1;
        public static final int STATE_REFRESHING = 2;
        private ImageView mArrowImageView;
        private ProgressBar mProgressBar;
        private Animation mRotateUpAnim;
        private Animation mRotateDownAnim;

        /**
         * Milliseconds for each arrow flip.
         */
        private final int rotateAnimDuration = 180;

        private LinearLayout mContainer;

        private int mState = STATE_NORMAL;

        private TextView mHintTextView;

        public CWListViewHeader(Context context) {
            super(context);
            initView(context);
        }

        public CWListViewHeader(Context context, AttributeSet attrs) {
            super(context, attrs);
            initView(context);
        }

        private void initView(Context context) {
            // 初始情况，设置下拉高度为0
            LayoutParams lp = new LayoutParams(
                    LayoutParams.FILL_PARENT, 0);
            mContainer = (LinearLayout) LayoutInflater.from(context).inflate(
                    R.layout.libs_listview_header, null);
            addView(mContainer, lp);
            // Bottom gravity keeps the inflated content at the header's bottom edge as its height
            // changes.
            setGravity(Gravity.BOTTOM);

            mArrowImageView = (ImageView) findViewById(R.id.libs_listview_header_arrow);
            mHintTextView = (TextView) findViewById(R.id.libs_listview_header_hint_textview);
            mProgressBar = (ProgressBar) findViewById(
                    R.id.libs_listview_header_progressbar);

            // Up rotates 0 to -180 around the center and down reverses it. fillAfter keeps the
            // arrow in its end pose.
            mRotateUpAnim = new RotateAnimation(0.0f, -180.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
            mRotateUpAnim.setDuration(rotateAnimDuration);
            mRotateUpAnim.setFillAfter(true);
            mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
            mRotateDownAnim.setDuration(rotateAnimDuration);
            mRotateDownAnim.setFillAfter(true);
        }

        public void setState(int state) {
            // Repeating the current state is a no-op, so drag moves do not restart the animations.
            if (state == mState) return;

            if (state == STATE_REFRESHING) { // 显示进度
                mArrowImageView.clearAnimation();
                mArrowImageView.setVisibility(View.INVISIBLE);
                mProgressBar.setVisibility(View.VISIBLE);
            } else { // 显示箭头
                mArrowImageView.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.INVISIBLE);
            }

            switch (state) {
                case STATE_NORMAL:
                    // The arrow rotates back only when leaving READY. Coming from refreshing, it
                    // just clears.
                    if (mState == STATE_READY) {
                        mArrowImageView.startAnimation(mRotateDownAnim);
                    }
                    if (mState == STATE_REFRESHING) {
                        mArrowImageView.clearAnimation();
                    }
                    mHintTextView.setText(R.string.libs_listview_header_hint_normal);
                    break;
                case STATE_READY:
                    if (mState != STATE_READY) {
                        mArrowImageView.clearAnimation();
                        mArrowImageView.startAnimation(mRotateUpAnim);
                        mHintTextView.setText(R.string.libs_listview_header_hint_ready);
                    }
                    break;
                case STATE_REFRESHING:
                    mHintTextView.setText(R.string.libs_listview_header_hint_loading);
                    break;
                default:
            }

            mState = state;
        }

        public void setVisiableHeight(int height) {
            // Negative heights clamp to 0. The new height takes effect at the next layout.
            if (height < 0)
                height = 0;
            LayoutParams lp = (LayoutParams) mContainer
                    .getLayoutParams();
            lp.height = height;
            mContainer.setLayoutParams(lp);
        }

        public int getVisiableHeight() {
            // Returns the laid-out height, which can lag behind a height set since the last
            // layout.
            return mContainer.getHeight();
        }

    }

    /**
     * Static footer whose content height controls show and hide. setState sets the hint and
     * progress bar, and visible tells onTouchEvent whether footer drags apply.
     */
    private static class CWListViewFooter extends LinearLayout {
        public final static int STATE_NORMAL = 0;
        public final static int STATE_READY = 1;
        public final static int STATE_LOADING = 2;
        public final static int STATE_FAIL = 3;
        // 从ready直接到normal
        public final static int STATE_READY_NORMAL = 4;

        private Context mContext;

        private View mContentView;
        private View mProgressBar;
        private TextView mHintView;
        /**
         * Set by show and cleared by hide. onTouchEvent reads it before applying footer drags.
         */
        private boolean visible;
        private int state;
        /**
         * Content height used by show. It defaults to the dimen resource, and 0 means wrap
         * content.
         */
        private int height;

        public CWListViewFooter(Context context) {
            super(context);
            initView(context);
        }

        public CWListViewFooter(Context context, AttributeSet attrs) {
            super(context, attrs);
            initView(context);
        }

        /**
         * NORMAL, or any unknown value, right after READY is stored as READY_NORMAL but shows the
         * normal text. Example: READY, then NORMAL stores 4; a further NORMAL stores 0.
         */
        public void setState(int state) {
            if (state == STATE_READY) {
                ready();
            } else if (state == STATE_LOADING) {
                loading();
            } else if (state == STATE_FAIL) {
                failure();
            } else {
                if (this.state == STATE_READY) {
                    state = STATE_READY_NORMAL;
                }
                normal();
            }
            this.state = state;
        }

        public int getState() {
            return this.state;
        }

        public void ready() {
            mHintView.setText(R.string.libs_listview_footer_hint_ready);
            mProgressBar.setVisibility(View.INVISIBLE);
        }

        public void normal() {
            mHintView.setText(R.string.libs_listview_footer_hint_normal);
            mProgressBar.setVisibility(View.INVISIBLE);
        }

        public void loading() {
            // Loading shows the header's loading text together with the progress bar.
            mHintView.setText(R.string.libs_listview_header_hint_loading);
            mProgressBar.setVisibility(View.VISIBLE);
        }

        public void failure() {
            mHintView.setText(R.string.libs_listview_footer_hint_fail);
            mProgressBar.setVisibility(View.INVISIBLE);
        }

        public void hide() {
            // The cast is to FrameLayout params because the content sits inside the inflated
            // FrameLayout.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mContentView
                    .getLayoutParams();
            lp.height = 0;
            mContentView.setLayoutParams(lp);
            visible = false;
        }

        public void show() {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mContentView
                    .getLayoutParams();
            // A stored height of 0 means wrap content.
            lp.height = this.height == 0 ? FrameLayout.LayoutParams.WRAP_CONTENT : this.height;
            mContentView.setLayoutParams(lp);
            visible = true;
        }

        public void setHeight(int height) {
            // Changing the height also shows the footer.
            this.height = height;
            show();
        }

        private void initView(Context context) {
            mContext = context;
            FrameLayout moreView = (FrameLayout) LayoutInflater.from(mContext)
                    .inflate(R.layout.libs_listview_footer, null);
            // The default content height comes from a dimension resource, converted to pixels and
            // truncated to int.
            this.height = (int) getContext().getResources().getDimension(R.dimen.libs_listview_def_footer_height);
            addView(moreView);
            // moreView's params are set after addView, making it fill the width and wrap its
            // height.
            moreView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT));
            mContentView = moreView.findViewById(R.id.libs_listview_footer_content);
            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) mContentView.getLayoutParams();
            p.height = this.height;
            mContentView.setLayoutParams(p);

            mProgressBar = moreView.findViewById(
                    R.id.libs_listview_footer_progressbar);
            mHintView = (TextView) moreView.findViewById(R.id.libs_listview_footer_hint_textview);
        }

    }


}
