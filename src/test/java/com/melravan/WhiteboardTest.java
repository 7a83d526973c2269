package com.melravan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.melravan.service.WBReadingFileService;
import com.norletia.picqas.model.DownLoad;
import com.norletia.picqas.util.WbDownloadPlayUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The whiteboard of an answer: strokes drawn over the answer's audio on the recording screen
 * (WhiteBoardActivity mode 0) play back in the player WbDownloadPlayUtil opens, at their audio times.
 */
@RunWith(RobolectricTestRunner.class)
public class WhiteboardTest {
    private static final String WB_ID = "board1";
    private static final int AUDIO_MS = 3000;

    private String folder;

    @Before
    public void boardFolderWithAudio() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        folder = WbDownloadPlayUtil.getWbBaseString(WB_ID);
        new File(folder).mkdirs();
        File audio = new File(folder, "audio");
        FileOutputStream out = new FileOutputStream(audio);
        out.write(new byte[] {1, 2, 3, 4});
        out.close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()),
                new ShadowMediaPlayer.MediaInfo(AUDIO_MS, 0));
    }

    @Test
    public void strokeRecordedOverTheAudioPlaysBackToTheSamePointsAtTheirTimes() {
        DrawFragment draw = startRecording();
        draw.controlButton.performClick();
        idle(0);
        // x, y (px), audio time (ms) of each touch
        int[][] stroke = {{40, 50, 1000}, {80, 70, 1400}, {120, 60, 1800}, {130, 90, 2200}};
        int now = 0;
        for (int i = 0; i < stroke.length; i++) {
            idle(stroke[i][2] - now);
            now = stroke[i][2];
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == stroke.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            touch(draw.canvas, action, stroke[i][0], stroke[i][1]);
        }
        Activity recorder = draw.getActivity();
        idle(AUDIO_MS - now + 100);
        assertTrue(recorder.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());

        PlayerFragment player = startPlayer();
        for (int i = 0; i < stroke.length; i++) {
            idleUntil(stroke[i][2] - 10);
            assertEquals(points(stroke, i), drawn(player));
            idleUntil(stroke[i][2] + 40);
            assertEquals(points(stroke, i + 1), drawn(player));
        }
    }

    private long playStart;

    private DrawFragment startRecording() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WhiteBoardActivity.class)
                .putExtra("viewMode", 0)
                .putExtra("index", folder + "/index")
                .putExtra("audio", folder + "/audio")
                .putExtra("screen", folder + "/screen")
                .putExtra("image", folder + "/image");
        WhiteBoardActivity activity = Robolectric.buildActivity(WhiteBoardActivity.class, intent).setup().get();
        idle(0);
        return (DrawFragment) activity.fragment;
    }

    /** An answer screen plays the downloaded board; the system starts the reading service. */
    private PlayerFragment startPlayer() {
        Activity answer = Robolectric.buildActivity(Activity.class).setup().get();
        List<DownLoad> files = new ArrayList<DownLoad>();
        for (String type : new String[] {"index", "audio"}) {
            DownLoad file = new DownLoad();
            file.wbId = WB_ID;
            file.fileType = type;
            file.fileUrl = "http://download.example/" + type;
            files.add(file);
        }
        WbDownloadPlayUtil.playOrDownloadWb(answer, files, null);
        Intent play = shadowOf(answer).getNextStartedActivity();
        WhiteBoardActivity activity = Robolectric.buildActivity(WhiteBoardActivity.class, play).setup().get();
        idle(0);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(WBReadingFileService.class, service).create().startCommand(0, 1);
        playStart = SystemClock.uptimeMillis();
        idle(0);
        return (PlayerFragment) activity.fragment;
    }

    private void idleUntil(long playMs) {
        idle(playStart + playMs - SystemClock.uptimeMillis());
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The first n of the touched points, one list per stroke. */
    private static List<List<String>> points(int[][] stroke, int n) {
        List<String> points = new ArrayList<String>();
        for (int i = 0; i < n; i++) {
            points.add(stroke[i][0] + "," + stroke[i][1]);
        }
        List<List<String>> strokes = new ArrayList<List<String>>();
        if (n > 0) {
            strokes.add(points);
        }
        return strokes;
    }

    /** The points on the player's board (px, to 0.01), one list per stroke. */
    private static List<List<String>> drawn(PlayerFragment player) {
        Bundle state = new Bundle();
        player.getCanvas().saveState(state);
        Bundle saved = state.getBundle("PlayerCanvas");
        List<List<String>> strokes = new ArrayList<List<String>>();
        for (int s = 0; s < saved.getInt("StrokeCount"); s++) {
            float[] x = saved.getBundle("Stroke" + s).getFloatArray("x");
            float[] y = saved.getBundle("Stroke" + s).getFloatArray("y");
            List<String> points = new ArrayList<String>();
            for (int i = 0; i < x.length; i++) {
                points.add(px(x[i]) + "," + px(y[i]));
            }
            strokes.add(points);
        }
        return strokes;
    }

    private static String px(float v) {
        return Math.abs(v - Math.round(v)) < 0.01f ? String.valueOf(Math.round(v)) : String.valueOf(v);
    }
}
