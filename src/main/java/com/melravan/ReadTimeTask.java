package com.melravan;

import android.widget.Toast;

/**
 * Counts the whiteboard's remaining seconds (WhiteBoardActivity.elapsedSeconds, from the
 * "uploadtime" extra) down once a second, and warns once two minutes are left. WhiteBoardActivity
 * only schedules it with more than 120 s to go.
 */
final class ReadTimeTask extends java.util.TimerTask {
	final WhiteBoardActivity activity;

	ReadTimeTask(WhiteBoardActivity _activity) {
		activity = _activity;
	}

	@Override
	public final void run() {
		activity.elapsedSeconds--;
		if (activity.elapsedSeconds <= 120) {
			cancel();
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!activity.isFinishing()) {
						Toast.makeText(activity, "还剩2分钟，请尽快完成录制", Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}
}
