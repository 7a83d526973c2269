/*
 * Turns messages posted to it into updates of the audio play fragment. A state message switches
 * the controller icon between play and pause, and progress and duration messages are divided by
 * 1000 and passed to updateProgress and setDuration.
 */
package com.melravan;

import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public final class AudioPlayHandler extends Handler {
	final AudioPlayFragment fragment;
	
	public AudioPlayHandler(AudioPlayFragment _f) {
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
			
			// Integer division drops the remainder, so a current of 2999 becomes 2.
			fragment.updateProgress(current / 1000);
			break;
			
		case 1000:
			long duration = ((Bundle)msg.obj).getLong("duration");
			
			duration = duration / 1000;
			fragment.setDuration(duration);
			
			break;
			
		default:
			break;
		}
	}
}
