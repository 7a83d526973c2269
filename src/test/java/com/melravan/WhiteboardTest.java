/*
 * Robolectric tests that record strokes on the recording screen while its audio runs, then open
 * the player and check which points its canvas holds at each audio time. Time moves only when the
 * main looper is idled, so SystemClock.uptimeMillis serves as the shared clock. startRecording
 * sets audioStart, which recordUntil and touchAt count from; pauses shift it by their length.
 * openPlayer sets playEarliest and playLatest around the reading service's start; playUntil and
 * assertPlaysBack count from these. A test must start recording before it draws and must open the
 * player before it steps playback.
 */
package com.melravan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melravan.service.WBReadingFileService;
import com.norletia.picqas.Backend;
import com.norletia.picqas.Waits;
import com.norletia.picqas.model.DownLoad;
import com.norletia.picqas.util.WbDownloadPlayUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import stubs.server.StubServer;

/**
 * The whiteboard of an answer: strokes drawn over the answer's audio on the recording screen
 * (WhiteBoardActivity mode 0) play back in the player WbDownloadPlayUtil opens, at their audio times.
 */
@RunWith(RobolectricTestRunner.class)
public class WhiteboardTest {
    /**
     * Board whose folder holds the audio from the per-test setup; recordIntent builds its file
     * paths under this folder, and startPlayer plays this board.
     */
    private static final String WB_ID = "board1";
    /**
     * Audio length registered with ShadowMediaPlayer; recordUntil(AUDIO_MS + 100) runs the
     * recording past the audio's end, and the assertions that follow expect the recorder to be
     * finishing.
     */
    private static final int AUDIO_MS = 3000;

    /**
     * Base folder of WB_ID from WbDownloadPlayUtil, set before each test; the index, audio, screen
     * and image paths sit under it.
     */
    private String folder;
    /** Uptime at which the recording's audio was at 0 (moves on while the audio is paused). */
    private long audioStart;
    /**
     * Bounds of the uptime at which the playback's audio was at 0 (the system's frames move the
     * clock on while the player screen and its service start).
     */
    private long playEarliest;
    /**
     * Later bound: playUntil waits from it so the playback is surely at the time, while the
     * "before" step of assertPlaysBack waits from playEarliest so the playback is surely not there
     * yet.
     */
    private long playLatest;

