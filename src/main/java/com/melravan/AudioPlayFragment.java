/*
 * Builds its screen in code (elapsed time, total length, a play/pause image and a back label) and
 * drives one MediaPlayer over the file at Utils.getMp3FilePath(). Preparation runs asynchronously;
 * once it is done, the length is reported and playback begins if the fragment is resumed. While
 * playing, a task on the handler reports the position every 500 ms, and pausing, completion and
 * onPause stop that task. The prepared flag gates the controls, so taps before preparation, or
 * after a failed setDataSource, do nothing.
 */
package com.melravan;

import android.app.Activity;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melravan.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Plays the answer's audio, Utils.getMp3FilePath() (WhiteBoardActivity mode 3), with MediaPlayer.
 * The controller pauses and plays; after the end, playing starts again from the beginning.
 * "返回" leaves. The player's state, position and length reach the views through AudioPlayHandler
 * (996, 998, 1000).
 */
public class AudioPlayFragment extends Fragment {

	public ImageView controller;
	private TextView progressText;
	private TextView durationText;
	private final AudioPlayHandler handler = new AudioPlayHandler(this);
	private MediaPlayer player = null;
	/**
	 * Set only in onPrepared, so toggle and onPause check it first and never call start or pause
	 * on an unprepared player.
	 */
	private boolean prepared = false;
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");
	/**
	 * Re-posts itself only while the player is playing, so the loop ends by itself once playback
	 * stops. Positions are sent in milliseconds, as getCurrentPosition gives them.
	 */
	private final Runnable progressTask = new Runnable() {
		@Override
		public void run() {
			if (player != null && player.isPlaying()) {
				sendProgress(player.getCurrentPosition());
				handler.postDelayed(this, 500);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Formatting a Date built from elapsed milliseconds in GMT shows the elapsed time itself.
		// In a zone such as UTC+05:30, Date(0) would otherwise read 30:00.
		timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		root.setBackgroundColor(DrawingCanvas.BOARD_COLOR);

		progressText = new TextView(getActivity());
		progressText.setTextSize(32);
		progressText.setText(timeFormat.format(new Date(0)));
		root.addView(progressText);

		durationText = new TextView(getActivity());
		durationText.setTextSize(16);
		root.addView(durationText);

		controller = new ImageView(getActivity());
		controller.setImageResource(R.drawable.play);
		controller.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
		root.addView(controller);

		TextView back = new TextView(getActivity());
		back.setText("返回");
		back.setTextSize(18);
		back.setGravity(Gravity.CENTER);
		// 16 dp converted to pixels; at density 2 this gives 32.
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		back.setPadding(padding, padding, padding, padding);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity activity = getActivity();
				if (activity != null) {
					activity.finish();
				}
			}
		});
		root.addView(back);

		player = new MediaPlayer();
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				Bundle bundle = new Bundle();
				bundle.putLong("duration", mp.getDuration());
				// The duration in milliseconds goes to the handler as message 1000, with the
				// Bundle as its obj.
				Message.obtain(handler, 1000, bundle).sendToTarget();
				// If preparation ends while the fragment is not resumed, playback waits for a tap
				// on the controller.
				if (isResumed()) {
					start();
				}
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Stops the position loop and reports the full length, so the elapsed time ends at
				// the duration rather than at the last 500 ms sample.
				handler.removeCallbacks(progressTask);
				sendProgress(mp.getDuration());
				sendState(AudioTrack.PLAYSTATE_STOPPED);
			}
		});
		try {
			player.setDataSource(Utils.getMp3FilePath());
			player.prepareAsync();
		} catch (Exception e) {
			Toast.makeText(getActivity(), "音频文件无法播放", Toast.LENGTH_SHORT).show();
		}
		return root;
	}

	private void sendState(int state) {
		Bundle bundle = new Bundle();
		bundle.putInt("state", state);
		Message.obtain(handler, 996, bundle).sendToTarget();
	}

	private void sendProgress(long current) {
		Bundle bundle = new Bundle();
		bundle.putLong("current", current);
		Message.obtain(handler, 998, bundle).sendToTarget();
	}

	private void start() {
		player.start();
		sendState(AudioTrack.PLAYSTATE_PLAYING);
		// Removing before posting keeps a single position loop, even when start is called again
		// while a run is pending.
		handler.removeCallbacks(progressTask);
		handler.post(progressTask);
	}

	private void pause() {
		player.pause();
		handler.removeCallbacks(progressTask);
		sendState(AudioTrack.PLAYSTATE_PAUSED);
	}

	void toggle() {
		if (player == null || !prepared) {
			return;
		}
		if (player.isPlaying()) {
			pause();
		} else {
			start();
		}
	}

	public void updateProgress(long seconds) {
		progressText.setText(timeFormat.format(new Date(seconds * 1000)));
	}

	public void setDuration(long seconds) {
		durationText.setText(timeFormat.format(new Date(seconds * 1000)));
	}

	@Override
	public void onPause() {
		if (player != null && prepared && player.isPlaying()) {
			pause();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Drops the position task and any queued reports so none reach the views after the player
		// is released.
		handler.removeCallbacksAndMessages(null);
		if (player != null) {
			player.release();
			player = null;
		}
		super.onDestroy();
	}
}
