/*
 * Lets a grid view grow to its full content height inside a scrolling parent.
 */
package com.norletia.picqas.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Description: 用来解决嵌套在ScrollView中的Gridview多列无法正常显示的问题
 * 主要原因是：由于Gridview中设置了上下滑动的滚动条，而ScrollView也设置了滚动条，所以二者相互抵触，不知道以谁的为准，最终导致不能显示。
 * 增加自定义NestGridView类，重写onMeasure()方法
 */

public class NestGridView extends GridView {

	public NestGridView(Context context) {
		super(context);
	}

	public NestGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NestGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Integer.MAX_VALUE shifted right by one is the largest size that fits in a measure spec's
		// size bits. Measuring with AT_MOST at that size lets the grid take as much height as all
		// its rows need.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 1, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);

	}

}
