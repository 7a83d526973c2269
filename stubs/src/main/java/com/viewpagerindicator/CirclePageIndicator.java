/*
 * Stand-in for CirclePageIndicator of the customised ViewPagerIndicator fork
 * (com.viewpagerindicator; not served by Maven Central): draws one circle per page of its
 * ViewPager in a centred row, the current page larger (big radius) and filled with the fill
 * colour, the others with the page colour and an optional stroke. With a text size set, each
 * circle shows its 1-based page number.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint mPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;
    private float mRadius;
    private float mBigRadius;
    private float mPaddingBetween;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mRadius = 3 * density;
        mBigRadius = mRadius;
        mPaddingBetween = mRadius * 2;
        mPagePaint.setStyle(Paint.Style.FILL);
        mPagePaint.setColor(0xffcccccc);
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(0xff666666);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setColor(0xff999999);
        mStrokePaint.setStrokeWidth(0);
        mTextPaint.setColor(0xffffffff);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(0);
    }

    public void setViewPager(ViewPager viewPager) {
        if (mViewPager == viewPager) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        // Unlike the ViewPagerIndicator library's CirclePageIndicator, which throws
        // IllegalStateException for a pager without an adapter, this stub accepts such a pager and
        // then measures and draws no circles, because the page count reads 0.
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(this);
            mCurrentPage = viewPager.getCurrentItem();
        }
        requestLayout();
        invalidate();
    }

    /** The listener gets the page changes of the pager this indicator is bound to. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    public void setRadius(float radius) {
        mRadius = radius;
        requestLayout();
        invalidate();
    }

    /** Radius of the circle of the current page. */
    public void setBigRadius(float bigRadius) {
        mBigRadius = bigRadius;
        requestLayout();
        invalidate();
    }

    public void setPageColor(int color) {
        mPagePaint.setColor(color);
        invalidate();
    }

    public void setFillColor(int color) {
        mFillPaint.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color) {
        mStrokePaint.setColor(color);
        invalidate();
    }

    public void setStrokeWidth(float width) {
        mStrokePaint.setStrokeWidth(width);
        requestLayout();
        invalidate();
    }

    /** Space between the circles (between the slots of the largest circle). */
    public void setPaddingBetween(float paddingBetween) {
        mPaddingBetween = paddingBetween;
        requestLayout();
        invalidate();
    }

    /** Size in pixels of the page numbers drawn in the circles; 0 draws none. */
    public void setTextSize(int textSize) {
        mTextPaint.setTextSize(textSize);
        invalidate();
    }

    private int getPageCount() {
        PagerAdapter adapter = mViewPager != null ? mViewPager.getAdapter() : null;
        return adapter != null ? adapter.getCount() : 0;
    }

    private float maxRadius() {
        return Math.max(mRadius, mBigRadius) + mStrokePaint.getStrokeWidth() / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        float slot = 2 * maxRadius();
        int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight()
                + count * slot + Math.max(0, count - 1) * mPaddingBetween);
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + slot);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        float slot = 2 * maxRadius();
        float rowWidth = count * slot + (count - 1) * mPaddingBetween;
        float innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float left = getPaddingLeft() + (innerWidth - rowWidth) / 2;
        float cy = getPaddingTop() + innerHeight / 2;
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float textOffset = -(fm.ascent + fm.descent) / 2;
        for (int i = 0; i < count; i++) {
            float cx = left + i * (slot + mPaddingBetween) + slot / 2;
            boolean current = i == mCurrentPage;
            float r = current ? mBigRadius : mRadius;
            canvas.drawCircle(cx, cy, r, current ? mFillPaint : mPagePaint);
            if (mStrokePaint.getStrokeWidth() > 0) {
                canvas.drawCircle(cx, cy, r, mStrokePaint);
            }
            if (mTextPaint.getTextSize() > 0) {
                canvas.drawText(String.valueOf(i + 1), cx, cy + textOffset, mTextPaint);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The library's indicator slides its filled circle along with the scroll offset unless
        // snap is set; this stub only forwards the call, so the highlight jumps to a page only
        // when onPageSelected arrives.
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
