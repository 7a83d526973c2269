/*
 * Routes messages for the drawing screen to its fragment: screenshot and recording-time requests
 * go to the canvas, progress and duration bundles become a remaining-time display, and play states
 * toggle the pause overlay and control button.
 */
package com.melravan;

import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

public final class DrawHandler extends Handler {
	final DrawFragment fragment;
	
	public DrawHandler(DrawFragment _f) {
		fragment = _f;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		
		case 966:
			fragment.canvas.saveScreenShot();
			break;
		
		case 988: 	//录制时间
			fragment.canvas.setRecTime();
			break;
			
		case 998:
			final Bundle bundle2 = (Bundle)msg.obj;
			final long current = bundle2.getLong("current");
			final long duration = bundle2.getLong("duration");
			
			// For example, a duration of 60000 and a current of 15000 pass 45000 on, unscaled.
			long left = duration - current;
			
			fragment.showRemainingTime(left);
			break;
			
		// Before any progress arrives, the whole duration is shown as the time remaining.
		case 1000:
			final Bundle bundle = (Bundle)msg.obj;
			
			final long duration1 = bundle.getLong("duration");
			
			fragment.showRemainingTime(duration1);
			break;
			
		// Stopped and other states are ignored here.
		case 996:
			int state = ((Bundle)msg.obj).getInt("state");
			if (state == AudioTrack.PLAYSTATE_PAUSED) {
				fragment.pauseView.setVisibility(View.VISIBLE);
				fragment.controlButton.setVisibility(View.GONE);
			} else if (state == AudioTrack.PLAYSTATE_PLAYING) {
				fragment.pauseView.setVisibility(View.INVISIBLE);
				fragment.controlButton.setImageResource(R.drawable.control_press);
			}
			break;
			
		default:
			break;
		}
	}
}
