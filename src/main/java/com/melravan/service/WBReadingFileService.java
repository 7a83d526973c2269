package com.melravan.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.melravan.protobuf.Whiteboard$WBHeader;
import com.melravan.protobuf.Whiteboard$WBImage;
import com.melravan.protobuf.Whiteboard$WBLine;
import com.melravan.protobuf.Whiteboard$WBLine$TouchEvent;
import com.melravan.protobuf.Whiteboard$WBMessage;
import com.melravan.protobuf.Whiteboard$WBMessage$Type;
import com.melravan.protobuf.Whiteboard$WBPoint;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Plays a whiteboard record (the file DrawingCanvas.save writes) with its audio. Started with the
 * action "com.melravan.service.action.read" and the extras "index" (record path), "audio" (audio
 * path) and "receiver" (a ResultReceiver). It reports through the receiver, with the codes
 * PlayerHandler handles: 1000 {duration ms, fileWidth dp, x, y dp of the question image} once the
 * audio is ready, 996 {state} (AudioTrack play states, 4 = loading), 998 {duration, current ms}
 * and 999 {x, y dp, action, color, width dp} for each recorded point when the playback reaches its
 * time; and CLEAR / UNDO for the recorded commands. The playback time is the audio's position;
 * after the audio ends, or without audio, the clock runs on until the last point is out and the
 * time has passed the duration, then the state goes STOPPED. Pausing reports PAUSED, on which the
 * player wipes its board, so playing again first sends every point up to the current time.
 */
public class WBReadingFileService extends Service {

	public static final String ACTION_READ = "com.melravan.service.action.read";
	public static final int MSG_CLEAR = 994;
	public static final int MSG_UNDO = 995;
	public static final int MSG_STATE = 996;
	public static final int MSG_PROGRESS = 998;
	public static final int MSG_TOUCH = 999;
	public static final int MSG_DURATION = 1000;
	/**
	 * The state sent while the audio is being prepared.
	 */
	public static final int STATE_LOADING = 4;

	private static final long TICK_MS = 30;
	private static final long PROGRESS_MS = 250;

