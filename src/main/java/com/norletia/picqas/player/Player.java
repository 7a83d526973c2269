package com.norletia.picqas.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norletia.picqas.R;
import com.norletia.picqas.util.TimeUtils;

import java.io.IOException;

/**
 * Plays one audio url with a MediaPlayer and keeps a seek bar and a time label in step with it.
 * When the audio ends, the play button gets its play icon back and the bar returns to the start.
 */
public class Player implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener {

    /** How often the bar and the label follow the playback position. */
    private static final long UPDATE_INTERVAL_MS = 500;

    /** The caller reads the duration from it and seeks with it when the user drags the bar. */
    public MediaPlayer mediaPlayer;

    private final SeekBar mSeekBar;
    private final TextView mTimeView;
    private final ImageView mPlayButton;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mPrepared = false;

    private final Runnable mUpdateTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mHandler.postDelayed(this, UPDATE_INTERVAL_MS);
            }
        }
    };

    public Player(SeekBar seekBar, TextView timeView, ImageView playButton) {
        mSeekBar = seekBar;
        mTimeView = timeView;
        mPlayButton = playButton;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    /** Loads the url and starts playing once it is prepared. */
    public void playUrl(String url) {
        if (mediaPlayer == null) {
            return;
        }
        mHandler.removeCallbacks(mUpdateTask);
        mPrepared = false;
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
            showStopped();
        }
    }

    /** Resumes (or restarts after the end) the audio loaded by playUrl. */
    public void play() {
        if (mediaPlayer != null && mPrepared) {
            mediaPlayer.start();
            mHandler.removeCallbacks(mUpdateTask);
            mHandler.post(mUpdateTask);
        }
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        mHandler.removeCallbacks(mUpdateTask);
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /** Stops and frees the MediaPlayer; the Player cannot play after this. */
    public void release() {
        mHandler.removeCallbacks(mUpdateTask);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mPrepared = false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mPrepared = true;
        play();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mHandler.removeCallbacks(mUpdateTask);
        showStopped();
        if (mSeekBar != null) {
            mSeekBar.setProgress(0);
        }
        if (mTimeView != null && mPrepared) {
            mTimeView.setText(TimeUtils.formatSeconds(mp.getDuration() / 1000));
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (mSeekBar != null) {
            mSeekBar.setSecondaryProgress(mSeekBar.getMax() * percent / 100);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mHandler.removeCallbacks(mUpdateTask);
        mPrepared = false;
        showStopped();
        // Handled here, so MediaPlayer does not also call onCompletion.
        return true;
    }

    private void updateProgress() {
        if (mediaPlayer == null || !mPrepared) {
            return;
        }
        int position = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();
        if (mSeekBar != null && duration > 0) {
            mSeekBar.setProgress((int) ((long) position * mSeekBar.getMax() / duration));
        }
        if (mTimeView != null) {
            mTimeView.setText(TimeUtils.formatSeconds(position / 1000));
        }
    }

    private void showStopped() {
        if (mPlayButton != null) {
            mPlayButton.clearAnimation();
            mPlayButton.setBackgroundResource(R.drawable.play);
        }
    }
}
