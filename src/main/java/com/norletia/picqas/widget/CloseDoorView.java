/*
 * Animates two opaque panels that grow in from the left and right edges until they meet (closing)
 * or shrink back from the middle to the edges (opening). startCloseDoorAnimation sets the
 * direction and the starting panel width, onMeasure supplies the view size, and onDraw both paints
 * the current frame and advances the panel width by 200 px, redrawing itself about every 2 ms
 * until the width leaves the range 0 to width/2. Once closed, a line of text is drawn across the
 * centre; once opened, the view hides itself.
 */
package com.norletia.picqas.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.norletia.picqas.R;
import com.norletia.picqas.util.Debug;

/**
 * 关门动画的View
 *
 */
public class CloseDoorView extends View {

	private Paint blackPaint;
	private Paint textPaint;
	private Paint transPaint;
	private int width;
	private int height;
	/**
	 * Width in pixels of each panel; -1 before any animation, which draws empty rectangles and
	 * starts no redraw loop.
	 */
	private int left = -1;

	private boolean isCloseDoor = false;// 判断是关门还是开门

	private float textSize = 40;

	public CloseDoorView(Context context) {
		super(context);
		init(context);
	}

	public CloseDoorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CloseDoorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * 画笔初始化
	 * 
	 * @param context
	 */
	private void init(Context context) {
		blackPaint = new Paint();
		blackPaint.setColor(context.getResources().getColor(R.color.black_no_transparent));

		transPaint = new Paint();
		transPaint.setColor(context.getResources().getColor(android.R.color.transparent));

		textPaint = new Paint();
		textPaint.setColor(context.getResources().getColor(android.R.color.white));
		textPaint.setTextSize(textSize);

	}

	/**
	 * 设置动画是否需要关门开门
	 * 
	 * @param closeDoor
	 *            true表示需要关门， false表示需要开门
	 */
	public void startCloseDoorAnimation(final boolean closeDoor, final Handler mHandler) {
		this.isCloseDoor = closeDoor;
		if (isCloseDoor) {
			left = 0;
			Debug.e("closeDoor", "width:" + width + " height:" + height);
			invalidate();
		} else {
			// Opening starts from half the measured width, so it needs a size; until onMeasure has
			// run, the call retries every 5 ms through the handler, and without a handler it is
			// simply dropped.
			if (width != 0) {
				left = width / 2;
				Debug.e("openDoor", "width:" + width + " height:" + height);

				// A transparent background keeps only the two panels visible while they slide
				// open.
				setBackgroundResource(android.R.color.transparent);
				setVisibility(View.VISIBLE);
				invalidate();
			} else {
				if (null != mHandler) {
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							startCloseDoorAnimation(closeDoor, mHandler);
						}
					}, 5);
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The measured size is available as soon as super.onMeasure has run.
		width = getMeasuredWidth();
		height = getMeasuredHeight();
	}

	/**
	 * 画图
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Debug.e("Door", "left:" + left);
		canvas.drawRect(0, 0, left, height, blackPaint);
		canvas.drawRect(width - left, 0, width, height, blackPaint);
		canvas.drawRect(left, 0, width - left, height, transPaint);
		// Keeps redrawing while left is between 0 and width/2. Example, width 1080 closing: left
		// 0, 200, 400 keep looping; at 600 the panels overlap, the loop stops and the text is
		// drawn. Opening from 540: 340, 140, then -60 stops the loop and hides the view.
		if (left >= 0 && left <= width / 2) {
			this.postInvalidateDelayed(2);// 每过2毫秒重绘一次
		} else {
			if (width != 0 && height != 0 && left < 0 && !isCloseDoor) {
				setVisibility(View.GONE);
			}
		}
		if (left > width / 2 && isCloseDoor) {
			// drawPosText places each of the five characters at its own point, textSize apart and
			// centred on the view.
			canvas.drawPosText("图片已拍摄", new float[] { width / 2.0f - textSize * 2, height / 2.0f, width / 2.0f - textSize,
					height / 2.0f, width / 2.0f, height / 2.0f, width / 2.0f + textSize, height / 2.0f, width / 2.0f + textSize * 2,
					height / 2.0f }, textPaint);
		}
		// The step happens after drawing, so the next redraw uses the new width.
		if (isCloseDoor) {
			left += 200;
		} else {
			left -= 200;
		}
	}

}
