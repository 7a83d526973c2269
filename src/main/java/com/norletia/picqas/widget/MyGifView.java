/*
 * Plays a looping Movie by drawing the frame for the time elapsed since the first draw. It then
 * invalidates itself to schedule the next frame.
 */
package com.norletia.picqas.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class MyGifView extends View {
	
	/** gif信息对象 */
	private Movie movie;
	/** gif开始播放时间 */
	private long movieStart;
	
	public MyGifView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		long curTime = SystemClock.uptimeMillis();
		if (movieStart == 0) {
			movieStart = curTime;
		}
		if (movie != null) {
			int duration = movie.duration();
			// Example: with a 1000 ms movie and 2500 ms elapsed, the frame at 500 ms is shown.
			int relTime = (int) ((curTime - movieStart) % duration);
			// 动画z执行时间
			movie.setTime(relTime);
			// 画movie
			movie.draw(canvas, 0, 0);
			// 动画循环播放
			invalidate();
		}
		super.onDraw(canvas);
	}
}
