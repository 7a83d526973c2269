package com.melravan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melravan.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * The whiteboard of an answer (WhiteBoardActivity mode 0): the teacher draws over the question
 * image while the answer's recorded audio (Utils.getMp3FilePath()) plays, and every stroke is
 * stamped with the audio's position, so the drawing replays in step with the audio. controlButton
 * starts and pauses; while paused, pauseView covers everything and a tap on it goes on. When the
 * audio ends the board is saved (record and screenshot) and the screen closes with RESULT_OK. The
 * audio's state, position and length reach the views through DrawHandler.
 */
public class DrawFragment extends Fragment {

	DrawingCanvas canvas;
	ImageView redButton;
	ImageView blueButton;
	ImageView blackButton;
	ImageView eraserButton;
	View pauseView;
	ImageView controlButton;
	private TextView timeText;
	private final DrawHandler handler = new DrawHandler(this);
	private MediaPlayer player = null;
	private boolean prepared = false;
	private boolean finished = false;
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");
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
		timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		float density = getResources().getDisplayMetrics().density;
		int padding = (int) (8 * density);
		FrameLayout root = new FrameLayout(getActivity());

		LinearLayout board = new LinearLayout(getActivity());
		board.setOrientation(LinearLayout.VERTICAL);
		canvas = new DrawingCanvas(getActivity());
		board.addView(canvas, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

		LinearLayout toolBar = new LinearLayout(getActivity());
		toolBar.setOrientation(LinearLayout.HORIZONTAL);
		toolBar.setGravity(Gravity.CENTER_VERTICAL);
		toolBar.setBackgroundColor(0xFFFFFFFF);
		toolBar.setPadding(padding, padding, padding, padding);
		blackButton = toolButton(toolBar, R.drawable.black_press, padding);
		blueButton = toolButton(toolBar, R.drawable.blue_normal, padding);
		redButton = toolButton(toolBar, R.drawable.red_normal, padding);
		eraserButton = toolButton(toolBar, R.drawable.eraser_normal, padding);
		textButton(toolBar, "撤销", padding).setOnClickListener(new UndoClickListener(this));
		textButton(toolBar, "清空", padding).setOnClickListener(new ClearClickListener(this));
		toolBar.addView(new View(getActivity()), new LinearLayout.LayoutParams(0, 1, 1.0f));
		timeText = textButton(toolBar, "", padding);
		controlButton = toolButton(toolBar, R.drawable.play, padding);
		board.addView(toolBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(board, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		FrameLayout pause = new FrameLayout(getActivity());
		pause.setBackgroundColor(getResources().getColor(R.color.black30));
		ImageView resumeIcon = new ImageView(getActivity());
		resumeIcon.setImageResource(R.drawable.play);
		pause.addView(resumeIcon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		pause.setVisibility(View.GONE);
		pauseView = pause;
		root.addView(pause, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		blackButton.setOnClickListener(new DrawBlackClickListener(this));
		blueButton.setOnClickListener(new DrawBlueClickListener(this));
		redButton.setOnClickListener(new DrawRedClickListener(this));
		eraserButton.setOnClickListener(new DrawEraserClickListener(this));
		controlButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (player != null && player.isPlaying()) {
					pause();
				} else {
					start();
				}
			}
		});
		pauseView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				start();
			}
		});

		player = new MediaPlayer();
		canvas.setPlayer(player);
		canvas.addBitmap(Utils.getQimgFilePath());
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				Bundle bundle = new Bundle();
				bundle.putLong("duration", mp.getDuration());
				Message.obtain(handler, 1000, bundle).sendToTarget();
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				sendProgress(mp.getDuration());
				finishRecording();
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

	private ImageView toolButton(LinearLayout bar, int image, int padding) {
		ImageView button = new ImageView(getActivity());
		button.setImageResource(image);
		button.setPadding(padding, 0, padding, 0);
		bar.addView(button);
		return button;
	}

	private TextView textButton(LinearLayout bar, String text, int padding) {
		TextView button = new TextView(getActivity());
		button.setText(text);
		button.setTextSize(16);
		button.setPadding(padding, 0, padding, 0);
		bar.addView(button);
		return button;
	}

	private void sendState(int state) {
		Bundle bundle = new Bundle();
		bundle.putInt("state", state);
		Message.obtain(handler, 996, bundle).sendToTarget();
	}

	private void sendProgress(long current) {
		Bundle bundle = new Bundle();
		bundle.putLong("current", current);
		bundle.putLong("duration", player != null ? player.getDuration() : 0);
		Message.obtain(handler, 998, bundle).sendToTarget();
	}

	/**
	 * Plays (on) and records the strokes from the audio's position (988).
	 */
	void start() {
		if (!prepared || finished || player.isPlaying()) {
			return;
		}
		player.start();
		handler.sendEmptyMessage(988);
		// DrawHandler hides the button on pause and does not bring it back.
		controlButton.setVisibility(View.VISIBLE);
		sendState(AudioTrack.PLAYSTATE_PLAYING);
		handler.removeCallbacks(progressTask);
		handler.post(progressTask);
	}

	void pause() {
		if (!prepared || player == null || !player.isPlaying()) {
			return;
		}
		player.pause();
		handler.removeCallbacks(progressTask);
		// Queued behind a 988 that may still be waiting, so recording ends after it.
		handler.post(new Runnable() {
			@Override
			public void run() {
				canvas.stopRecTime();
			}
		});
		sendState(AudioTrack.PLAYSTATE_PAUSED);
	}

	/**
	 * Ends the drawing: screenshot (966), then the record with the audio's length, then the
	 * screen closes with RESULT_OK (RESULT_CANCELED when the record could not be written).
	 */
	void finishRecording() {
		if (finished) {
			return;
		}
		finished = true;
		handler.removeCallbacks(progressTask);
		if (player.isPlaying()) {
			player.pause();
		}
		final int duration = prepared ? player.getDuration() : 0;
		handler.post(new Runnable() {
			@Override
			public void run() {
				canvas.stopRecTime();
			}
		});
		handler.sendEmptyMessage(966);
		handler.post(new Runnable() {
			@Override
			public void run() {
				boolean saved = canvas.save(duration);
				Activity activity = getActivity();
				if (activity != null) {
					activity.setResult(saved ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
					activity.finish();
				}
			}
		});
	}

	/**
	 * Leaves without a board: nothing is kept.
	 */
	void discard() {
		finished = true;
		handler.removeCallbacksAndMessages(null);
		if (player != null) {
			player.release();
			player = null;
		}
		Activity activity = getActivity();
		if (activity != null) {
			Utils.deleteLocalWBFile(activity);
			activity.setResult(Activity.RESULT_CANCELED);
			activity.finish();
		}
	}

	/**
	 * Milliseconds of audio left, as mm:ss.
	 */
	public void showRemainingTime(long left) {
		if (timeText != null) {
			timeText.setText(timeFormat.format(new Date(Math.max(0, left))));
		}
	}

	public void clear() {
		canvas.clear();
	}

	public void undo() {
		canvas.undo();
	}

	public final DrawingCanvas getCanvas() {
		return canvas;
	}

	/**
	 * Pauses and asks whether the board is done (saved as it stands), given up, or goes on.
	 */
	public void onBackKeyDown() {
		if (finished) {
			return;
		}
		pause();
		new AlertDialog.Builder(getActivity())
				.setTitle("提示")
				.setMessage("确定录制完毕?")
				.setPositiveButton("完成", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finishRecording();
					}
				})
				.setNegativeButton("放弃", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						discard();
					}
				})
				.setNeutralButton("继续", null)
				.show();
	}

	@Override
	public void onPause() {
		// The strokes must stay in step with the audio, so leaving the screen pauses both.
		pause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		if (player != null) {
			player.release();
			player = null;
		}
		if (canvas != null) {
			canvas.reset();
		}
		super.onDestroy();
	}
}
