/*
 * Draws a rule-of-thirds grid over its own area in the grid_line colour. It has two horizontal and
 * two vertical lines at one and two thirds of the current width and height.
 */
package com.norletia.picqas.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.norletia.picqas.R;

public class MaskView extends View {
	
	private int screenWidth = 0;
	// 屏幕高度
	private int screenHeight = 0;
	// 画笔
	private Paint mPaint;
	
	public MaskView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		screenWidth = getWidth();
		screenHeight = getHeight();
		
		mPaint.setColor(getResources().getColor(R.color.grid_line));
		// 画横线
		for (int i = 1; i < 3; ++i) {
			// Example: a height of 900 gives lines at y 300 and 600; integer division drops any
			// remainder.
			canvas.drawLine(0, screenHeight * i / 3, screenWidth, screenHeight * i / 3, mPaint);
		}
		// 画竖线
		for (int i = 1; i < 3; ++i) {
			canvas.drawLine(screenWidth * i / 3, 0, screenWidth * i / 3, screenHeight, mPaint);
		}
	}
}
