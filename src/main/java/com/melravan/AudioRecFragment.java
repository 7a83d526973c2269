/*
 * Builds its screen in code (elapsed time, length, a record/pause image and a done label) and
 * records the microphone through the nested WavRecorder into the file at Utils.getMp3FilePath().
 * The first tap creates and starts the recorder, later taps pause or resume it, and once it is
 * stopped, taps do nothing. While recording, a task on the handler reports the recorded time every
 * 500 ms; pausing, finishing and onPause cancel it. finishRecording stops the recorder, which
 * rewrites the WAV header with the final sizes, then sends the last reports and finishes the
 * activity with a result.
 */
package com.melravan;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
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
import com.norletia.util.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Records the audio of an answer (WhiteBoardActivity mode 2) to Utils.getMp3FilePath(), as a
 * 16 kHz mono 16-bit WAV, which MediaPlayer plays whatever the file is called. The controller
 * starts, pauses and resumes; "完成" ends the recording. The state, the time recorded and, at the
 * end, the length go through AudioRecHandler like a player's reports (996, 998, 1000).
 */
public class AudioRecFragment extends Fragment {

	public ImageView controller;
	private TextView progressText;
	private TextView durationText;
	private final AudioRecHandler handler = new AudioRecHandler(this);
	private WavRecorder recorder = null;
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");
	/**
	 * Re-posts itself only while the recorder's thread is running. The times it sends are
	 * milliseconds derived from the bytes written.
	 */
	private final Runnable progressTask = new Runnable() {
		@Override
		public void run() {
			if (recorder != null && recorder.isRecording()) {
				sendProgress();
				handler.postDelayed(this, 500);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// GMT keeps the mm:ss text equal to the elapsed time instead of shifting it by the local
		// zone offset.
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

		TextView done = new TextView(getActivity());
		done.setText("完成");
		done.setTextSize(18);
		done.setGravity(Gravity.CENTER);
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		done.setPadding(padding, padding, padding, padding);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishRecording();
			}
		});
		root.addView(done);
		return root;
	}

	/**
	 * Wraps one long in a Bundle and sends it as the message's obj, under the given what code.
	 */
	private void send(int what, String key, long value) {
		Bundle bundle = new Bundle();
		bundle.putLong(key, value);
		Message.obtain(handler, what, bundle).sendToTarget();
	}

	private void sendState(int state) {
		Bundle bundle = new Bundle();
		bundle.putInt("state", state);
		Message.obtain(handler, 996, bundle).sendToTarget();
	}

	private void sendProgress() {
		send(998, "current", recorder.getTime());
	}

	/**
	 * Starts recording the first time, then pauses and resumes.
	 */
	void toggle() {
		if (recorder == null) {
			// Parent folders are created first so RandomAccessFile can create the file.
			File file = new File(Utils.getMp3FilePath());
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			// The field is set only after start succeeds. A failed start leaves recorder null, so
			// the next tap tries again from scratch.
			WavRecorder started = new WavRecorder(file);
			if (!started.start()) {
				Toast.makeText(getActivity(), R.string.illegal_state_toast, Toast.LENGTH_SHORT).show();
				return;
			}
			recorder = started;
			resumed();
		} else if (recorder.isRecording()) {
			pauseRecording();
		} else if (!recorder.isStopped()) {
			if (recorder.resume()) {
				resumed();
			} else {
				Toast.makeText(getActivity(), R.string.illegal_state_toast, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void resumed() {
		sendState(AudioTrack.PLAYSTATE_PLAYING);
		// Removing before posting keeps a single progress loop.
		handler.removeCallbacks(progressTask);
		handler.post(progressTask);
	}

	private void pauseRecording() {
		recorder.pause();
		handler.removeCallbacks(progressTask);
		// One last report after the thread has joined shows the exact time recorded before the
		// pause.
		sendProgress();
		sendState(AudioTrack.PLAYSTATE_PAUSED);
	}

	/**
	 * Closes the file; RESULT_OK when something was recorded.
	 */
	void finishRecording() {
		boolean recorded = false;
		// A recorder that was never created or is already stopped sends nothing and leaves
		// recorded false, which gives RESULT_CANCELED.
		if (recorder != null && !recorder.isStopped()) {
			handler.removeCallbacks(progressTask);
			recorder.stop();
			sendProgress();
			send(1000, "duration", recorder.getTime());
			sendState(AudioTrack.PLAYSTATE_STOPPED);
			// getTime truncates, so fewer than 32 bytes of samples count as 0 ms and also give
			// RESULT_CANCELED.
			recorded = recorder.getTime() > 0;
		}
		Activity activity = getActivity();
		if (activity != null) {
			activity.setResult(recorded ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
			activity.finish();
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
		// Leaving the screen pauses the recording rather than recording the room.
		if (recorder != null && recorder.isRecording()) {
			pauseRecording();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		// Stopping here still releases AudioRecord and writes the header sizes when the screen
		// goes away without 完成.
		if (recorder != null && !recorder.isStopped()) {
			recorder.stop();
		}
		super.onDestroy();
	}

	/**
	 * Writes what AudioRecord hears into a WAV file on its own thread; pausing stops reading, so
	 * the file holds only the recorded stretches. The header's sizes are filled in on stop.
	 */
	private static final class WavRecorder implements Runnable {
		/**
		 * Samples per second; with 16-bit mono this is 32000 bytes per second.
		 */
		static final int RATE = 16000;

		private final File file;
		private RandomAccessFile out;
		private AudioRecord record;
		private Thread thread;
		/**
		 * Set by the UI thread and read by the reading thread, which also clears it on a read or
		 * write error, hence volatile.
		 */
		private volatile boolean running = false;
		private boolean stopped = false;
		/**
		 * Grows only on the reading thread. The UI thread reads it for progress and, after the
		 * join, for the header.
		 */
		private volatile long dataBytes = 0;

		WavRecorder(File file) {
			this.file = file;
		}

		boolean start() {
			// A result of zero or less is an error code, and then 16000 bytes are used. The buffer
			// is never below RATE / 5 = 3200 bytes, which is 100 ms of sound.
			int size = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			if (size <= 0) {
				size = RATE;
			}
			try {
				record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT, Math.max(size, RATE / 5));
			} catch (RuntimeException e) {
				return false;
			}
			// The constructor can return an unusable recorder instead of throwing, so the state is
			// checked before use.
			if (record.getState() != AudioRecord.STATE_INITIALIZED) {
				record.release();
				return false;
			}
			try {
				out = new RandomAccessFile(file, "rw");
				// Truncates any earlier content, then writes a header with zero sizes, which stop
				// overwrites with the real ones.
				out.setLength(0);
				out.write(header(0));
			} catch (IOException e) {
				record.release();
				IoUtils.closeQuietly(out);
				return false;
			}
			if (!resume()) {
				record.release();
				try {
					out.close();
				} catch (IOException e) {
					// Nothing was recorded into it.
				}
				return false;
			}
			return true;
		}

		boolean resume() {
			try {
				// Throws when AudioRecord cannot start; then no thread is made and running stays
				// false.
				record.startRecording();
			} catch (IllegalStateException e) {
				return false;
			}
			running = true;
			// Each resume makes a new thread, because a Thread can run only once.
			thread = new Thread(this, "WavRecorder");
			thread.start();
			return true;
		}

		void pause() {
			// Clearing running ends the loop in run after its current read. The join waits for
			// that, so no write from the old thread overlaps the header or a later thread.
			running = false;
			try {
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			try {
				record.stop();
			} catch (IllegalStateException e) {
				// Already stopped by the system; the samples read so far are kept.
			}
		}

		void stop() {
			// Only a running recorder has a thread to join; a paused one has already stopped
			// reading.
			if (running) {
				pause();
			}
			stopped = true;
			record.release();
			try {
				// Overwrites the first 44 bytes with the real sizes; the samples after them stay
				// as written.
				out.seek(0);
				out.write(header(dataBytes));
				out.close();
			} catch (IOException e) {
				// The samples are written; only the header's sizes are missing.
			}
		}

		boolean isRecording() {
			return running;
		}

		boolean isStopped() {
			return stopped;
		}

		/**
		 * Milliseconds of sound in the file: 32000 bytes make 1000 ms.
		 */
		long getTime() {
			// For example, 48000 bytes give 48000 * 1000 / 32000 = 1500 ms.
			return dataBytes * 1000 / (RATE * 2);
		}

		@Override
		public void run() {
			// 3200 bytes hold 1600 samples, 100 ms of sound per read.
			byte[] buffer = new byte[RATE / 10 * 2];
			while (running) {
				int n = record.read(buffer, 0, buffer.length);
				if (n > 0) {
					try {
						out.write(buffer, 0, n);
						dataBytes += n;
					} catch (IOException e) {
						// A failed write ends the loop, and isRecording then reports false.
						running = false;
					}
				} else if (n < 0) {
					// A negative result is an AudioRecord error code, which also ends the loop.
					running = false;
				} else {
					// Nothing was read, so the thread waits briefly instead of spinning.
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						running = false;
					}
				}
			}
		}

		/**
		 * The 44-byte RIFF header of a PCM WAV holding dataLength bytes.
		 */
		private static byte[] header(long dataLength) {
			byte[] h = new byte[44];
			long byteRate = RATE * 2;
			writeString(h, 0, "RIFF");
			// The RIFF size counts everything after its own field, the 36 header bytes past it
			// plus the data. For example, 64000 data bytes give 64036.
			writeInt(h, 4, dataLength + 36);
			writeString(h, 8, "WAVE");
			writeString(h, 12, "fmt ");
			writeInt(h, 16, 16);
			h[20] = 1; // PCM
			h[22] = 1; // mono
			writeInt(h, 24, RATE);
			// 32000 bytes per second, from 16000 samples of 2 bytes.
			writeInt(h, 28, byteRate);
			h[32] = 2; // block align
			h[34] = 16; // bits per sample
			writeString(h, 36, "data");
			writeInt(h, 40, dataLength);
			return h;
		}

		private static void writeString(byte[] h, int at, String s) {
			for (int i = 0; i < s.length(); i++) {
				// Each char is cast to one byte, which holds for the four-letter ASCII tags
				// written here.
				h[at + i] = (byte) s.charAt(i);
			}
		}

		/**
		 * Little-endian, lowest byte first, as WAV stores its numbers; only the low 32 bits of
		 * value are kept.
		 */
		private static void writeInt(byte[] h, int at, long value) {
			h[at] = (byte) (value & 0xff);
			h[at + 1] = (byte) ((value >> 8) & 0xff);
			h[at + 2] = (byte) ((value >> 16) & 0xff);
			h[at + 3] = (byte) ((value >> 24) & 0xff);
		}
	}
}