    /**
     * One server for the whole class, so boards added in one test stay for the tests after it.
     */
    private static StubServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = Backend.server();
    }

    /**
     * Mounts external storage, which the whiteboard needs to open (see the no-storage test), and
     * writes the board's audio file.
     */
    @Before
    public void boardFolderWithAudio() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        folder = WbDownloadPlayUtil.getWbBaseString(WB_ID);
        new File(folder).mkdirs();
        File audio = new File(folder, "audio");
        FileOutputStream out = new FileOutputStream(audio);
        out.write(new byte[] {1, 2, 3, 4});
        out.close();
        // The data source must be the same path the player opens, so the media player reports a
        // length of AUDIO_MS for it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()),
                new ShadowMediaPlayer.MediaInfo(AUDIO_MS, 0));
    }

    @Test
    public void strokeRecordedOverTheAudioPlaysBackToTheSamePointsAtTheirTimes() {
        DrawFragment draw = startRecording();
        // x, y (px), audio time (ms) of each touch
        int[][] stroke = {{40, 50, 1000}, {80, 70, 1400}, {120, 60, 1800}, {130, 90, 2200}};
        // Each point is touched once the recording's audio reaches its time: a down at 1000, moves
        // at 1400 and 1800, an up at 2200.
        drawStroke(draw, stroke);
        Activity recorder = draw.getActivity();
        // Running past the audio's end makes the recorder finish with RESULT_OK; the player then
        // reads the board saved in folder.
        recordUntil(AUDIO_MS + 100);
        assertTrue(recorder.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());

        assertPlaysBack(startPlayer(), stroke);
    }

    @Test
    public void pauseInTheMiddleOfAStrokeEndsItThereAndTheAudioTimeGoesOnFromThePause() {
        DrawFragment draw = startRecording();
        touchAt(draw, MotionEvent.ACTION_DOWN, 40, 50, 1000);
        touchAt(draw, MotionEvent.ACTION_MOVE, 80, 70, 1400);
        draw.controlButton.performClick();
        // Uptime at the pause, so that audioStart can be moved on by the whole paused span once
        // playing resumes.
        long paused = SystemClock.uptimeMillis();
        idle(0);
        assertEquals(View.VISIBLE, draw.pauseView.getVisibility());
        // Two seconds away; the finger goes on moving and lifts, none of which is drawn.
        idle(2000);
        // Moves and an up that arrive while paused; the expected playback shows none of them.
        touch(draw.canvas, MotionEvent.ACTION_MOVE, 90, 90);
        touch(draw.canvas, MotionEvent.ACTION_UP, 95, 95);
        draw.pauseView.performClick();
        // Keeps recordUntil in audio time: paused at audio 1400 and idled 2000 ms, audioStart
        // moves on 2000 ms, so the touch at 1900 lands 500 ms of audio after the resume.
        audioStart += SystemClock.uptimeMillis() - paused;
        idle(0);
        assertEquals(View.INVISIBLE, draw.pauseView.getVisibility());
        int[][] after = {{200, 100, 1900}, {220, 120, 2300}};
        drawStroke(draw, after);
        // The audio must end before the player is opened.
        recordUntil(AUDIO_MS + 100);

        // The first stroke ends at its last point, at the moment of the pause.
        assertPlaysBack(startPlayer(), new int[][] {{40, 50, 1000}, {80, 70, 1400}, {80, 70, 1400}}, after);
    }

    @Test
    public void undoAndClearPlayBackAtTheirTimesAndDoNothingWhilePaused() {
        DrawFragment draw = startRecording();
        drawStroke(draw, new int[][] {{10, 10, 500}, {20, 20, 700}});
        drawStroke(draw, new int[][] {{30, 30, 900}, {40, 40, 1100}});
        // Undo (撤销) at audio 1300 removes the later stroke; the playback at 1400 expects only the
        // first.
        recordUntil(1300);
        click(draw, "撤销");
        drawStroke(draw, new int[][] {{50, 50, 1500}, {60, 60, 1700}});
        // Clear (清空) at audio 1900 empties the board; the playback at 2000 expects no strokes.
        recordUntil(1900);
        click(draw, "清空");
        drawStroke(draw, new int[][] {{70, 70, 2100}, {80, 80, 2300}});
        // While paused, undo and clear are clicked; the last playback check still shows the stroke
        // drawn at 2100 to 2300, so they did nothing.
        draw.controlButton.performClick();
        idle(0);
        click(draw, "撤销");
        click(draw, "清空");
        draw.pauseView.performClick();
        recordUntil(AUDIO_MS + 100);

        PlayerFragment player = startPlayer();
        // Each step waits just past one event: both strokes by 1200, the undo at 1300, the third
        // stroke by 1800, the clear at 1900, and then the end.
        playUntil(1200);
        assertEquals("[[10,10, 20,20], [30,30, 40,40]]", drawn(player).toString());
        playUntil(1400);
        assertEquals("[[10,10, 20,20]]", drawn(player).toString());
        playUntil(1800);
        assertEquals("[[10,10, 20,20], [50,50, 60,60]]", drawn(player).toString());
        playUntil(2000);
        assertEquals("[]", drawn(player).toString());
        playUntil(AUDIO_MS + 100);
        assertEquals("[[70,70, 80,80]]", drawn(player).toString());
    }

    @Test
    public void playbackPausesOnTheBoardStopsAtTheEndAndPlaysAgainFromTheStart() {
        DrawFragment draw = startRecording();
        int[][] stroke = {{40, 50, 1000}, {80, 70, 1400}, {120, 60, 1800}};
        drawStroke(draw, stroke);
        recordUntil(AUDIO_MS + 100);

        PlayerFragment player = startPlayer();
        playUntil(1500);
        // The board's controller pauses the playback; paused keeps the uptime so both bounds can
        // be shifted afterwards.
        player.controller.performClick();
        long paused = SystemClock.uptimeMillis();
        idle(0);
        // Paused, the board is blank; playing on draws again everything up to the audio's place.
        assertEquals("[]", drawn(player).toString());
        assertEquals(View.VISIBLE, player.pauseButton.getVisibility());
        idle(5000);
        player.pauseButton.performClick();
        // Both bounds move on by the paused span, in the same way audioStart does in the
        // recording.
        playEarliest += SystemClock.uptimeMillis() - paused;
        playLatest += SystemClock.uptimeMillis() - paused;
        idle(0);
        assertEquals("[[40,50, 80,70]]", drawn(player).toString());

        // Past the end the board keeps the whole stroke, the time label reads 00:03, the play
        // button shows, and the reading service has stopped.
        playUntil(AUDIO_MS + 500);
        assertEquals("[[40,50, 80,70, 120,60]]", drawn(player).toString());
        assertEquals("00:03", player.leftTime.getText().toString());
        assertEquals(View.VISIBLE, player.pauseButton.getVisibility());
        assertFalse(WBReadingFileService.getInstance().isPlaying());

        player.pauseButton.performClick();
        // After the end, the play button starts again from audio 0, so both bounds are reset to
        // the current uptime.
        playEarliest = playLatest = SystemClock.uptimeMillis();
        idle(0);
        assertEquals("[]", drawn(player).toString());
        assertPlaysBack(player, stroke);

        // The back button closes the player with RESULT_OK.
        player.getView().findViewById(R.id.back).performClick();
        assertTrue(player.getActivity().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(player.getActivity()).getResultCode());
    }

    @Test
    public void boardNotOnTheDeviceIsDownloadedThenPlayedButNotWithoutItsAudio() throws Exception {
        DrawFragment draw = startRecording();
        int[][] stroke = {{40, 50, 1000}, {80, 70, 1400}};
        drawStroke(draw, stroke);
        recordUntil(AUDIO_MS + 100);
        // board2 gets both of the recorded files on the server; board3 gets only the index, so its
        // download must fail.
        server.boards().add("board2", "index", read(new File(folder, "index")));
        server.boards().add("board2", "audio", read(new File(folder, "audio")));
        server.boards().add("board3", "index", read(new File(folder, "index")));
        // board2's download folder; its audio needs its own media info before the player can read
        // it.
        String board2 = WbDownloadPlayUtil.getWbBaseString("board2");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(board2 + "/audio"),
                new ShadowMediaPlayer.MediaInfo(AUDIO_MS, 0));

        final Activity answer = Robolectric.buildActivity(Activity.class).setup().get();
        WbDownloadPlayUtil.doGetDownLoadUrl(answer, "board2");
        // The download completes off the test's own steps, so the test polls until the player
        // activity has been started.
        Waits.until(() -> shadowOf(answer).peekNextStartedActivity() != null);
        Intent play = shadowOf(answer).getNextStartedActivity();
        assertEquals(board2 + "/index", play.getStringExtra("index"));
        PlayerFragment player = openPlayer(play);
        playUntil(AUDIO_MS + 500);
        assertEquals(pointsBy(AUDIO_MS, stroke), drawn(player));

        // board3 has no audio on the server: a toast shows and no player is started.
        WbDownloadPlayUtil.doGetDownLoadUrl(answer, "board3");
        Waits.until(() -> ShadowToast.getLatestToast() != null);
        TextView toast = (TextView) ShadowToast.getLatestToast().getView()
                .findViewById(com.norletia.picqas.R.id.text_only_tv);
        assertEquals("白板下载失败，请稍后重试", toast.getText().toString());
        assertNull(shadowOf(answer).getNextStartedActivity());
    }

    @Test
    public void withoutExternalStorageTheWhiteboardOnlyOffersToLeave() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With storage removed, the screen builds no fragment and shows a dialog instead.
        WhiteBoardActivity activity = Robolectric.buildActivity(WhiteBoardActivity.class, recordIntent()).setup().get();
        assertNull(activity.fragment);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("没有SD卡不能使用白板功能", shadowOf(dialog).getMessage().toString());
        // The dialog's only way out: its positive button closes the screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(activity.isFinishing());
    }

    private Intent recordIntent() {
        // viewMode 0 opens the recording screen; the file paths tell it where to write the index
        // and read the audio.
        return new Intent(RuntimeEnvironment.getApplication(), WhiteBoardActivity.class)
                .putExtra("viewMode", 0)
                .putExtra("index", folder + "/index")
                .putExtra("audio", folder + "/audio")
                .putExtra("screen", folder + "/screen")
                .putExtra("image", folder + "/image");
    }

    /** The recording screen, with the audio started by its control button. */
    private DrawFragment startRecording() {
        // Setting up the activity creates its fragment; idling lets posted work finish before the
        // fragment is read.
        WhiteBoardActivity activity = Robolectric.buildActivity(WhiteBoardActivity.class, recordIntent()).setup().get();
        idle(0);
        DrawFragment draw = (DrawFragment) activity.fragment;
        // The control button starts the audio, and audioStart is taken straight after the click so
        // that recordUntil counts audio time from here.
        draw.controlButton.performClick();
        audioStart = SystemClock.uptimeMillis();
        idle(0);
        return draw;
    }

    /** An answer screen plays the downloaded board. */
    private PlayerFragment startPlayer() {
        // A plain activity stands for the answer screen that asks for the board; the two DownLoad
        // entries name the index and audio of WB_ID.
        Activity answer = Robolectric.buildActivity(Activity.class).setup().get();
        List<DownLoad> files = new ArrayList<DownLoad>();
        for (String type : new String[] {"index", "audio"}) {
            DownLoad file = new DownLoad();
            file.wbId = WB_ID;
            file.fileType = type;
            file.fileUrl = "http://download.example/" + type;
            files.add(file);
        }
        // The started activity is taken at once, without waiting, since the recording already put
        // both files in folder.
        WbDownloadPlayUtil.playOrDownloadWb(answer, files, null);
        return openPlayer(shadowOf(answer).getNextStartedActivity());
    }

    /** The player screen; the system starts its reading service. */
    private PlayerFragment openPlayer(Intent play) {
        // The player screen asks for the reading service; Robolectric does not run it, so the test
        // builds it from that intent.
        WhiteBoardActivity activity = Robolectric.buildActivity(WhiteBoardActivity.class, play).setup().get();
        idle(0);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Uptime before and after the service starts brackets the moment the playback's audio was
        // at 0.
        playEarliest = SystemClock.uptimeMillis();
        Robolectric.buildService(WBReadingFileService.class, service).create().startCommand(0, 1);
        idle(0);
        playLatest = SystemClock.uptimeMillis();
        return (PlayerFragment) activity.fragment;
    }

    /** Touches each point at its audio time: down, moves, up. */
    private void drawStroke(DrawFragment draw, int[][] points) {
        // The first point is a down, the last an up, the rest moves; a one-point stroke gets only
        // a down.
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            touchAt(draw, action, points[i][0], points[i][1], points[i][2]);
        }
    }

    private void touchAt(DrawFragment draw, int action, int x, int y, int audioMs) {
        recordUntil(audioMs);
        touch(draw.canvas, action, x, y);
    }

    private void recordUntil(long audioMs) {
        // Idles until uptime reaches audioStart + audioMs; for example audioStart 10000, now 10900
        // and audioMs 1000 idles 100 ms. A time already passed only runs pending tasks.
        idle(audioStart + audioMs - SystemClock.uptimeMillis());
    }

    /** Until the playback is at least playMs in (at most playLatest - playEarliest more). */
    private void playUntil(long playMs) {
        // Counts from playLatest, so the playback has surely reached playMs, and may be up to
        // playLatest - playEarliest further on.
        idle(playLatest + playMs - SystemClock.uptimeMillis());
    }

    private static byte[] read(File file) throws Exception {
        return java.nio.file.Files.readAllBytes(file.toPath());
    }

    /**
     * A positive span moves the looper clock on, running each task as it comes due; zero or less
     * runs only the tasks due now.
     */
    private static void idle(long ms) {
        if (ms > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        } else {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both the current uptime; the event goes back to
        // MotionEvent's pool once dispatched.
        long t = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Clicks the tool bar button with this text. */
    private static void click(DrawFragment draw, String text) {
        // The text doubles as the failure message, so a missing button names itself.
        assertTrue(text, findAndClick(draw.getView(), text));
    }

    private static boolean findAndClick(View view, String text) {
        // Depth-first: the first TextView whose whole text matches is clicked, and the click's
        // result is returned.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (findAndClick(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Steps the playback to just before and just after each recorded time ({x, y, ms} per point):
     * the board holds exactly the points whose time has come.
     */
    private void assertPlaysBack(PlayerFragment player, int[][]... strokes) {
        // The TreeSet sorts the times and drops repeats, so the 1400 that the pause test lists
        // twice is stepped once.
        TreeSet<Integer> times = new TreeSet<Integer>();
        for (int[][] stroke : strokes) {
            for (int[] point : stroke) {
                times.add(point[2]);
            }
        }
        for (int t : times) {
            // Stops 10 ms before t, counted from the earlier bound, when the playback cannot yet
            // be at t; t - 1 leaves out the points of t.
            idle(playEarliest + t - 10 - SystemClock.uptimeMillis());
            assertEquals("before " + t, pointsBy(t - 1, strokes), drawn(player));
            // The reading service looks at the audio's place every 30 ms.
            playUntil(t + 30);
            assertEquals("after " + t, pointsBy(t, strokes), drawn(player));
        }
    }

    private static List<List<String>> pointsBy(int ms, int[][]... strokes) {
        // For example, at 1400 the pause test gives [[40,50, 80,70, 80,70]]; its later stroke has
        // no point by then and is left out.
        List<List<String>> board = new ArrayList<List<String>>();
        for (int[][] stroke : strokes) {
            List<String> points = new ArrayList<String>();
            for (int[] point : stroke) {
                if (point[2] <= ms) {
                    points.add(point[0] + "," + point[1]);
                }
            }
            if (!points.isEmpty()) {
                board.add(points);
            }
        }
        return board;
    }

    /** The points on the player's board (px, to 0.01), one list per stroke. */
    private static List<List<String>> drawn(PlayerFragment player) {
        // The canvas saves its strokes under "PlayerCanvas": a StrokeCount and one Stroke<i>
        // bundle of x and y arrays per stroke.
        Bundle state = new Bundle();
        player.getCanvas().saveState(state);
        Bundle saved = state.getBundle("PlayerCanvas");
        List<List<String>> board = new ArrayList<List<String>>();
        for (int s = 0; s < saved.getInt("StrokeCount"); s++) {
            float[] x = saved.getBundle("Stroke" + s).getFloatArray("x");
            float[] y = saved.getBundle("Stroke" + s).getFloatArray("y");
            List<String> points = new ArrayList<String>();
            for (int i = 0; i < x.length; i++) {
                points.add(px(x[i]) + "," + px(y[i]));
            }
            board.add(points);
        }
        return board;
    }

    private static String px(float v) {
        // A value within 0.01 of a whole number prints as that integer, so 40.0 reads "40"; any
        // other value keeps its float text.
        return Math.abs(v - Math.round(v)) < 0.01f ? String.valueOf(Math.round(v)) : String.valueOf(v);
    }
}
