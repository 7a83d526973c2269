/*
 * A press-and-hold record button that captures audio into a time-named .wav file on external
 * storage and reports the result through an InputRecordVoiceListener. A press starts a 61-second
 * countdown and a new recorder. Dragging above the button's top edge switches the release from
 * send to cancel. A release, or the end of the countdown, goes through finishRecord, which
 * measures the file and hands it to the listener or deletes it. The touch handler, the timer and
 * finishRecord all share isSend, isAutoSend, startTime, mRecorder and mResultFile.
 */
package com.norletia.chat.record;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.norletia.picqas.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;

import omrecorder.AudioChunk;
import omrecorder.c;
import omrecorder.f;
import omrecorder.h;
import omrecorder.i;
import omrecorder.k;

import org.norletia.common.util.util.TimeUtils;

/**
 * 描述：录制声音界面
 */
public class InputVoiceRecordView extends FrameLayout {

    private InputRecordVoiceListener mListener;
    private TextView mTvCount;
    private int mDuration;
    private TextView mTvRecordStatus;
    private ImageButton mIvRecordVoice;
    private k mRecorder;
    private File mResultFile;
    private String resultFileName;
    /**
     * Decides whether finishing hands the file to the listener or cancels it; it is set true on
     * press and changed by drags.
     */
    private boolean isSend = false;
    /**
     * Set when the countdown finished on its own, so the following release skips a second finish
     * and just clears the flag.
     */
    private boolean isAutoSend = false;
    private long startTime;

    /**
     * Read once per instance at construction, and every recording goes into this folder.
     */
    private String AUDIO_SDCARD_DIR = Environment.getExternalStorageDirectory()
            .getPath() + "/voice";
    /**
     * Countdown length in ms; with one tick per second, onFinish fires after about 61 s.
     */
    private static final int MAX_COUNT = 61000;

    /**
     * Only this constructor calls init; the shorter ones chain into it and pass -1 as the default
     * style attribute.
     */
    public InputVoiceRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public InputVoiceRecordView(@NonNull Context context) {
        this(context, null);
    }