	private static WBReadingFileService instance = null;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			onTick();
		}
	};
	private ResultReceiver receiver = null;
	private final ArrayList<Event> events = new ArrayList<Event>();
	private int next = 0;
	private MediaPlayer player = null;
	/**
	 * True while the audio decides the time: prepared and not yet ended.
	 */
	private boolean audioActive = false;
	/**
	 * True while a seek to the start is pending; the clock gives the time until it completes.
	 */
	private boolean seeking = false;
	private boolean playing = false;
	private boolean finished = false;
	/**
	 * True once 1000 has gone out for the open record.
	 */
	private boolean durationSent = false;
	private long clockPosition = 0;
	private long clockStart = 0;
	private long lastProgress = 0;
	private long duration = 0;
	private float fileWidth = 0;
	private float imageX = 0;
	private float imageY = 0;

	/**
	 * The running service, or null.
	 */
	public static WBReadingFileService getInstance() {
		return instance;
	}

	/**
	 * One thing to send when the playback reaches time.
	 */
	private static final class Event {
		final int time;
		final int code;
		final Bundle data;

		Event(int time, int code, Bundle data) {
			this.time = time;
			this.code = code;
			this.data = data;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_READ.equals(intent.getAction()) && intent.getExtras() != null) {
			open(intent.getExtras());
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		stopPlayback();
		receiver = null;
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/**
	 * Stops the playback and the service; the receiver hears nothing more.
	 */
	public void release() {
		stopPlayback();
		receiver = null;
		stopSelf();
	}

	private void stopPlayback() {
		handler.removeCallbacks(tick);
		playing = false;
		audioActive = false;
		if (player != null) {
			player.release();
			player = null;
		}
	}

	private void send(int code, Bundle data) {
		if (receiver != null) {
			receiver.send(code, data);
		}
	}

	private void sendState(int state) {
		Bundle bundle = new Bundle();
		bundle.putInt("state", state);
		send(MSG_STATE, bundle);
	}

	private void open(Bundle extras) {
		stopPlayback();
		receiver = extras.getParcelable("receiver");
		events.clear();
		next = 0;
		finished = false;
		seeking = false;
		durationSent = false;
		clockPosition = 0;
		duration = 0;
		fileWidth = 0;
		imageX = 0;
		imageY = 0;
		try {
			read(extras.getString("index"));
		} catch (IOException e) {
			events.clear();
		}
		sendState(STATE_LOADING);
		String audio = extras.getString("audio");
		player = new MediaPlayer();
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				audioActive = true;
				duration = Math.max(duration, mp.getDuration());
				ready();
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// The clock takes over from the audio's end.
				clockPosition = Math.max(clockPosition, mp.getDuration());
				clockStart = SystemClock.uptimeMillis();
				audioActive = false;
			}
		});
		player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				seeking = false;
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				withoutAudio();
				return true;
			}
		});
		try {
			player.setDataSource(audio);
			player.prepareAsync();
		} catch (Exception e) {
			withoutAudio();
		}
	}

	/**
	 * The strokes play on the clock alone.
	 */
	private void withoutAudio() {
		// With the audio off, position() reads the clock, which play() and pause() kept in step.
		audioActive = false;
		if (playing) {
			clockPosition = position();
			clockStart = SystemClock.uptimeMillis();
		}
		if (player != null) {
			player.release();
			player = null;
		}
		if (!durationSent) {
			ready();
		}
	}

	private void ready() {
		durationSent = true;
		Bundle bundle = new Bundle();
		bundle.putLong("duration", duration);
		bundle.putFloat("fileWidth", fileWidth);
		bundle.putFloat("x", imageX);
		bundle.putFloat("y", imageY);
		send(MSG_DURATION, bundle);
		play();
	}

	/**
	 * Reads the header (canvas width, duration), the question image's place and every point,
	 * clear and undo with its time.
	 */
	private void read(String path) throws IOException {
		if (path == null) {
			throw new IOException("no record");
		}
		InputStream in = new BufferedInputStream(new FileInputStream(path));
		try {
			Whiteboard$WBHeader header = Whiteboard$WBHeader.parseDelimitedFrom(in);
			if (header == null) {
				throw new IOException("empty record");
			}
			fileWidth = header.getCavansSize().getWidth();
			duration = header.getDuration();
			Whiteboard$WBMessage message;
			while ((message = Whiteboard$WBMessage.parseDelimitedFrom(in)) != null) {
				addEvents(message);
			}
		} finally {
			in.close();
		}
		// Stable, so events of the same time keep the order they were recorded in.
		Collections.sort(events, new Comparator<Event>() {
			@Override
			public int compare(Event a, Event b) {
				return a.time < b.time ? -1 : (a.time == b.time ? 0 : 1);
			}
		});
	}

	private void addEvents(Whiteboard$WBMessage message) {
		Whiteboard$WBMessage$Type type = message.getType();
		if (type == Whiteboard$WBMessage$Type.Image) {
			Whiteboard$WBImage image = message.getImage();
			imageX = image.getOrigin().getX();
			imageY = image.getOrigin().getY();
		} else if (type == Whiteboard$WBMessage$Type.Clear || type == Whiteboard$WBMessage$Type.Undo) {
			Whiteboard$WBLine line = message.getLine();
			int time = line.getPointsCount() > 0 ? line.getPoints(0).getTimestamp() : 0;
			events.add(new Event(time, type == Whiteboard$WBMessage$Type.Clear ? MSG_CLEAR : MSG_UNDO, new Bundle()));
		} else if (type == Whiteboard$WBMessage$Type.Line) {
			Whiteboard$WBLine line = message.getLine();
			int action = action(line.getTouchEvent());
			for (Whiteboard$WBPoint point : line.getPointsList()) {
				Bundle bundle = new Bundle();
				bundle.putFloat("x", point.getX());
				bundle.putFloat("y", point.getY());
				bundle.putInt("action", action);
				bundle.putInt("color", line.getColor());
				bundle.putFloat("width", line.getWidth());
				events.add(new Event(point.getTimestamp(), MSG_TOUCH, bundle));
			}
		}
	}

	private static int action(Whiteboard$WBLine$TouchEvent phase) {
		switch (phase) {
		case TOUCHBEGAN:
			return MotionEvent.ACTION_DOWN;
		case TOUCHMOVED:
			return MotionEvent.ACTION_MOVE;
		case TOUCHENDED:
			return MotionEvent.ACTION_UP;
		default:
			return MotionEvent.ACTION_CANCEL;
		}
	}

	private long position() {
		if (playing && audioActive && player != null && !seeking) {
			return player.getCurrentPosition();
		}
		if (playing) {
			return clockPosition + (SystemClock.uptimeMillis() - clockStart);
		}
		return clockPosition;
	}

	public boolean isPlaying() {
		return playing;
	}

	/**
	 * True once the playback has run to its end; playing then starts again from 0.
	 */
	public boolean isFinished() {
		return finished;
	}

	/**
	 * Plays from where it stands, first sending every event up to that time (the player's board
	 * is blank at the start and after a pause).
	 */
	public void play() {
		if (playing) {
			return;
		}
		long now = audioActive && player != null ? player.getCurrentPosition() : clockPosition;
		if (finished) {
			finished = false;
			// The seek completes later; until then the player still reports the end.
			now = 0;
			clockPosition = 0;
			if (player != null) {
				seeking = true;
				player.seekTo(0);
				audioActive = true;
			}
		}
		next = 0;
		clockPosition = now;
		dispatchUntil(now);
		playing = true;
		clockStart = SystemClock.uptimeMillis();
		if (audioActive && player != null) {
			player.start();
		}
		sendState(AudioTrack.PLAYSTATE_PLAYING);
		lastProgress = 0;
		handler.removeCallbacks(tick);
		handler.post(tick);
	}

	public void pause() {
		if (!playing) {
			return;
		}
		clockPosition = position();
		playing = false;
		handler.removeCallbacks(tick);
		if (audioActive && player != null) {
			player.pause();
		}
		sendState(AudioTrack.PLAYSTATE_PAUSED);
	}

	private void dispatchUntil(long time) {
		while (next < events.size() && events.get(next).time <= time) {
			Event event = events.get(next++);
			send(event.code, event.data);
		}
	}

	private void sendProgress(long current) {
		Bundle bundle = new Bundle();
		bundle.putLong("duration", duration);
		bundle.putLong("current", current);
		send(MSG_PROGRESS, bundle);
	}

	private void onTick() {
		if (!playing) {
			return;
		}
		long now = position();
		dispatchUntil(now);
		if (!audioActive && next >= events.size() && now > duration) {
			// The end: the last progress is past the duration, which marks the playback finished.
			playing = false;
			finished = true;
			clockPosition = now;
			sendProgress(now);
			sendState(AudioTrack.PLAYSTATE_STOPPED);
			return;
		}
		long t = SystemClock.uptimeMillis();
		if (t - lastProgress >= PROGRESS_MS) {
			lastProgress = t;
			sendProgress(now);
		}
		handler.postDelayed(tick, TICK_MS);
	}
}
