/*
 * Draws an image bitmap itself in onDraw, scaled to the view width and fitted into a band whose
 * height stays between width/6 and width*2/3, over a translucent background. When there is no
 * image, it draws a grey placeholder a third of the width high. showHeight is shared:
 * setImageBitmap and showEmptyImage set it early so getShowHeight is usable before the first draw,
 * initBitmap recomputes it on each draw, and onTouchEvent uses it to consume touches outside the
 * band.
 */
package com.norletia.picqas.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.norletia.picqas.R;
import com.norletia.picqas.util.Debug;
import com.norletia.util.AppUtils;

public class ZnImageView extends ImageView {
    private Matrix matrix = new Matrix();
    private int width;
    /**
     * Height in pixels of the drawn band; it is 0 until a bitmap or the placeholder is set.
     */
    private int showHeight = 0;
    private Context mContext;
    private boolean mIsEmptyImageShow = false;
    private Paint mBackgroundPaint;
    private Paint mEmptyPaint;

    /**
     * Kept here instead of being passed to ImageView, so only initBitmap draws it.
     */
    private Bitmap sourceBitmap;

    public ZnImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        mBackgroundPaint = new Paint();
        // Fills the band behind the bitmap, so it shows in the side or top margins left when the
        // image is scaled.
        mBackgroundPaint.setColor(mContext.getResources().getColor(R.color.black_30_transparent));

        mEmptyPaint = new Paint();
        mEmptyPaint.setColor(mContext.getResources().getColor(R.color.gray_bg_color3));
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        // A null or recycled bitmap leaves the previous showHeight as it was.
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            int sourceBmpWidth = sourceBitmap.getWidth();
            int sourceBmpHeight = sourceBitmap.getHeight();
            width = getWidth();
            if (width == 0) {// 尚未布局时getWidth返回0
                width = AppUtils.getScreenSize(mContext, true);
            }
            // Uses the same three cases as initBitmap so that getShowHeight matches the height
            // drawn later.
            if (sourceBmpHeight < sourceBmpWidth / 6) {
                showHeight = width / 6;
            } else if (sourceBmpHeight > sourceBmpWidth * 2 / 3) {
                showHeight = width * 2 / 3;
            } else {
                showHeight = (int) (width / (sourceBmpWidth * 1.0f) * sourceBmpHeight);
            }
        }
        invalidate();
    }

    public void showEmptyImage() {//没有图片时显示一个占位的view
        mIsEmptyImageShow = true;
        width = getWidth();
        if (width == 0) {// 尚未布局时getWidth返回0
            width = AppUtils.getScreenSize(mContext, true);
        }
        // The placeholder is a third of the width high, e.g. 360 for a width of 1080.
        showHeight = width / 3;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        initBitmap(canvas);
    }

    public int getShowHeight() {
        return showHeight;
    }

    private void initBitmap(Canvas canvas) {
        // Recomputed on every draw because the width may change once the view has been laid out.
        width = getWidth();
        if (width == 0) {// 尚未布局时getWidth返回0
            width = AppUtils.getScreenSize(mContext, true);
        }
        if (sourceBitmap != null) {
            // A real bitmap overrides the placeholder flag.
            mIsEmptyImageShow = false;
            matrix.reset();
            int sourceBmpWidth = sourceBitmap.getWidth();
            int sourceBmpHeight = sourceBitmap.getHeight();
            float proportion;
            // 高度太小时的情况
            if (sourceBmpHeight < sourceBmpWidth / 6) {
                showHeight = width / 6;

                proportion = width / (sourceBmpWidth * 1.0f);// 缩放比例
                matrix.postScale(proportion, proportion);
                float tempHeight = sourceBmpHeight * proportion;
                float translateHeight = (showHeight - tempHeight) / 2;
                matrix.postTranslate(0, translateHeight);
            }
            // 高度太大时的情况
            else if (sourceBmpHeight > sourceBmpWidth * 2 / 3) {
                showHeight = width * 2 / 3;

                proportion = 2 * width / (sourceBmpHeight * 3.0f);// 缩放比例
                matrix.postScale(proportion, proportion);
                float tempWidth = sourceBmpWidth * proportion;
                float translateWidth = (width - tempWidth) / 2;
                matrix.postTranslate(translateWidth, 0);
            }
            // 图片比例正常的情况
            else {
                proportion = width / (sourceBmpWidth * 1.0f);// 缩放比例
                matrix.postScale(proportion, proportion);
                showHeight = (int) (proportion * sourceBmpHeight);
            }
            canvas.drawRect(0, 0, width, showHeight, mBackgroundPaint);
            canvas.drawBitmap(sourceBitmap, matrix, null);
        } else {
            // The placeholder is drawn only after showEmptyImage; otherwise nothing of the image
            // is drawn.
            if (mIsEmptyImageShow) {
                showHeight = width / 3;
                canvas.drawRect(0, 0, width, showHeight, mEmptyPaint);
                Debug.e("ZnImageView", "sourceBitmap is null");
            } else {
                Debug.e("ZnImageView", "sourceBitmap is null");
            }
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Touches on the placeholder are always consumed and never reach ImageView.
        if (mIsEmptyImageShow) {// 对占位图不响应滑动事件
            return true;
        }

        // Adding getScrollY gives the touch's position in content coordinates; below the band the
        // event is consumed and not passed on.
        if (event.getY() + getScrollY() > showHeight) {// 超出有效图片高度后不再响应滑动事件
            return true;
        }

        return super.onTouchEvent(event);
    }
}
