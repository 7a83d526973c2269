package com.melravan;

import android.view.View;

import com.melravan.service.WBReadingFileService;

/**
 * The play / pause controls of the player. Playing again after the end wipes the board first,
 * since the replay starts from 0 and the end leaves the last drawing standing.
 */
final class PlayControlListener implements View.OnClickListener {
	final PlayerFragment fragment;

	PlayControlListener(PlayerFragment _f) {
		fragment = _f;
	}

	@Override
	public final void onClick(View v) {
		WBReadingFileService service = WBReadingFileService.getInstance();
		if (service == null) {
			return;
		}
		if (service.isPlaying()) {
			service.pause();
		} else {
			if (service.isFinished() && fragment.canvas != null) {
				fragment.canvas.reset();
			}
			service.play();
		}
	}
}
