package com.melravan.wb20.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ResultReceiver;
import android.os.SystemClock;

import com.badlogic.gdx.utils.TimeUtils;
import com.melravan.utils.Utils;
import com.melravan.whiteboard.DrawConfig;

import java.io.File;
import java.io.IOException;

/**
 * Records one wb20 board: the voice into the "audio" path and the board events into the record
 * file at Utils.getWBFilePath() (format in WBRecordFile20). Started with the action
 * "com.melravan.service.action.write"; the running service is reachable through getInstance().
 * Event times are the recording time in milliseconds, pauses excluded, so they match the audio.
 * Every second it sends code 988 with "time" (the recording time) to the "receiver".
 */
public class WBWritingFileService20 extends Service {
    public static final String ACTION_WRITE = "com.melravan.service.action.write";
    public static final int MSG_RECORD_TIME = 988;

    private static WBWritingFileService20 instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            sendTime();
            handler.postDelayed(this, 1000);
        }
    };

    private ResultReceiver receiver;
    private MediaRecorder recorder;
    private WBRecordFile20.Writer writer;
    private boolean recording = false;
    private boolean paused = false;
    private long startMillis;
    private long pauseStartMillis;
    private long pausedTotal;
    private int lastTime;
    private int maxPage = 1;
    private float boardWidth;
    private float boardHeight;

    public static WBWritingFileService20 getInstance() {
        return instance;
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
        if (intent != null && ACTION_WRITE.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            ResultReceiver resultReceiver = null;
            String audioPath = null;
            if (extras != null) {
                resultReceiver = extras.getParcelable("receiver");
                audioPath = extras.getString("audio");
            }
            start(resultReceiver, Utils.getWBFilePath(), audioPath);
        }
        return START_NOT_STICKY;
    }

    /**
     * Starts a new recording; a recording still running is finished first. Without a record path
     * only the clock runs; without an audio path, or when the microphone cannot be opened, no
     * audio is recorded.
     */
    public synchronized void start(ResultReceiver resultReceiver, String recordPath, String audioPath) {
        if (recording) {
            finishRecording();
        }
        this.receiver = resultReceiver;
        this.maxPage = 1;
        this.lastTime = 0;
        this.pausedTotal = 0;
        this.paused = false;
        if (recordPath != null) {
            try {
                writer = new WBRecordFile20.Writer(new File(recordPath));
                if (boardWidth > 0 && boardHeight > 0) {
                    writer.size(0, boardWidth, boardHeight);
                }
            } catch (IOException e) {
                e.printStackTrace();
                writer = null;
            }
        }
        if (audioPath != null) {
            recorder = startAudio(audioPath);
        }
        startMillis = SystemClock.elapsedRealtime();
        // The board stamps its points against this start (its clock is TimeUtils.millis()).
        DrawConfig.startTime = TimeUtils.millis();
        recording = true;
        handler.removeCallbacks(ticker);
        handler.post(ticker);
    }

    private static MediaRecorder startAudio(String audioPath) {
        File dir = new File(audioPath).getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(audioPath);
            mediaRecorder.prepare();
            mediaRecorder.start();
            return mediaRecorder;
        } catch (Exception e) {
            e.printStackTrace();
            mediaRecorder.release();
            return null;
        }
    }

    /** Milliseconds recorded so far, pauses excluded; -1 when nothing is being recorded. */
    public synchronized long getRecordTime() {
        if (!recording) {
            return -1;
        }
        long now = paused ? pauseStartMillis : SystemClock.elapsedRealtime();
        return now - startMillis - pausedTotal;
    }

    public synchronized boolean isPaused() {
        return paused;
    }

    /** Pauses audio and clock and flushes the record file, so it can be previewed. */
    public synchronized void pause() {
        if (!recording || paused) {
            return;
        }
        pauseStartMillis = SystemClock.elapsedRealtime();
        paused = true;
        if (recorder != null) {
            try {
                recorder.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (writer != null) {
            writer.flush();
        }
        handler.removeCallbacks(ticker);
        sendTime();
    }

    /**
     * Resumes after pause() and returns the recording time in milliseconds, or -1 when nothing is
     * being recorded.
     */
    public synchronized long resume() {
        if (!recording) {
            return -1;
        }
        if (paused) {
            pausedTotal += SystemClock.elapsedRealtime() - pauseStartMillis;
            paused = false;
            if (recorder != null) {
                try {
                    recorder.resume();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            handler.removeCallbacks(ticker);
            handler.post(ticker);
        }
        return getRecordTime();
    }

    /** Finishes the audio and the record file and stops the service. */
    public synchronized void stop() {
        finishRecording();
        if (instance == this) {
            instance = null;
        }
        stopSelf();
    }

    private synchronized void finishRecording() {
        handler.removeCallbacks(ticker);
        if (!recording) {
            return;
        }
        int duration = (int) getRecordTime();
        recording = false;
        if (recorder != null) {
            try {
                if (paused) {
                    recorder.resume();
                }
                recorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;
        }
        if (writer != null) {
            writer.finish(Math.max(duration, lastTime), maxPage);
            writer = null;
        }
    }

    @Override
    public void onDestroy() {
        finishRecording();
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    private void sendTime() {
        long time = getRecordTime();
        if (receiver != null && time >= 0) {
            Bundle bundle = new Bundle();
            bundle.putLong("time", time);
            receiver.send(MSG_RECORD_TIME, bundle);
        }
    }

    /**
     * The time an event is written with: the given time, but never past the recording time (so
     * points drawn while paused land at the pause) and never before the previous event.
     */
    private int eventTime(long time) {
        long now = getRecordTime();
        if (time < 0 || time > now) {
            time = now;
        }
        if (time < lastTime) {
            time = lastTime;
        }
        lastTime = (int) time;
        return lastTime;
    }

    /** Board size in dip; written once known, and again if it changes. */
    public synchronized void setBoardSize(float width, float height) {
        if (width == boardWidth && height == boardHeight) {
            return;
        }
        boardWidth = width;
        boardHeight = height;
        if (recording && writer != null) {
            writer.size(eventTime(-1), width, height);
        }
    }

    /** Pen color (ARGB, 0 for the eraser) and width in dip for the following points. */
    public synchronized void writeStyle(int color, float width) {
        if (recording && writer != null) {
            writer.style(eventTime(-1), color, width);
        }
    }

    /** A point in dip from the board's top left; state 0 down, 1 move, -1 up. */
    public synchronized void writePoint(int state, float x, float y, int time) {
        if (recording && writer != null) {
            writer.point(eventTime(time), state, x, y);
        }
    }

    public synchronized void writePage(int from, int to) {
        maxPage = Math.max(maxPage, to);
        if (recording && writer != null) {
            writer.page(eventTime(-1), from, to);
        }
    }

    public synchronized void writeClear() {
        if (recording && writer != null) {
            writer.clear(eventTime(-1));
        }
    }

    /** Where the question image lies, in dip from the board's top left. */
    public synchronized void writeImage(float x, float y, float width, float height) {
        if (recording && writer != null) {
            writer.image(eventTime(-1), x, y, width, height);
        }
    }
}
