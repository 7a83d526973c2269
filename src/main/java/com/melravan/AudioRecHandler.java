/*
 * Turns messages posted to it into updates of the audio record fragment. A state message switches
 * the controller icon between play and pause, and progress and duration messages are divided by
 * 1000 and handed to updateProgress and setDuration.
 */
package com.melravan;

import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public final class AudioRecHandler extends Handler {
	final AudioRecFragment fragment;
	
	public AudioRecHandler(AudioRecFragment _f) {
		fragment = _f;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 996:
			final Bundle bundle = (Bundle)msg.obj;
			
			// Any state other than paused, stopped or playing leaves the icon unchanged.
			switch (bundle.getInt("state")) {
			case AudioTrack.PLAYSTATE_PAUSED:
			case AudioTrack.PLAYSTATE_STOPPED:
				fragment.controller.setImageResource(R.drawable.play);
				break;
			
			case AudioTrack.PLAYSTATE_PLAYING:
				fragment.controller.setImageResource(R.drawable.pause);
				break;
			}
			
			break;
			
		case 998:
			final Bundle bundle2 = (Bundle)msg.obj;
			long current = bundle2.getLong("current");
			
			fragment.updateProgress(current / 1000);
			break;
			
		case 1000:
			long duration = ((Bundle)msg.obj).getLong("duration");
			
			// Truncating division, so a duration of 61500 becomes 61.
			duration = duration / 1000;
			fragment.setDuration(duration);
			
			break;
			
		default:
			break;
		}
	}
}
