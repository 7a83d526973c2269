/*
 * Intercepts touch dispatch so vertical drags move a picture area between two ends, a container
 * scroll of 0 (open) and -mIvHeight (closed), instead of the children. Moves that qualify scroll
 * the activity's picture view and optionally the container and are consumed; all others, and every
 * down and up event, reach the children as usual. On release between the ends, an animation snaps
 * the container to the end matching the last drag direction. setValue must run before touches
 * arrive, since move and up handling read the activity and container it stores, unless the source
 * value is 3, which turns all of this off.
 */
package com.norletia.picqas.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;

import com.norletia.picqas.QuestionDetailActivity;
import com.norletia.picqas.fragment.AnswerFragment;

public class DispatchTouchQdRl extends RelativeLayout{

    QuestionDetailActivity mActivity;
    RelativeLayout mBelowPicRl;

    /**
     * x and y hold the previous raw position, firstX and firstY the down position, and dx and dy
     * the step since the previous event; sumdy is the vertical travel in the current direction.
     */
    int mFrom;
    int x = 0;
    int y = 0;

    int dx = 0;
    int dy = 0;

    int firstX = 0;
    int firstY = 0;

    int sumdy = 0;

    public DispatchTouchQdRl(Context context) {
        super(context);
    }

    public DispatchTouchQdRl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DispatchTouchQdRl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setValue(QuestionDetailActivity activity, int from, RelativeLayout belowPicRl) {

        this.mActivity = activity;
        this.mFrom = from;
        this.mBelowPicRl = belowPicRl;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Source value 3 bypasses all picture scrolling and leaves dispatch to RelativeLayout.
        if (mFrom == 3) {

            return super.dispatchTouchEvent(ev);
        }

        final View viewForScroll = mBelowPicRl;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:

                x = (int) ev.getRawX();
                y = (int) ev.getRawY();

                firstX = (int) ev.getRawX();
                firstY = (int) ev.getRawY();

                break;
            case MotionEvent.ACTION_MOVE:

                // Previous minus current, so a finger moving up gives a positive dy.
                dx = x - (int) ev.getRawX();
                dy = y - (int) ev.getRawY();

                sumdy += dy;

                // A direction change restarts the running total: sumdy 30 and dy -5 give 25, whose
                // sign differs from dy, so sumdy becomes -5.
                if (sumdy * dy < 0) {

                    sumdy = dy;
                }

                x = (int) ev.getRawX();
                y = (int) ev.getRawY();


                // Moves within the top band of status bar plus custom view height go to the
                // children; x and y are already updated.
                if (y <= mActivity.statusBarHeight + mActivity.mCustomView.getHeight()) {

                    //根据区域进行滑动 处理
                    return super.dispatchTouchEvent(ev);
                }

                // Movement under 3 px from the down point on both axes is treated as part of a
                // tap.
                if (Math.abs(firstX - x) < 3 && Math.abs(firstY - y) < 3) {

                    //一定小位移的移动判断为点击
                    return super.dispatchTouchEvent(ev);
                }

                final int scrollY = viewForScroll.getScrollY();

                // Returning true consumes the move, so neither the picture nor the children react
                // during a popup.
                if (mActivity.mIsPopup) {

                    // 弹窗期间禁止此动作
                    return true;
                }

                //左右翻页时，图片不跟随
                if (Math.abs(dx) > Math.abs(dy)) {


                    // A horizontal move passes through only when the picture rests at an end; part
                    // way, it still drives the vertical scroll below.
                    if (scrollY <= -mActivity.mIvHeight || scrollY >= 0) {

                        //向子View传递此事件
                        return super.dispatchTouchEvent(ev);
                    }


                } else {

                    // Vertical moves continue here only while the activity's mOffset is below
                    // 0.01.
                    if (!(mActivity.mOffset < 0.01f)) {

                        //向子View传递此事件
                        return super.dispatchTouchEvent(ev);
                    }
                }

                if (mActivity.mQuestionsLl != null) {

                    // The current fragment is fetched from the adapter on demand; if its web view
                    // is scrolled off the top, the move goes to the children.
                    if (mActivity.mCurrentFragment == null && mActivity.mAdapter != null) {

                        mActivity.mCurrentFragment = (AnswerFragment) mActivity.mAdapter.getItem(mActivity.mCurrentIndex);


                    }

                    if (mActivity.mCurrentFragment != null) {


                        int yValue = mActivity.mCurrentFragment.getWebViewScrollY();

                        if (yValue != 0) {

                            //向子View传递此事件
                            return super.dispatchTouchEvent(ev);
                        }
                    }
                }


                // Scrolls when strictly between the ends, when at the closed end dragging up, or
                // when at the open end dragging down.
                if ( (scrollY > -mActivity.mIvHeight && scrollY < 0) ||
                        (scrollY <= -mActivity.mIvHeight && dy > 0) ||
                        (scrollY >= 0 && dy < 0 )) {

                    // Clamps dy so the container stays within -mIvHeight to 0: with scrollY -50
                    // and dy 80 the sum 30 is past 0, so dy becomes 50 and lands exactly at 0.
                    int property = dy + scrollY;

                    if (dy > 0) {

                        if (property > 0) {

                            dy = 0 - viewForScroll.getScrollY();
                        }

                    } else if (dy < 0) {

                        if (property < -mActivity.mIvHeight) {

                            dy = -mActivity.mIvHeight - viewForScroll.getScrollY();
                        }
                    }


                    // The picture always moves by the clamped dy; the container only moves when
                    // mIsPicScrollWithWebview is set.
                    if (mActivity.mQuestionPicIv != null) {

                        mActivity.mQuestionPicIv.scrollBy(0, dy);
                    }



                    if (mActivity.mIsPicScrollWithWebview) {

                        viewForScroll.scrollBy(0, dy);
                    }

                } else {

                    //向子View传递此事件
                    return super.dispatchTouchEvent(ev);
                }


                // A handled move is consumed and never reaches the children.
                return true;

            case MotionEvent.ACTION_UP:

                dx = x - (int) ev.getRawX();
                dy = y - (int) ev.getRawY();

                x = (int) ev.getRawX();
                y = (int) ev.getRawY();


                final int scrollYUp = viewForScroll.getScrollY();

                // Snaps only when released between the ends: the target is 0 if the last drag went
                // up (sumdy > 0), else -mIvHeight. With mIvHeight 600 and scrollYUp -200, the
                // animated value ends at 200 or -400, so scrollTo reaches 0 or -600.
                if ((scrollYUp > -mActivity.mIvHeight && scrollYUp < 0)) {

                    final ValueAnimator animator = ValueAnimator.ofInt( sumdy > 0 ?
                            -scrollYUp : -mActivity.mIvHeight - scrollYUp);

                    animator.setInterpolator(new AccelerateInterpolator());

                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {

                            int y = (Integer) animation.getAnimatedValue();

                            viewForScroll.scrollTo(0, y + scrollYUp);

                            if (mActivity.mIsPicScrollWithWebview) {

                                if (mActivity.mQuestionPicIv != null) {

                                    // The picture stays mIvHeight ahead of the container, at
                                    // mIvHeight when the container is at 0 and at 0 when it is at
                                    // -mIvHeight.
                                    mActivity.mQuestionPicIv.scrollTo(0, y + scrollYUp + mActivity.mIvHeight);
                                }
                            }
                        }

                    });

                    animator.setDuration(100);
                    animator.start();
                }

                break;

            default:
                break;
        }

        // Down, up and other events still reach the children after the bookkeeping above.
        return super.dispatchTouchEvent(ev);
    }



}
