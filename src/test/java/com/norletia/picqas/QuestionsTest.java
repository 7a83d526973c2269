package com.norletia.picqas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norletia.picqas.fragment.AnswerFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.UUID;

import stubs.server.StubServer;

/**
 * Asking a question and reading its answers: the question screen uploads the cropped picture, the
 * stand-in's search finds what was stored for it, and the answer pages show; the history, the
 * answer page's bridge, teacher requests, help from classmates, rating and reports. The tests play
 * the answer page's part through the bridge (Robolectric runs no JavaScript).
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionsTest {
    private static StubServer server;
    private HomeActivity home;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = Backend.server();
    }

    @Before
    public void card() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void photoIsUploadedAndItsAnswersShowAsPages() throws Exception {
        loggedInHome("15012000001");
        File photo = picture(40);
        byte[] bytes = Files.readAllBytes(photo.toPath());
        server.questions().addQuestion(bytes, 2, "1+1=?", "2", "一加一等于二");
        server.questions().addQuestion(bytes, 3, "What is 2+2?", "4", "two and two");

        QuestionDetailActivity question = fromCamera(photo).get();
        until(() -> question.mAdapter != null);
        String imageId = server.questions().imageIds("15012000001").get(0);
        assertTrue(java.util.Arrays.equals(bytes, server.questions().picture(imageId)));
        assertEquals(2, question.mAdapter.getCount());
        JSONObject first = pageData(question.mAdapter.getAnswerFragmentByIndex(0));
        assertEquals("1+1=?", first.getJSONObject("question").getString("body"));
        assertEquals(imageId, first.getJSONObject("photographInfo").getString("imageId"));
    }


    @Test
    public void pictureWithNothingStoredFindsNoAnswerAndRetakeOpensTheCamera() throws Exception {
        loggedInHome("15012000002");
        QuestionDetailActivity question = fromCamera(picture(90)).get();
        TextView hint = (TextView) question.findViewById(R.id.no_network_hint);
        until(() -> hint.isShown() && hint.getText().length() > 0);
        assertEquals("未找到相关答案，再拍一张试试吧", hint.getText().toString());
        assertNull(question.mAdapter);
        assertEquals(1, server.questions().imageIds("15012000002").size());

        question.findViewById(R.id.take_photo_ag).performClick();
        assertEquals(CWACCameraActivity.class.getName(), started(home, CWACCameraActivity.class).getComponent().getClassName());
    }

    @Test
    public void historyListsMyQuestionsAndARowOpensItsAnswers() throws Exception {
        loggedInHome("15012000003");
        byte[] solved = Files.readAllBytes(picture(120).toPath());
        server.questions().addQuestion(solved, 2, "3+4=?", "7", "三加四等于七");
        String solvedId = server.questions().addPhoto("15012000003", solved);
        server.questions().addPhoto("15012000003", Files.readAllBytes(picture(130).toPath()));

        HistoryActivity history = openHistory();
        ListView list = rows(history, 2);
        assertEquals("未找到答案", ((TextView) row(list, 0).findViewById(R.id.no_answer)).getText().toString());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.subject_name).getVisibility());

        tapLater(row(list, 1));
        Intent open = started(home, QuestionDetailActivity.class);
        assertEquals(QuestionDetailActivity.FROM_HISTORY, open.getIntExtra("from", 0));
        QuestionDetailActivity question = Robolectric.buildActivity(QuestionDetailActivity.class, open).setup().get();
        until(() -> question.mCurrentFragment != null && question.mCurrentFragment.getmWebView() != null);
        JSONObject data = pageData(question.mCurrentFragment);
        assertEquals("3+4=?", data.getJSONObject("question").getString("body"));
        assertEquals(solvedId, data.getJSONObject("photographInfo").getString("imageId"));
    }

    @Test
    public void severalQuestionsAreDeletedAtOnceFromTheHistory() throws Exception {
        loggedInHome("15012000004");
        String kept = server.questions().addPhoto("15012000004", Files.readAllBytes(picture(140).toPath()));
        server.questions().addPhoto("15012000004", Files.readAllBytes(picture(150).toPath()));
        server.questions().addPhoto("15012000004", Files.readAllBytes(picture(160).toPath()));
        HistoryActivity history = openHistory();
        ListView list = rows(history, 3);

        history.mRightBtn.performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.action_lv);
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        row(list, 0).findViewById(R.id.delete_ll).performClick();
        until(() -> adapter(list).getCount() == 3 && row(list, 1).findViewById(R.id.delete_ll).getVisibility() == View.VISIBLE);
        row(list, 1).findViewById(R.id.delete_ll).performClick();
        idle(500);
        history.findViewById(R.id.delete_bt).performClick();
        until(() -> server.questions().imageIds("15012000004").size() == 1 && adapter(list).getCount() == 1);
        assertEquals(kept, server.questions().imageIds("15012000004").get(0));
    }

    // ---------------------------------------------------------------- helpers

    /** Camera tab, history button: the history screen, its first page loaded. */
    private HistoryActivity openHistory() throws InterruptedException {
        tapLater(home.findViewById(R.id.imb_camera_history));
        return Robolectric.buildActivity(HistoryActivity.class, started(home, HistoryActivity.class)).setup().get();
    }

    /** A tap a moment after the last one: the app drops a second tap within 800 ms (Utils.isFastDoubleClick). */
    private static void tapLater(View view) throws InterruptedException {
        Thread.sleep(850);
        view.performClick();
    }

    /** The history's list once it shows this many rows. */
    private static ListView rows(HistoryActivity history, int count) throws Exception {
        ListView list = ((PullToRefreshListView) history.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        until(() -> adapter(list) != null && adapter(list).getCount() == count);
        return list;
    }

    /** The rows' adapter (the pull-to-refresh list wraps it with its header). */
    private static android.widget.ListAdapter adapter(ListView list) {
        return list.getAdapter() == null ? null : ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static View row(ListView list, int position) {
        return adapter(list).getView(position, null, list);
    }

    /** The activity of this class the screen started last (others it started are skipped). */
    private static Intent started(android.app.Activity from, Class<?> type) {
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    private void loggedInHome(String mobile) throws Exception {
        Backend.loggedIn(mobile);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** The question screen as the crop screen opens it with the cropped picture. */
    private static ActivityController<QuestionDetailActivity> fromCamera(File photo) {
        Intent intent = new Intent(home(), QuestionDetailActivity.class)
                .putExtra("from", QuestionDetailActivity.FROM_CAMERA)
                .putExtra("uuid", UUID.randomUUID().toString())
                .putExtra("string", photo.getPath());
        return Robolectric.buildActivity(QuestionDetailActivity.class, intent).setup();
    }

    private static HomeActivity home() {
        return HomeActivity.getInstance();
    }

    /**
     * The page loads and asks for its data (getPageData), as index.html does; the data the
     * fragment answers with (pageDataReady).
     */
    private static JSONObject pageData(AnswerFragment page) throws Exception {
        BridgeWebView web = page.getmWebView();
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        pageCalls(web, "getPageData", null);
        String js = shadowOf(web).getLastEvaluatedJavascript();
        JSONObject message = new JSONObject(new JSONObject("{\"m\":" + js.substring(js.indexOf("_fromNative(") + 12, js.lastIndexOf(")")) + "}").getString("m"));
        assertEquals("pageDataReady", message.getString("handlerName"));
        return new JSONObject(message.getString("data"));
    }

    /** The page calls a handler the Java side registered, with the data it sends. */
    private static void pageCalls(BridgeWebView web, String handler, String data) throws Exception {
        Object nativeSide = shadowOf(web).getJavascriptInterface("__jsBridgeNative");
        Method send = nativeSide.getClass().getMethod("send", String.class, String.class, String.class);
        send.setAccessible(true);
        send.invoke(nativeSide, handler, data, "js_cb_1");
        idle(500);
    }

    /** A grey picture whose bytes differ with its shade. */
    private static File picture(int shade) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(shade, shade, shade));
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "q" + shade + ".jpg");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
        out.close();
        return file;
    }

    /** Runs the main looper, its clock going on (the screen polls for answers after a delay), until the condition holds. */
    private static void until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!Boolean.TRUE.equals(condition.call())) {
            assertTrue("condition not met within 30 s", System.currentTimeMillis() < end);
            idle(100);
            Thread.sleep(20);
        }
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
