/*
 * Applies the reading service's messages to PlayerFragment. Touch messages are scaled and replayed
 * as MotionEvents on the canvas, and state messages switch the mask, loading bar and buttons.
 * Progress messages move the seek bar and time label and fade the controls after a while. The
 * duration message sets the scale, time range and image position. watchForDuration sets scale,
 * which every later touch replay multiplies by.
 */
package com.melravan;

import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.melravan.service.WBReadingFileService;
import com.melravan.utils.BitmapUtil;
import com.melravan.utils.Utils;

import java.util.Date;

public final class PlayerHandler extends Handler {
	final PlayerFragment fragment;
	
	public PlayerHandler(PlayerFragment _f) {
		fragment = _f;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case WBReadingFileService.MSG_TOUCH:
			Bundle b = (Bundle)msg.obj;
			
			float x = b.getFloat("x");
			float y = b.getFloat("y");
			int action = b.getInt("action");
			int color = b.getInt("color");
			float width = b.getFloat("width");
			
			// The paint is set before the event is sent, so the replayed point uses the recorded
			// color and width. The width goes from dip to pixels and then times scale.
			fragment.canvas.setCurrentPaint(color, BitmapUtil.dip2px(fragment.getActivity(), width) * fragment.scale);
			
			x = BitmapUtil.dip2px(fragment.getActivity(), x) * fragment.scale;
			y = BitmapUtil.dip2px(fragment.getActivity(), y) * fragment.scale;
			// Down time and event time are both now, with a fixed pressure and size of 0.2, since
			// only the action and position matter to the canvas.
			final long downTime = SystemClock.uptimeMillis();
			final MotionEvent event = MotionEvent.obtain(downTime, downTime, action, x, y, 0.2f, 0.2f, 0, 1.0f, 1.0f, 0, 1);
			if (event != null) {
				fragment.canvas.onTouchEvent(event);
			}
			break;
			
		case WBReadingFileService.MSG_STATE:
			
			final Bundle bundle = (Bundle)msg.obj;
			
			// Paused and stopped share the visual changes: dimmed mask, pause button and play
			// icon, and the controls shown at once, without fading.
			switch (bundle.getInt("state")) {
			case AudioTrack.PLAYSTATE_PAUSED:
			case AudioTrack.PLAYSTATE_STOPPED:
				fragment.loadingBar.setVisibility(View.GONE);
				fragment.maskLayout.setBackgroundResource(R.color.black30);
				fragment.pauseButton.setVisibility(View.VISIBLE);
				fragment.controller.setImageResource(R.drawable.play);
				fragment.fadeAnimation.cancel();
				fragment.topLayout.setVisibility(View.VISIBLE);
				fragment.playerLayout.setVisibility(View.VISIBLE);
				// Only a pause also resets the canvas and both positions to zero, so the next play
				// redraws from the start.
				if (bundle.getInt("state") == AudioTrack.PLAYSTATE_PAUSED) {
					fragment.canvas.reset();
					fragment.position = fragment.lastPosition = 0;
				}
				break;
			
			case AudioTrack.PLAYSTATE_PLAYING:
				fragment.loadingBar.setVisibility(View.GONE);
				fragment.maskLayout.setBackgroundResource(android.R.color.transparent);
				fragment.pauseButton.setVisibility(View.GONE);
			
				fragment.controller.setImageResource(R.drawable.pause);
				
				break;
				
			// Shows the spinner and hides the pause button, then falls into default, which does
			// nothing.
			case WBReadingFileService.STATE_LOADING:
				fragment.loadingBar.setVisibility(View.VISIBLE);
				fragment.pauseButton.setVisibility(View.GONE);
			default:
				break;
			}
			
			break;
			
		case WBReadingFileService.MSG_PROGRESS:
			final Bundle bundle2 = (Bundle)msg.obj;
			long duration = bundle2.getLong("duration");
			final long current = bundle2.getLong("current");
				
			// A current past the duration marks playback finished and clamps the display to the
			// duration. A current equal to it takes the normal branch, with the same result.
			if (current > duration) {
				fragment.finished = true;
				
				duration = duration / 1000;
				fragment.progressBar.setProgress((int)duration);
				// The seconds are turned back into milliseconds for the formatter, e.g. 75 seconds
				// shows 01:15.
				fragment.leftTime.setText(fragment.timeFormat.format(new Date(duration * 1000)));
				fragment.position = duration;
				// For example, with lastPosition 10 the fade starts at position 14; lastPosition
				// advances even when the controls are already hidden.
				if (fragment.position - fragment.lastPosition > 3L) {
					if (fragment.topLayout.getVisibility() == View.VISIBLE) {
						fragment.topLayout.startAnimation(fragment.fadeAnimation);
						fragment.playerLayout.startAnimation(fragment.fadeAnimation);
					}
					fragment.lastPosition = fragment.position;
				}
			} else {
				final long progress = current / 1000;
				fragment.progressBar.setProgress((int)progress);
				fragment.leftTime.setText(fragment.timeFormat.format(new Date(progress * 1000)));
				fragment.position = progress;
				if (fragment.position - fragment.lastPosition > 3L) {
					if (fragment.topLayout.getVisibility() == View.VISIBLE) {
						fragment.topLayout.startAnimation(fragment.fadeAnimation);
						fragment.playerLayout.startAnimation(fragment.fadeAnimation);
					}
					fragment.lastPosition = fragment.position;
				}
			}
			break;
			
		case WBReadingFileService.MSG_DURATION:
			watchForDuration((Bundle)msg.obj);
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Watching for duration and prepare to play
	 */
	private void watchForDuration(Bundle bundle) {
		final long duration = bundle.getLong("duration");
		final float fileWidth = bundle.getFloat("fileWidth");
		final float qimgX = bundle.getFloat("x");
		final float qimgY = bundle.getFloat("y");
		
		// A width below 1, such as 0.5, truncates to 0 and keeps scale 1, so the division never
		// runs on zero.
		if ((int)fileWidth != 0) {
			// For example, a canvas 540 dip wide and a file width of 360 give a scale of 1.5.
			fragment.scale = BitmapUtil.px2dip(fragment.getActivity(), fragment.canvas.getWidth()) / fileWidth;
		} else {
			fragment.scale = 1.0f;
		}
		
		fragment.duration = duration / 1000;
		// Durations under 1000 become 0, and then the bar maximum and right label are left
		// unchanged.
		if (fragment.duration > 0L) {
			fragment.progressBar.setMax((int)fragment.duration);
			fragment.rightTime.setText(fragment.timeFormat.format(new Date(fragment.duration * 1000)));
		}
		// The image position is converted and scaled like touch points, and set before the image
		// at the qimg path is added.
		fragment.canvas.setQimgXY(BitmapUtil.dip2px(fragment.getActivity(), qimgX) * fragment.scale,
				BitmapUtil.dip2px(fragment.getActivity(), qimgY) * fragment.scale,
				fragment.scale);
		fragment.canvas.addBitmap(Utils.getQimgFilePath());
	}
}