    public InputVoiceRecordView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.input_voice_record_view, this);
        mTvCount = (TextView) findViewById(R.id.tv_count);
        mTvRecordStatus = (TextView) findViewById(R.id.tv_record_status);
        mIvRecordVoice = (ImageButton) findViewById(R.id.iv_record_voice);
        mIvRecordVoice.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                boolean actionFlag = false;
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // The countdown starts only once the storage check passes.
                        isSend = true;
                        startTime = System.currentTimeMillis();
                        mIvRecordVoice.setImageResource(R.drawable.input_mic_on);
                        mTvRecordStatus.setText(com.melravan.R.string.input_move_up_cancel);
                        if (isSdCardExist()) {
                            mCountDownTimer.start();
                            initDialogAndStartRecord();
                        } else {
                            // Without mounted storage nothing starts and the handler returns
                            // false, so under Android touch dispatch the rest of this gesture is
                            // not delivered here.
                            Toast.makeText(getContext(),getContext().getString(R.string.sdcard_not_exist_toast),Toast.LENGTH_SHORT).show();
                            actionFlag = false;
                            break;
                        }
                        actionFlag = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!isAutoSend) {
                            // Y is relative to the button, so 0 or less means the finger is at or
                            // above its top edge, which arms cancel, and moving back below arms
                            // send again. After an automatic send, drags change nothing.
                            if (motionEvent.getY() > 0) {
                                mTvRecordStatus.setText(com.melravan.R.string.input_move_up_cancel);
                                isSend = true;
                            } else {
                                mTvRecordStatus.setText(com.melravan.R.string.input_up_to_cancel_send);
                                isSend = false;
                            }
                        }
                        actionFlag = true;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // A cancelled gesture discards the recording instead of sending it.
                        isSend = false;
                    case MotionEvent.ACTION_UP:
                        mCountDownTimer.cancel();
                        mIvRecordVoice.setImageResource(R.drawable.input_mic_off);
                        mTvRecordStatus.setText(com.melravan.R.string.input_press_to_speak);
                        if (!isAutoSend) {
                            if (isSend) {
                                //  防止按钮点太快
                                if ((System.currentTimeMillis() - startTime) < 1000) {
                                    stopRecording();
                                    if (mResultFile != null) {
                                        mResultFile.delete();
                                    }
                                } else {
                                    finishRecord();
                                }
                            } else {//  上移取消录音
                                // finishRecord sees isSend false and routes to cancelRecord, which
                                // deletes the file and calls onCancelRecord.
                                finishRecord();
                            }
                        }
                        isAutoSend = false;
                        actionFlag = true;
                        break;
                }
                return actionFlag;
            }
        });
    }

    /**
     * 结束录音 发送
     */
    public void finishRecord() {
        // Runs only while the current file still exists; otherwise neither a send nor a cancel is
        // reported.
        if (mResultFile != null && mResultFile.exists()) {
            // An IOException anywhere in this block is dropped, so the listener gets no callback.
            try {
                mRecorder.b();
                if (isSend) {

                    MediaPlayer localMediaPlayer = new MediaPlayer();
                    try {
                        localMediaPlayer.setDataSource(mResultFile.getAbsolutePath());
                        localMediaPlayer.prepare();
                        // MediaPlayer gives the length in ms, which is truncated to whole seconds:
                        // 2700 ms gives 2, and anything under 1000 ms gives 0, which the check
                        // below raises to 1.
                        mDuration = localMediaPlayer.getDuration() / 1000;
                    } finally {
                        // Released in finally so a failing prepare still frees the player; its
                        // IOException then reaches the outer catch.
                        localMediaPlayer.release();
                    }
                    if (mDuration < 1) {
                        mDuration = 1;
                    }
                    if (mListener != null) {
                        mListener.onFinishRecord(mResultFile, mDuration);
                    }
                } else {
                    cancelRecord();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * 设置回调
     *
     * @param abcRecordVoiceListener
     */
    public void setABCRecordVoiceListener(InputRecordVoiceListener abcRecordVoiceListener) {
        mListener = abcRecordVoiceListener;
    }

    private void initDialogAndStartRecord() {
        startRecord();
    }

    private void startRecord() {
        // Each press builds a fresh recorder tied to a newly named file before a() is called on
        // it.
        resetRecorder();
        mRecorder.a();
    }

    private void resetRecorder() {
        mRecorder = f.b(new h.b(mic(),new h.d(){
            @Override
            public void onAudioChunkPulled(AudioChunk audioChunk) {
                audioChunk.a();
            }

        }), file());
    }

    //录制前的准备
    private i mic() {
        return new i.c(new c.a(1, 2, 16, 44100));
    }

    @NonNull
    private File file() {
        // Names come from the current time to the second, so two recordings begun in the same
        // second share a name.
        resultFileName = TimeUtils.getNowString(new SimpleDateFormat("yyyyMMddHHmmss")) + ".wav";
        File directory = new File(AUDIO_SDCARD_DIR);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        // Also stored in mResultFile, which finishRecord, cancelRecord and getRecordFile read
        // later.
        mResultFile = new File(directory.getPath(), resultFileName);
        return mResultFile;
    }

    /**
     * Public so callers can drop the current file: it deletes the file, then calls onCancelRecord.
     */
    public void cancelRecord() {
        if (mResultFile != null) {
            mResultFile.delete();
        }
        if (mListener != null) {
            mListener.onCancelRecord();
        }
    }

    private CountDownTimer mCountDownTimer = new CountDownTimer(MAX_COUNT, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left; for example 45300 ms remaining displays 45.
            mTvCount.setText(String.valueOf(millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // When time runs out, the UI is reset and finishRecord runs with the current isSend,
            // so a drag-to-cancel state still cancels. isAutoSend makes the coming release skip
            // its own finish.
            mIvRecordVoice.cancelLongPress();
            mIvRecordVoice.setImageResource(R.drawable.input_mic_off);
            mTvRecordStatus.setText(com.melravan.R.string.input_press_to_speak);
            isAutoSend = true;
            finishRecord();
        }
    };

    private void stopRecording() {
        if (mRecorder != null) {
            try {
                mRecorder.b();
            } catch (IOException e) {
                // On IOException the file is deleted, and the user sees a toast while a line goes
                // to the log.
                if (mResultFile != null) {
                    mResultFile.delete();
                }
                Toast.makeText(getContext(),getContext().getString(R.string.illegal_state_toast),Toast.LENGTH_SHORT).show();
                Log.d("RecordVoice", "Catch exception: stop recorder failed!");
                return;
            }
        }
    }

    /**
     * Null until the first recording starts, and the path may name a file already deleted by a
     * cancel or by the short-press rule.
     */
    public String getRecordFile() {
        return mResultFile != null ? mResultFile.getAbsolutePath() : null;
    }

    /**
     * True only for the fully mounted state; read-only or absent storage counts as missing.
     */
    private boolean isSdCardExist() {
        return Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
    }
}
