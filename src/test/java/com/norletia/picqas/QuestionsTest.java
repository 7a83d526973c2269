/*
 * Drives asking a question and using its answers, screen by screen, under Robolectric against the
 * StubServer that Backend provides. Pictures are written as JPEG files and QuestionDetailActivity
 * is built with camera or history extras. The answer page's side is played by pageCalls, which
 * reflectively invokes the bridge's native send method. pageData installs an IDebug hook that
 * records every callHandler the Java side sends into SENT, and sentToPage and sentTo read that
 * record. until advances the main looper's clock while it waits; the tests use Waits where the
 * clock must stand still. Each test uses its own mobile number, and @After destroys a live history
 * screen, settles pending replies, and signs out of push and IM.
 */
package com.norletia.picqas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.norletia.picqas.Backend.lastCall;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.IDebug;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norletia.chat.service.IMClientService;
import com.norletia.im.core.im.ABCIMClient;
import com.norletia.im.core.listener.ABCResultCallback;
import com.norletia.im.mo.ABCConnectState;
import com.norletia.im.util.ABCErrorCode;
import com.norletia.picqas.activity.AnswerDetailActivity;
import com.norletia.picqas.activity.CameraSkillsActivity;
import com.norletia.picqas.activity.InteractionStudyDetailActivity;
import com.norletia.picqas.activity.TeacherDetailNewActivity;
import com.norletia.picqas.activity.VideoViewActivity;
import com.norletia.picqas.fragment.AnswerFragment;
import com.norletia.picqas.fragment.ShotQuestionFragment;
import com.norletia.picqas.model.Problem;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.widget.ListviewDialog;
import com.norletia.picqas.xmpp.PushService;
import com.norletia.picqas.xmpp.XMPPManager;

import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.htmlunit.WebClient;
import org.htmlunit.WebRequest;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlPage;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.net.ssl.HttpsURLConnection;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.server.Audios;
import stubs.server.StubServer;
import stubs.server.Teachers;

/**
 * Asking a question and reading its answers: the question screen uploads the cropped picture, the
 * stand-in's search finds what was stored for it, and the answer pages show; the history, the
 * answer page's bridge, teacher requests, help from classmates, rating and reports. The tests play
 * the answer page's part through the bridge (Robolectric runs no JavaScript).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the help screen shows the local picture from its file (legacy graphics decode no file)
public class QuestionsTest {
    /**
     * Set once for the whole class and shared by every test. Tests keep their data apart by using
     * a different mobile number each.
     */
    private static StubServer server;
    /** The teacher of the explanations that solvedQuestion stores. */
    private static Teachers.Teacher wang;
    /**
     * Set by loggedInHome, memberHome or directly in a test. It is the Context for built intents
     * and the activity whose shadow started() and nextOf() read.
     */
    private HomeActivity home;
    private ServiceController<PushService> pushService;
    private String pushedMobile;
    private ActivityController<HistoryActivity> history;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Registers the teacher that solvedQuestion attaches its recordings to.
        server = Backend.server();
        wang = server.teachers().addTeacher("t-12", "王老师", "", "");
        // Android's default host name verifier checks the certificate's names; the JVM's refuses all.
        HttpsURLConnection.setDefaultHostnameVerifier(new DefaultHostnameVerifier());
    }

    @Before
    public void card() {
        // picture() writes into the public pictures directory on external storage, so the storage
        // state is reported as mounted before each test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Camera path: the upload, the search by the picture's bytes, and one answer page per stored
     * question.
     */
    @Test
    public void photoIsUploadedAndItsAnswersShowAsPages() throws Exception {
        loggedInHome("15012000001");
        File photo = picture(40);
        byte[] bytes = Files.readAllBytes(photo.toPath());
        // Both stored questions use the photo's exact bytes, so the search returns two answers and
        // the adapter holds two pages.
        server.questions().addQuestion(bytes, 2, "1+1=?", "2", "一加一等于二");
        server.questions().addQuestion(bytes, 3, "What is 2+2?", "4", "two and two");

        QuestionDetailActivity question = fromCamera(photo).get();
        // mAdapter stays null until the search result arrives. until keeps the looper clock moving
        // so the screen's delayed poll can run.
        until(() -> question.mAdapter != null);
        // The stored bytes match the file byte for byte, so the upload sends the JPEG unchanged.
        String imageId = server.questions().imageIds("15012000001").get(0);
        assertTrue(java.util.Arrays.equals(bytes, server.questions().picture(imageId)));
        assertEquals(2, question.mAdapter.getCount());
        // pageData must come first for a fragment's web view: it installs the recorder that
        // sentToPage later reads.
        JSONObject first = pageData(question.mAdapter.getAnswerFragmentByIndex(0));
        assertEquals("1+1=?", first.getJSONObject("question").getString("body"));
        assertEquals(imageId, first.getJSONObject("photographInfo").getString("imageId"));
    }


    /**
     * A picture with no stored question is still uploaded (one image id is recorded), but no
     * adapter is made and the no-answer hint shows.
     */
    @Test
    public void pictureWithNothingStoredFindsNoAnswerAndRetakeOpensTheCamera() throws Exception {
        loggedInHome("15012000002");
        QuestionDetailActivity question = fromCamera(picture(90)).get();
        TextView hint = (TextView) question.findViewById(R.id.no_network_hint);
        until(() -> hint.isShown() && hint.getText().length() > 0);
        assertEquals("未找到相关答案，再拍一张试试吧", hint.getText().toString());
        assertNull(question.mAdapter);
        assertEquals(1, server.questions().imageIds("15012000002").size());

        // The retake button must start the camera activity. started() throws if no
        // CWACCameraActivity intent is queued.
        question.findViewById(R.id.take_photo_ag).performClick();
        assertEquals(CWACCameraActivity.class.getName(), started(home, CWACCameraActivity.class).getComponent().getClassName());
    }

    /**
     * Two photos for one user, only one of them solved, give two history rows.
     */
    @Test
    public void historyListsMyQuestionsAndARowOpensItsAnswers() throws Exception {
        loggedInHome("15012000003");
        byte[] solved = Files.readAllBytes(picture(120).toPath());
        // Shade 120 gets a stored question. Shade 130 is uploaded with none, so it is listed as
        // unanswered.
        server.questions().addQuestion(solved, 2, "3+4=?", "7", "三加四等于七");
        String solvedId = server.questions().addPhoto("15012000003", solved);
        server.questions().addPhoto("15012000003", Files.readAllBytes(picture(130).toPath()));

        HistoryActivity history = openHistory();
        ListView list = rows(history, 2);
        // Row 0 is the later photo (shade 130, nothing found) and row 1 is the solved one, so the
        // newest row comes first.
        assertEquals("未找到答案", ((TextView) row(list, 0).findViewById(R.id.no_answer)).getText().toString());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.subject_name).getVisibility());

        // The tap goes to a view built by the adapter; the started intent is then read through
        // home's shadow.
        tapLater(row(list, 1));
        Intent open = started(home, QuestionDetailActivity.class);
        assertEquals(QuestionDetailActivity.FROM_HISTORY, open.getIntExtra("from", 0));
        // The history row's intent is reused unchanged to build the question screen, so the extras
        // the row puts in are what the screen loads from.
        QuestionDetailActivity question = Robolectric.buildActivity(QuestionDetailActivity.class, open).setup().get();
        until(() -> question.mCurrentFragment != null && question.mCurrentFragment.getmWebView() != null);
        JSONObject data = pageData(question.mCurrentFragment);
        assertEquals("3+4=?", data.getJSONObject("question").getString("body"));
        assertEquals(solvedId, data.getJSONObject("photographInfo").getString("imageId"));
    }

    /**
     * Deleting several rows at once: two rows are marked, one delete button removes both, and the
     * server keeps only the first photo.
     */
    @Test
    public void severalQuestionsAreDeletedAtOnceFromTheHistory() throws Exception {
        loggedInHome("15012000004");
        // kept is the oldest photo. With the newest row first it sits at row 2, so marking rows 0
        // and 1 leaves it.
        String kept = server.questions().addPhoto("15012000004", Files.readAllBytes(picture(140).toPath()));
        server.questions().addPhoto("15012000004", Files.readAllBytes(picture(150).toPath()));
        server.questions().addPhoto("15012000004", Files.readAllBytes(picture(160).toPath()));
        HistoryActivity history = openHistory();
        ListView list = rows(history, 3);

        // The right button opens a popup menu; its first item puts the rows into delete mode,
        // which shows each row's delete_ll selector.
        history.mRightBtn.performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.action_lv);
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        row(list, 0).findViewById(R.id.delete_ll).performClick();
        // row() builds a fresh view each call, so this waits until a newly built row 1 shows its
        // selector, which means the mode has reached the adapter.
        until(() -> adapter(list).getCount() == 3 && row(list, 1).findViewById(R.id.delete_ll).getVisibility() == View.VISIBLE);
        row(list, 1).findViewById(R.id.delete_ll).performClick();
        // Lets the selection settle before the delete button reads it.
        idle(500);
        history.findViewById(R.id.delete_bt).performClick();
        // Waits for both sides: the server's list shrinks to one and the adapter reloads to one
        // row.
        until(() -> server.questions().imageIds("15012000004").size() == 1 && adapter(list).getCount() == 1);
        assertEquals(kept, server.questions().imageIds("15012000004").get(0));
    }

    /**
     * An answer that arrives after the question screen is closed becomes a notification raised
     * through the push service.
     */
    @Test
    public void answerFoundAfterTheQuestionScreenIsLeftIsNotified() throws Exception {
        pushedHome("15012000005");
        File photo = picture(50);
        // One question is stored for the photo, so the server has an answer to push.
        server.questions().addQuestion(Files.readAllBytes(photo.toPath()), 1, "5+5=?", "10", "五加五等于十");
        ActivityController<QuestionDetailActivity> screen = fromCamera(photo);
        QuestionDetailActivity question = screen.get();
        // The looper's clock stands still: the screen's own poll for the answer (1 s on) never runs.
        Waits.until(() -> question.mIsUploadSuc);
        // The back key finishes the screen. The controller then runs it down to destroy, so
        // nothing on that screen handles the answer.
        question.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(question.isFinishing());
        screen.pause().stop().destroy();
        // Home is at the front again (Robolectric keeps no list of tasks; Home asks for it).
        ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
        front.topActivity = new ComponentName(home, HomeActivity.class);
        shadowOf((ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(java.util.Collections.singletonList(front));

        // The server's push reaches the push service, and Home finds the answer in the history.
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each round hands over any PushService start the app queued, until notification 10010 is
        // posted.
        Waits.until(() -> {
            forwardToPushService(app);
            return shadowOf(nm).getNotification(10010) != null;
        });
        // The text's count matches one written as the character, 2 to 9, or two or more digits not
        // starting with 0. For example "2道" passes and "1道" does not.
        Notification n = shadowOf(nm).getNotification(10010);
        // The count is of the answers found since the history was last opened; one is written 一.
        assertTrue(shadowOf(n).getContentText().toString(),
                shadowOf(n).getContentText().toString().matches("已为你找到(一|[2-9]|[1-9]\\d+)道数学题的答案"));
        // The notification's pending intent carries type showResult, which is what opens the
        // results when it is tapped.
        assertEquals("showResult", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("type"));
    }

    /**
     * Each bridge handler the answer page can call starts its own screen, with the extras the page
     * data names.
     */
    @Test
    public void answerPageHandlersOpenTheirScreens() throws Exception {
        loggedInHome("15012000006");
        QuestionDetailActivity question = solvedQuestion("15012000006", 60, "au-6", 30);
        BridgeWebView web = question.mCurrentFragment.getmWebView();
        // The server-side question id feeds the interactive handler's JSON, so the expected extra
        // equals it.
        String questionId = server.questions().questionIds(question.mImageId).get(0);

        // getUserInfo makes the Java side reply through userInfoReady, with the token it has
        // stored.
        pageCalls(web, "getUserInfo", null);
        JSONObject user = new JSONObject(sentToPage(web, "userInfoReady"));
        assertEquals(PrefAppStore.getToken(question), user.getString("token"));

        // Each row holds the handler name, its JSON data or null, the activity it must start, and
        // an extra key with its expected value (both null when no extra is checked).
        Object[][] taps = {
                {"showDiscuss", null, MyAskListActivity.class, null, null},
                {"evaluateMedia", "{\"id\":\"au-6\"}", EvaluateAudioActivity.class, "audio_id", "au-6"},
                {"showTeacher", "{\"id\":\"t-6\"}", TeacherDetailNewActivity.class, null, null},
                {"interactive", "{\"teacherId\":\"t-6\",\"mediaId\":\"au-6\",\"mediaType\":1,\"questionId\":" + questionId + "}",
                        InteractionStudyDetailActivity.class, "question_id", questionId},
                {"fullScreenBoard", "{\"id\":\"wb-6\",\"url\":\"http://download.example/wb-6.mp4\",\"currentTime\":3,\"paused\":true}",
                        VideoViewActivity.class, null, null},
                {"seekHelp", null, SendHelpActivity.class, "image_id", question.mImageId},
        };
        for (Object[] tap : taps) {
            Thread.sleep(850); // the page's taps are a moment apart (the app drops a quick second tap)
            pageCalls(web, (String) tap[0], (String) tap[1]);
            // untilValue polls until the queue yields an intent. Intents queued by earlier taps
            // were consumed in earlier rounds.
            Intent opened = Waits.untilValue(() -> shadowOf(question).getNextStartedActivity());
            assertEquals((String) tap[0], ((Class<?>) tap[2]).getName(), opened.getComponent().getClassName());
            // Rows with a null key check only which activity was started.
            if (tap[3] != null) {
                assertEquals((String) tap[0], tap[4], opened.getStringExtra((String) tap[3]));
            }
        }

        // A board without video: its files are downloaded, then the board plays.
        server.boards().add("wb-7", "index", new byte[]{1, 2, 3});
        // Two files are stored for board wb-7. The JSON below lists both with download URLs on the
        // test host, and playNoVideo fetches them before starting the board activity.
        server.boards().add("wb-7", "audio", new byte[]{4, 5, 6});
        String files = "{\"result\":[{\"wbId\":\"wb-7\",\"fileType\":\"index\",\"fileUrl\":\"http://download.example/wb/file?wbId=wb-7&fileType=index\"},"
                + "{\"wbId\":\"wb-7\",\"fileType\":\"audio\",\"fileUrl\":\"http://download.example/wb/file?wbId=wb-7&fileType=audio\"}]}";
        // The board screen is expected only after both downloads, so the wait may take longer than
        // the taps above.
        pageCalls(web, "playNoVideo", files);
        Intent board = Waits.untilValue(() -> shadowOf(question).getNextStartedActivity());
        assertEquals(com.melravan.WhiteBoardActivity.class.getName(), board.getComponent().getClassName());
    }

    /**
     * A member's tap on a paid recording records one use of the membership and charges no gold.
     */
    @Test
    public void memberTapOnAPaidRecordingUsesTheMembership() throws Exception {
        String mobile = "15012000007";
        Backend.loggedIn(mobile);
        // VIP level "2" until 24 hours from now (24 × 3600 × 1000 = 86,400,000 ms ahead).
        server.wallet().setVip(mobile, "2", System.currentTimeMillis() + 24 * 3600 * 1000L);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home's profile call stores the membership; the payment path reads it through
        // Utils.isXxbMember.
        Waits.until(() -> Utils.isXxbMember(home)); // the profile Home fetches at start
        QuestionDetailActivity question = solvedQuestion(mobile, 70, "au-7", 30);
        BridgeWebView web = question.mCurrentFragment.getmWebView();

        // The price is 30 gold, but as a member no confirmation dialog is shown here; the page
        // hears audioPaid directly.
        pageCalls(web, "payAudio", "{\"gold\":30,\"teacherName\":\"王\",\"audioId\":\"au-7\"}");
        Waits.until(() -> sentTo(web, "audioPaid"));
        assertEquals("au-7", new JSONObject(sentToPage(web, "audioPaid")).getString("id"));
        // The use is recorded as "1:au-7". Gold was never set and stays 0, so nothing was bought.
        assertEquals(java.util.Collections.singletonList("1:au-7"), server.wallet().used(mobile));
        assertEquals(0, server.wallet().gold(mobile));
    }

    /**
     * A non-member confirms the purchase dialog, and the wallet is charged the price divided by
     * ten.
     */
    @Test
    public void nonMemberBuysARecordingWithCoins() throws Exception {
        String mobile = "15012000008";
        loggedInHome(mobile);
        server.wallet().setGold(mobile, 10);
        QuestionDetailActivity question = solvedQuestion(mobile, 80, "au-8", 30);
        BridgeWebView web = question.mCurrentFragment.getmWebView();

        // gold 30 is shown as 3 yuan in the dialog, and the wallet goes from 10 to 7 once the
        // right button confirms.
        pageCalls(web, "payBoard", "{\"gold\":30,\"teacherName\":\"李\",\"boardId\":\"au-8\"}");
        Dialog confirm = ShadowDialog.getLatestDialog();
        String offer = ((TextView) confirm.findViewById(R.id.title)).getText().toString();
        assertTrue(offer, offer.contains("李老师白板讲解") && offer.contains("消费3元"));
        confirm.findViewById(com.melravan.R.id.right).performClick();
        // Success is seen through the app's own toast view; see toast().
        Waits.until(() -> "购买成功".equals(toast()));
        assertEquals("au-8", new JSONObject(sentToPage(web, "boardPaid")).getString("id"));
        assertEquals(java.util.Collections.singletonList("au-8"), server.wallet().bought(mobile));
        assertEquals(7, server.wallet().gold(mobile));
        // No membership use is recorded for a coin purchase.
        assertTrue(server.wallet().used(mobile).isEmpty());
    }

    /**
     * From the answer page's seekHelp, a help post is sent with the cropped picture and shows
     * first in the user's own asks.
     */
    @Test
    public void helpFromClassmatesIsPostedWithThePictureAndListedInMyAsks() throws Exception {
        String mobile = "15012000009";
        loggedInHome(mobile);
        // Home loads the grade and subject lists while its (static) maps are empty, as in a new
        // process; an earlier test of this JVM filled them, so load them as that Home would.
        SharedPreferences lists = home.getSharedPreferences("grade_subject", Context.MODE_PRIVATE);
        // Settles earlier replies so the grade and subject calls below write their counts into a
        // quiet preferences file.
        Backend.settle();
        // The argument 1 is passed as shown; the wait that follows checks only that more than one
        // grade was saved.
        EDUApplication.getInstance().getGradeList(1);
        Waits.until(() -> lists.getInt("grade_count", 0) > 1);
        EDUApplication.getInstance().getSubjectList();
        Waits.until(() -> lists.getInt("subject_name_count", 0) > 0);
        File photo = picture(100);
        server.questions().addQuestion(Files.readAllBytes(photo.toPath()), 1, "解方程 x+1=3", "x=2", "移项");
        QuestionDetailActivity question = fromCamera(photo).get();
        until(() -> question.mCurrentFragment != null && question.mCurrentFragment.getmWebView() != null);
        pageData(question.mCurrentFragment);
        pageCalls(question.mCurrentFragment.getmWebView(), "seekHelp", null);

        // The help screen is started for a result; its intent is reused to build the screen.
        SendHelpActivity help = Robolectric.buildActivity(SendHelpActivity.class,
                Waits.untilValue(() -> shadowOf(question).getNextStartedActivityForResult()).intent).setup().get();
        help.findViewById(R.id.layout_select_object).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        GridView grades = (GridView) choose.findViewById(R.id.gridview_grade);
        // Grade position 1 and subject position 0 are picked, so the label must read the saved
        // names gradeItem_name1 and subject_name0, joined by a space.
        grades.performItemClick(grades.getAdapter().getView(1, null, grades), 1, 1);
        GridView subjects = (GridView) choose.findViewById(R.id.gridview_science);
        subjects.performItemClick(subjects.getAdapter().getView(0, null, subjects), 0, 0);
        choose.findViewById(R.id.button_affirm).performClick();
        String chosen = lists.getString("gradeItem_name1", "") + " " + lists.getString("subject_name0", "");
        assertEquals(chosen, ((TextView) help.findViewById(R.id.textview_select_object)).getText().toString());
        ((TextView) help.findViewById(R.id.content_discription)).setText("这一步为什么移项？");
        // Sending uploads the picture, posts the help and starts the user's ask list for a result.
        help.findViewById(R.id.send_help).performClick();

        Intent asks = Waits.untilValue(() -> shadowOf(help).getNextStartedActivityForResult()).intent;
        assertEquals(MyAskListActivity.class.getName(), asks.getComponent().getClassName());
        assertEquals("求助成功", toast());
        // Takes the newest file uploaded under "2". Its bytes must equal the photo, so the cropped
        // file is sent unchanged.
        String picture = server.files().uploaded("2").get(server.files().uploaded("2").size() - 1);
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(photo.toPath()), server.files().file(picture)));
        MyAskListActivity mine = Robolectric.buildActivity(MyAskListActivity.class, asks).setup().get();
        ListView list = ((PullToRefreshListView) mine.findViewById(R.id.post_list)).getRefreshableView();
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
        // Adapter positions start with the header views, so the first post sits at
        // getHeaderViewsCount().
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("这一步为什么移项？", ((TextView) row.findViewById(R.id.my_ask_post_description)).getText().toString());
    }

    /**
     * The photo tips screen opens from Home's help button, and each section's picture toggles
     * under its header.
     */
    @Test
    public void photoTipsOpenFromTheCameraTabAndUnfold() throws Exception {
        loggedInHome("15012000010");
        tapLater(home.findViewById(R.id.imb_help));
        CameraSkillsActivity tips = Robolectric.buildActivity(CameraSkillsActivity.class, started(home, CameraSkillsActivity.class)).setup().get();
        TextView skill = (TextView) tips.findViewById(R.id.tv_skill);
        assertEquals("拍照技巧\n一横、二平、三框选", skill.getText().toString());
        // each section's picture stands under its header, closed, with a picture to show
        ViewGroup page = (ViewGroup) skill.getParent();
        // Pairs of header and picture ids. Each picture must be the header's next sibling in the
        // same parent, start hidden, and have a drawable with height, which needs native graphics.
        for (int[] section : new int[][] {{R.id.tv_skill, R.id.iv_skill}, {R.id.tv_right, R.id.iv_right}, {R.id.tv_wrong, R.id.iv_wrong}}) {
            ImageView picture = (ImageView) tips.findViewById(section[1]);
            assertEquals(page.indexOfChild(tips.findViewById(section[0])) + 1, page.indexOfChild(picture));
            assertEquals(View.GONE, picture.getVisibility());
            assertTrue(picture.getDrawable().getIntrinsicHeight() > 0);
        }
        // One click shows the skill picture; a second click hides it again.
        skill.performClick();
        assertEquals(View.VISIBLE, tips.findViewById(R.id.iv_skill).getVisibility());
        skill.performClick();
        assertEquals(View.GONE, tips.findViewById(R.id.iv_skill).getVisibility());
    }

    /**
     * Rating a recording: choose a level, write text, confirm; the server stores the rating and
     * the page is told.
     */
    @Test
    public void recordingIsRatedFromTheAnswerPage() throws Exception {
        loggedInHome("15012000011");
        QuestionDetailActivity question = solvedQuestion("15012000011", 110, "au-11", 0);
        BridgeWebView web = question.mCurrentFragment.getmWebView();
        pageCalls(web, "evaluateMedia", "{\"id\":\"au-11\"}");
        EvaluateAudioActivity rate = Robolectric.buildActivity(EvaluateAudioActivity.class,
                Waits.untilValue(() -> shadowOf(question).getNextStartedActivityForResult()).intent).setup().get();
        // This choice and the text are stored on the server as "2:" followed by the text, as the
        // assertion below checks.
        rate.findViewById(R.id.evaluate_soso_layout_1).performClick();
        ((TextView) rate.findViewById(R.id.evaluate_content)).setText("讲得有点快");
        rate.findViewById(R.id.evaluate_confirm).performClick();

        // The rating screen finishes itself once the server accepts the rating.
        Waits.until(rate::isFinishing);
        assertEquals(java.util.Collections.singletonList("2:讲得有点快"), server.questions().ratings("au-11"));
        assertEquals("谢谢您的评价！", toast());
        // The answer page is told (evaluateSuccess) and marks the recording rated.
        assertEquals("au-11", new JSONObject(sentToPage(web, "evaluateSuccess")).getString("id"));
    }

    /**
     * The check-in bar of the shot-question page hides after checking in, and stays hidden when
     * the page opens again the same day.
     */
    @Test
    public void checkInFromTheShotQuestionPageHidesItsBar() throws Exception {
        loggedInHome("15012000012");
        // A bare FragmentActivity hosts the fragment, so only the fragment's own code runs.
        android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        ShotQuestionFragment shot = new ShotQuestionFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, shot).commitNow();
        View bar = shot.getView().findViewById(R.id.checkin_layout);
        Waits.until(() -> bar.getVisibility() == View.VISIBLE); // not checked in today
        // The sign logo sends the check-in; the bar hides once the reply arrives.
        shot.getView().findViewById(R.id.sign_logo).performClick();
        Waits.until(() -> bar.getVisibility() == View.GONE);
        assertEquals(1, server.questions().checkIns("15012000012"));

        // opened again the same day, the page offers no check-in
        server.clearLog();
        ShotQuestionFragment again = new ShotQuestionFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, again).commitNow();
        until(() -> server.requests().stream().anyMatch(r -> r.path.equals("/api/user/isCheckin")));
        // Settling lets that reply reach the fragment before its bar is checked.
        Backend.settle();
        assertEquals(View.GONE, again.getView().findViewById(R.id.checkin_layout).getVisibility());
    }

    /**
     * The answerer reports their own reply in a study thread, choosing one reason from the
     * server's list.
     */
    @Test
    public void answerInAStudyThreadIsReportedWithAChosenReason() throws Exception {
        String mobile = "15012000016";
        loggedInHome(mobile);
        server.accounts().addAccount("15012000017", "secret12");
        // Another account asks the topic and this user answers it, so the thread holds this user's
        // reply.
        String topic = server.studyTopics().ask("15012000017", "怎么求面积", "1", "2", 5);
        server.studyTopics().answer(mobile, topic, "底乘高除以二");
        // Two report reasons of type "1": 4 and 5.
        server.circle().addReportType("1", 4, "答非所问");
        server.circle().addReportType("1", 5, "抄袭");
        String me = server.accounts().account(mobile).userId;
        // author_id is this user's own id, which gives the screen its report button; the other
        // extras describe the topic.
        Intent thread = new Intent(home, AnswerDetailActivity.class).putExtra("_id", topic).putExtra("author_id", me)
                .putExtra("topic_author_id", server.accounts().account("15012000017").userId)
                .putExtra("is_accept", "0").putExtra("post_score", "5");
        // Cleared so the replylist wait matches this screen's load only.
        server.clearLog();
        AnswerDetailActivity detail = Robolectric.buildActivity(AnswerDetailActivity.class, thread).setup().get();
        // The answerer's own thread gets the report button once it has loaded.
        until(() -> server.requests().stream().anyMatch(r -> r.path.equals("/api/studyreply/replylist")));
        Backend.settle();

        tapLater(detail.mRightBtn);
        Waits.until(() -> ShadowDialog.getLatestDialog() instanceof ListviewDialog);
        ListView reasons = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_lv);
        assertEquals(2, reasons.getAdapter().getCount());
        // Position 1 is the second reason (5), so the report is stored as "1/", then the topic,
        // then "/5/".
        reasons.performItemClick(reasons.getAdapter().getView(1, null, reasons), 1, 1);
        Waits.until(() -> server.circle().reports().size() == 1);
        assertTrue(server.circle().reports().get(0), server.circle().reports().get(0).startsWith("1/" + topic + "/5/"));
    }

    /**
     * The teacher choice screen counts followed teachers, lists other recordings of the question,
     * and can ask any teacher to record.
     */
    @Test
    public void teacherChoiceScreenShowsOtherRecordingsAndAsksAnyTeacherToRecord() throws Exception {
        String mobile = "15012000021";
        loggedInHome(mobile);
        Teachers.Teacher qian = server.teachers().addTeacher("t-21", "钱", "", "");
        server.teachers().follow(mobile, "t-21");
        // Two recordings exist for q-21 and the json extra names au-21a. The list below is
        // expected to show one row.
        server.audios().addAudio("q-21", "au-21a", 30, qian, 1);
        server.audios().addAudio("q-21", "au-21b", 20, qian, 1);
        Intent intent = new Intent(home, RequestTeacherChoiceActivity.class).putExtra("image_id", "img-21")
                .putExtra("question_id", "q-21").putExtra("json", "au-21a").putExtra("hasQuest", false).putExtra("hasMedia", false);
        RequestTeacherChoiceActivity choice = Robolectric.buildActivity(RequestTeacherChoiceActivity.class, intent).setup().get();
        TextView followed = (TextView) choice.findViewById(R.id.tv_select_my_follow_teacher);
        // The label's count of followed teachers comes from the follow made above: one.
        until(() -> followed.getText().toString().equals("选择我关注的名师(1)"));
        ListView others = ((PullToRefreshListView) choice.findViewById(R.id.lv_teacher_choice)).getRefreshableView();
        until(() -> adapter(others) != null && adapter(others).getCount() == 1);

        followed.performClick();
        // nextOf skips other queued intents and returns the request screen's intent, or null.
        Intent mine = nextOf(choice, RequestTeacherActivity.class);
        assertEquals("q-21", mine.getStringExtra("question_id"));

        choice.findViewById(R.id.layout_select_random_teacher).performClick();
        // The right button of the confirmation dialog sends the request. The screen then finishes
        // with RESULT_OK and the server records that a recording was asked for q-21.
        ShadowDialog.getLatestDialog().findViewById(com.melravan.R.id.right).performClick();
        Waits.until(choice::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(choice).getResultCode());
        assertTrue(server.questions().recordingAsked(mobile, "q-21"));
    }

    /**
     * The answer page hears how many specials and exercise sets hold its recording, and both lists
     * open from the page.
     */
    @Test
    public void specialsAndExerciseSetsHoldingTheRecordingAreCountedAndListed() throws Exception {
        loggedInHome("15012000022");
        server.books().addSet("t-22", "set-22", "函数专项练习", 0, 1);
        // The first special holds au-22 and au-other, the second only au-other, so exactly one
        // special holds au-22.
        server.books().putInSpecial(server.trends().addSpecial("二次函数专题", "二次函数", 9, 2, 2201, "二次函数"), "au-22", "au-other");
        server.books().putInSpecial(server.trends().addSpecial("别的专题", "别的", 9, 2, 2202, "函数"), "au-other");
        QuestionDetailActivity question = solvedQuestion("15012000022", 230, "au-22", 0);
        // The first load reports no sets. Settling makes sure that reply is in before the set
        // starts holding au-22, so the count below comes from the second load.
        Backend.settle(); // the first load's counts (none yet) are in before the set holds the recording
        String questionId = server.questions().questionIds(question.mImageId).get(0);
        // From now on set-22 holds au-22, so the second load reports one exercise set.
        server.books().addQuestion("set-22", "6x7=?", "42", "六七四十二", "au-22");
        BridgeWebView web = question.mCurrentFragment.getmWebView();
        // The page asks again (updateMedia), and hears how many hold the recording.
        question.updateMediaRelatedInfo(0, true);
        // updateMediaRelatedInfo(0, true) runs the second load. The wait accepts only an
        // exerciseNum of 1, since an earlier send may still carry 0.
        Waits.until(() -> sentTo(web, "postRelateExercise")
                && new JSONObject(sentToPage(web, "postRelateExercise")).getInt("exerciseNum") == 1);
        Waits.until(() -> sentTo(web, "postRelateSpecial"));
        assertEquals(1, new JSONObject(sentToPage(web, "postRelateSpecial")).getInt("specialNum"));
        // The map keyed by question id fills once the sets arrive; showRelateExercises is tapped
        // only after that.
        Waits.until(() -> question.audioSetListMap.get(questionId) != null && !question.audioSetListMap.get(questionId).isEmpty());

        pageCalls(web, "showRelateSpecials", null);
        Intent specials = Waits.untilValue(() -> nextOf(question, AudioCollectionActivity.class));
        // The specials screen is opened with the recording id in audioIds.
        assertEquals("au-22", specials.getStringExtra("audioIds"));
        AudioCollectionActivity collection = Robolectric.buildActivity(AudioCollectionActivity.class, specials).setup().get();
        // Gives the collection screen a second of looper time to make its first request.
        idle(1000);
        ListView specialRows = ((PullToRefreshListView) collection.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        until(() -> specialRows.getAdapter() != null && specialRows.getAdapter().getCount() > specialRows.getHeaderViewsCount());
        // Data rows only: the header and footer views are subtracted from the adapter count.
        assertEquals(1, specialRows.getAdapter().getCount() - specialRows.getHeaderViewsCount() - specialRows.getFooterViewsCount());

        Thread.sleep(850); // the page's taps are a moment apart
        pageCalls(web, "showRelateExercises", null);
        Intent sets = Waits.untilValue(() -> nextOf(question, AudioOwnedExerciseBookActivity.class));
        AudioOwnedExerciseBookActivity books = Robolectric.buildActivity(AudioOwnedExerciseBookActivity.class, sets).setup().get();
        ListView setRows = ((PullToRefreshListView) books.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // The one set holding au-22 is listed, and its row text includes the set's name.
        until(() -> adapter(setRows) != null && adapter(setRows).getCount() == 1);
        assertTrue(text(row(setRows, 0)).contains("函数专项练习"));
    }

    /**
     * The question list screen loads the book named by its extras and shows one row for each
     * question in it.
     */
    @Test
    public void myQuestionListOpenedByIntentListsTheBooksQuestions() throws Exception {
        loggedInHome("15012000023");
        // The screen asks for the book its extras name, under the name they give.
        String book = "cc3923aa-0f99-42f8-871d-41b0b6570e73";
        // The book is added under the id the intent carries; the last two arguments are passed as
        // shown.
        server.books().addSet("t-23", book, "lin老师6月1日习题集", 0, 2);
        Teachers.Teacher lin = server.teachers().addTeacher("t-23", "lin老师", "", "");
        // Each question gets its own recording by the same teacher.
        server.books().addQuestion(book, "x^2=4", "x=±2", "开方", server.audios().addAudio("q-23a", "au-23a", 10, lin, 1).id);
        server.books().addQuestion(book, "x^3=8", "x=2", "开立方", server.audios().addAudio("q-23b", "au-23b", 10, lin, 1).id);
        MyQuestionListActivity list = Robolectric.buildActivity(MyQuestionListActivity.class,
                new Intent(home, MyQuestionListActivity.class).putExtra("excs_id", book)
                        .putExtra("excs_name", "lin老师6月1日习题集")).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.my_question_list);
        // The rows come once the book's questions arrived: one for each of its two questions.
        until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        // Two questions were added, so two rows.
        assertEquals(2, rows.getAdapter().getCount());
        // The request's exercisesId parameter must be the id from excs_id.
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("/api/exercises/myQuestionList")
                && book.equals(r.param("exercisesId"))));
        // The label shows the excs_name extra.
        assertEquals("lin老师6月1日习题集", ((TextView) list.findViewById(R.id.tv_lable)).getText().toString());
    }

    /**
     * Teachers followed in batch from the find screen join the request screen's list once its
     * result is handed back.
     */
    @Test
    public void otherTeachersFollowedAllFromTheRequestScreenJoinItsList() throws Exception {
        String mobile = "15012000024";
        loggedInHome(mobile);
        server.teachers().addTeacher("t-24a", "冯", "", "");
        server.teachers().addTeacher("t-24b", "陈", "", "");
        server.teachers().follow(mobile, "t-24a");
        RequestTeacherActivity request = requestTeachers(solvedQuestion(mobile, 240, "au-24", 10));
        // One followed teacher at start.
        ListView teachers = teacherRows(request, 1);

        request.findViewById(R.id.layout_find_other_teacher).performClick();
        ShadowActivity.IntentForResult others = shadowOf(request).getNextStartedActivityForResult();
        // The find screen is opened in batch-follow mode.
        assertTrue(others.intent.getBooleanExtra("teacher_batch_follow", false));
        RecommendTeacherActivity find = Robolectric.buildActivity(RecommendTeacherActivity.class, others.intent).setup().get();
        ListView candidates = ((PullToRefreshListView) find.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // A one-element array, so the lambda below can store the row index it finds.
        int[] at = {-1};
        // Scans the loaded candidates for t-24b. While it is missing, Backend.nextTeachersPage
        // loads the next page, and the loop repeats until the row appears or until's 30 s ends.
        until(() -> {
            for (int i = 0; adapter(candidates) != null && i < adapter(candidates).getCount(); i++) {
                if ("t-24b".equals(((com.norletia.picqas.model.TeacherItem) adapter(candidates).getItem(i)).teacherId)) {
                    at[0] = i;
                }
            }
            if (at[0] < 0 && adapter(candidates) != null) {
                Backend.nextTeachersPage(find);
            }
            return at[0] >= 0;
        });
        // Selects the row, then follows everything selected in one call; the screen finishes when
        // done.
        row(candidates, at[0]).findViewById(R.id.iv_teacher_select).performClick();
        find.findViewById(R.id.btn_batch_follow).performClick();
        Waits.until(find::isFinishing);
        assertTrue(server.teachers().followedBy(mobile).contains("t-24b"));

        // Robolectric does not deliver results between activities, so the find screen's result
        // code is handed to the request screen here. The list must then grow from one row to two.
        shadowOf(request).receiveResult(others.intent, shadowOf(find).getResultCode(), null);
        until(() -> adapter(teachers).getCount() == 2);
    }

    /**
     * With no teacher followed, sorting fills the request screen with teachers, each offering to
     * follow.
     */
    @Test
    public void sortingTheEmptyRequestScreenListsUnfollowedTeachersToFollow() throws Exception {
        String mobile = "15012000025";
        loggedInHome(mobile);
        server.teachers().addTeacher("t-25", "褚", "", "");
        RequestTeacherActivity request = requestTeachers(solvedQuestion(mobile, 250, "au-25", 10));
        // No teacher followed: the list is empty and the bar to find other teachers hides.
        until(() -> request.findViewById(R.id.layout_find_other_teacher).getVisibility() == View.GONE);

        // The sort button opens a popup; its first item is chosen.
        request.findViewById(R.id.layout_sort).performClick();
        ListView sorts = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.action_lv);
        sorts.performItemClick(sorts.getChildAt(0), 0, 0);
        ListView teachers = ((PullToRefreshListView) request.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        until(() -> adapter(teachers) != null && adapter(teachers).getCount() > 0);
        // Every listed row's follow button reads "+关注"; the one teacher added here is not
        // followed.
        for (int i = 0; i < adapter(teachers).getCount(); i++) {
            assertEquals("+关注", ((TextView) row(teachers, i).findViewById(R.id.btn_teacher_follow)).getText().toString());
        }
    }

    // ---------------------------------------------------------------- rules the jobs rest on

    @Test
    public void onlyTheUploadsOwnXgEventPullsItsAnswerAtOnce() throws Exception {
        loggedInHome("15012000013");
        File photo = picture(170);
        server.questions().addQuestion(Files.readAllBytes(photo.toPath()), 1, "8+8=?", "16", "八加八");
        QuestionDetailActivity question = fromCamera(photo).get();
        // The looper's clock stands still: the screen's own poll (1 s on) never runs.
        Waits.until(() -> question.mIsUploadSuc);
        String imageId = server.questions().imageIds("15012000013").get(0);
        Application app = RuntimeEnvironment.getApplication();
        // Cleared so that any request made in answer to the first message shows.
        server.clearLog();
        // Push message for some other image id: nothing may be requested.
        app.sendBroadcast(new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE")
                .putExtra("content", "答案来了").putExtra("custom_content", "{\"image_id\":\"img-other\"}"));
        // Real time for background work, then a looper run, before checking that the log is still
        // empty.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.requests().isEmpty());

        // The same message with this upload's image id makes the screen fetch and show the answer
        // without waiting for its poll.
        app.sendBroadcast(new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE")
                .putExtra("content", "答案来了").putExtra("custom_content", "{\"image_id\":\"" + imageId + "\"}"));
        Waits.until(() -> question.mCurrentFragment != null);
        assertEquals("8+8=?", pageData(question.mCurrentFragment).getJSONObject("question").getString("body"));
    }

    /**
     * An expired membership leads to the purchase dialog, and cancelling it sends no purchase or
     * use request.
     */
    @Test
    public void withoutAPaidMembershipATapOffersToBuyAndCancelBuysNothing() throws Exception {
        String mobile = "15012000014";
        Backend.loggedIn(mobile);
        // Expiry one second in the past, so the membership no longer counts.
        server.wallet().setVip(mobile, "2", System.currentTimeMillis() - 1000); // lapsed yesterday
        server.wallet().setGold(mobile, 50);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home stores the expiry it fetched; a value above 0 shows it has arrived, even though it
        // is in the past.
        Waits.until(() -> PrefAppStore.getXxbMemberExpireTime(home) > 0); // the profile Home fetches: a past date
        QuestionDetailActivity question = solvedQuestion(mobile, 180, "au-14", 20);
        assertFalse(Utils.isXxbMember(question));
        BridgeWebView web = question.mCurrentFragment.getmWebView();
        server.clearLog();

        pageCalls(web, "payAudio", "{\"gold\":20,\"teacherName\":\"赵老师\",\"audioId\":\"au-14\"}");
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) offer.findViewById(R.id.title)).getText().toString().contains("赵老师音频讲解"));
        // The left button cancels.
        offer.findViewById(com.melravan.R.id.left).performClick();
        idle(500);
        // No request path in the log may name useProduct or buyAudio.
        for (stubs.server.Request r : server.requests()) {
            assertFalse(r.path, r.path.contains("useProduct") || r.path.contains("buyAudio"));
        }
        assertTrue(server.wallet().bought(mobile).isEmpty());
        // Gold stays at the 50 set above.
        assertEquals(50, server.wallet().gold(mobile));
    }

    /**
     * Only a 401 reported by the page marks the user logged out, and the device is bound again.
     */
    @Test
    public void pageReportingALostSessionRebindsTheDevice() throws Exception {
        loggedInHome("15012000015");
        QuestionDetailActivity question = solvedQuestion("15012000015", 190, "au-15", 0);
        server.clearLog();
        // A 500 does not count as a lost session.
        pageCalls(question.mCurrentFragment.getmWebView(), "requestMediaFail", "{\"httpStatus\":500,\"dataStatus\":-3}");
        assertFalse(question.isLoginOut);
        server.accounts().expireSessions("15012000015"); // the session the page found gone
        pageCalls(question.mCurrentFragment.getmWebView(), "requestMediaFail", "{\"httpStatus\":401,\"dataStatus\":-3}");
        assertTrue(question.isLoginOut);
        // Logging out makes the app call /api/device/bind again.
        Waits.until(() -> server.requests().stream().anyMatch(r -> r.path.equals("/api/device/bind")));
        Backend.settle(); // the calls after the rebind end: a refused launch log would rebind again, for ever
    }

    /**
     * The real question page, loaded into HtmlUnit, shows the stored explanations, buys through
     * the app, plays the bought recording and reports a lost session.
     */
    @Test
    public void photoQuestionPageShowsItsStoredExplanations() throws Exception {
        String mobile = "15012000030";
        loggedInHome(mobile);
        QuestionDetailActivity question = solvedQuestion(mobile, 245, "au-30", 40);
        BridgeWebView web = question.mCurrentFragment.getmWebView();
        pageCalls(web, "getUserInfo", null);
        // A second explanation of the question, recorded by another teacher.
        Audios.Audio recorded = server.audios().addAudio(server.questions().questionIds(question.mImageId).get(0), "au-30b", 20,
                server.teachers().addTeacher("t-30", "孙老师", "", ""), 1);
        // duration and recording are set so the page's text and the audio's fetched bytes can be
        // checked after purchase.
        recorded.duration = 75;
        recorded.recording = new byte[] {3, 0, 7, 5};
        // 10 gold covers the second recording's price of 20 (2 once divided by ten).
        server.wallet().setGold(mobile, 10);

        // HtmlUnit stands in for the web view: its bridge keeps what the page calls, and the test
        // hands the page what the fragment sent it (its user info and the photo question's data).
        try (WebClient browser = Backend.browser()) {
            // The page file comes straight from the app's assets, so this checks the page the app
            // ships.
            HtmlPage page = browser.getPage(new File("src/main/assets/www/html/question/index.html").toURI().toURL());
            // Records what the page calls through the bridge, so lastCall can read it.
            Backend.recordBridge(page);
            page.executeJavaScript("handlers.userInfoReady(" + JSONObject.quote(sentToPage(web, "userInfoReady")) + ");"
                    + "handlers.pageDataReady(" + JSONObject.quote(sentToPage(web, "pageDataReady")) + ");");
            // Waits up to 10 s for the page's scripts that run after the handlers.
            browser.waitForBackgroundJavaScript(10000);
            String shown = page.getElementById("ex").asNormalizedText();
            // Gold 40 shows as price 4, and the recording is not yet bought.
            assertTrue(shown, shown.contains("王老师") && shown.contains("音频讲解") && shown.contains("价格 4 元，未购买"));
            assertTrue(page.getElementById("q").asNormalizedText().contains("学科：数学"));

            ((HtmlElement) page.getFirstByXPath("//div[@id='ex']//button[.='购买音频讲解']")).click();
            // The first buy button's call data carries the recording id, the price in gold and the
            // teacher's name.
            JSONObject pay = new JSONObject(lastCall(page, "payAudio"));
            assertEquals("au-30", pay.getString("audioId"));
            assertEquals(40, pay.getInt("gold"));
            assertEquals("王老师", pay.getString("teacherName"));

            // The second one is bought through the app; the page then plays its recording and opens its teacher.
            ((HtmlElement) page.getFirstByXPath("(//div[@id='ex']//button[.='购买音频讲解'])[2]")).click();
            // The second button's data goes to the app, whose dialog is confirmed.
            pageCalls(web, "payAudio", lastCall(page, "payAudio"));
            ShadowDialog.getLatestDialog().findViewById(com.melravan.R.id.right).performClick();
            Waits.until(() -> "购买成功".equals(toast()));
            // The wallet goes from 10 to 8: gold 20 divided by ten.
            assertEquals(8, server.wallet().gold(mobile));
            // The app's audioPaid message is passed on to the page, which then shows the length
            // and an audio element.
            page.executeJavaScript("handlers.audioPaid(" + JSONObject.quote(sentToPage(web, "audioPaid")) + ");");
            assertTrue(page.getElementById("ex").asNormalizedText().contains("音频讲解，75 秒"));
            String src = ((HtmlElement) page.getFirstByXPath("//div[@id='ex']//audio")).getAttribute("src");
            // The audio element's src must serve the recording's exact bytes.
            assertArrayEquals(recorded.recording, browser.loadWebResponse(new WebRequest(new java.net.URL(src)))
                    .getContentAsStream().readAllBytes());
            ((HtmlElement) page.getFirstByXPath("(//div[@id='ex']//button[.='老师主页'])[2]")).click();
            // The second teacher button names the teacher of the second recording.
            assertEquals("t-30", new JSONObject(lastCall(page, "showTeacher")).getString("id"));

            // The session ends; the page is told to show the explanations again and reports the failure.
            server.accounts().expireSessions(mobile);
            // After the sessions expire, the page is made to reload its explanations from the same
            // page data; its request fails.
            page.executeJavaScript("handlers.updateMedia(); handlers.pageDataReady("
                    + JSONObject.quote(sentToPage(web, "pageDataReady")) + ");");
            browser.waitForBackgroundJavaScript(10000);
            String failed = lastCall(page, "requestMediaFail");
            assertEquals(401, new JSONObject(failed).getInt("httpStatus"));
            assertEquals(-3, new JSONObject(failed).getInt("dataStatus"));
            // The failure the page reported, passed on unchanged, logs the app out.
            pageCalls(web, "requestMediaFail", failed);
            assertTrue(question.isLoginOut);
        }
    }

    /**
     * A member asks a followed teacher, confirms, and the chat with that teacher opens.
     */
    @Test
    public void memberAsksAFollowedTeacherToExplainInChat() throws Exception {
        String mobile = "15012000018";
        memberHome(mobile);
        // The chat needs a connected IM client; see imConnected.
        imConnected();
        server.teachers().addTeacher("t-18", "周", "", "");
        server.teachers().follow(mobile, "t-18");
        QuestionDetailActivity question = solvedQuestion(mobile, 200, "au-18", 10);
        RequestTeacherActivity request = requestTeachers(question);
        ListView teachers = teacherRows(request, 1);

        row(teachers, 0).findViewById(R.id.btn_teacher_request).performClick();
        // Waits past the progress dialog for the one with a title.
        Waits.until(QuestionsTest::messageShowing);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("向周老师请求讲解", ((TextView) confirm.findViewById(R.id.title)).getText().toString());
        confirm.findViewById(com.melravan.R.id.right).performClick();
        // The conversation in the chat intent has the teacher's id.
        Intent chat = Waits.untilValue(() -> nextOf(request, com.norletia.chat.ChatActivityEx.class));
        assertEquals("t-18", ((com.norletia.im.core.message.conversation.ABCConversation)
                chat.getParcelableExtra("ABCConversation")).getConversationId());
    }

    /**
     * A non-member pays the request price in coins, and the screen ends with BUY_SUC.
     */
    @Test
    public void nonMemberPaysTheRequestPriceWithCoins() throws Exception {
        String mobile = "15012000019";
        loggedInHome(mobile);
        // 5 gold. The request costs 10 gold, shown as 1, so 4 is left.
        server.wallet().setGold(mobile, 5);
        server.teachers().addTeacher("t-19", "吴", "", "");
        server.teachers().follow(mobile, "t-19");
        QuestionDetailActivity question = solvedQuestion(mobile, 210, "au-19", 10);
        String questionId = server.questions().questionIds(question.mImageId).get(0);
        RequestTeacherActivity request = requestTeachers(question);
        ListView teachers = teacherRows(request, 1);

        row(teachers, 0).findViewById(R.id.btn_teacher_request).performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        offer.findViewById(com.melravan.R.id.right).performClick();
        // The server records the request to t-19 for this question.
        Waits.until(() -> server.questions().teacherRequests(mobile, questionId).contains("t-19"));
        assertEquals(4, server.wallet().gold(mobile));
        Waits.until(() -> shadowOf(request).getResultCode() == MoreMediasActivity.BUY_SUC);
    }

    /**
     * After three requests for one question, a member is told so and no chat starts.
     */
    @Test
    public void memberWhoAskedThreeTeachersIsToldAndAsksNoMore() throws Exception {
        String mobile = "15012000020";
        memberHome(mobile);
        server.teachers().addTeacher("t-20", "郑", "", "");
        server.teachers().follow(mobile, "t-20");
        QuestionDetailActivity question = solvedQuestion(mobile, 220, "au-20", 10);
        String questionId = server.questions().questionIds(question.mImageId).get(0);
        // Three earlier requests for the same question, to teachers a, b and c.
        for (String t : new String[]{"a", "b", "c"}) {
            server.questions().addTeacherRequest(mobile, questionId, t);
        }
        RequestTeacherActivity request = requestTeachers(question);
        ListView teachers = teacherRows(request, 1);

        row(teachers, 0).findViewById(R.id.btn_teacher_request).performClick();
        Waits.until(QuestionsTest::messageShowing);
        assertEquals("你己向3位老师请求同一道题了，若还有疑惑可以与老师互动询问哦",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(com.melravan.R.id.right).performClick();
        // Looper time for anything the confirmation could start; the chat must not be among the
        // queued intents.
        idle(500);
        assertNull(nextOf(request, com.norletia.chat.ChatActivityEx.class));
    }

    // ---------------------------------------------------------------- helpers

    /** Home for a member whose membership Home's profile call has told the app of. */
    private void memberHome(String mobile) throws Exception {
        // Logs in and sets VIP level "2" for 24 hours before Home is built, so Home's profile call
        // sees it.
        Backend.loggedIn(mobile);
        server.wallet().setVip(mobile, "2", System.currentTimeMillis() + 24 * 3600 * 1000L);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Returns only once the app counts the user as a member.
        Waits.until(() -> Utils.isXxbMember(home));
    }

    /** The question screen's button asking teachers to explain: the request screen. */
    private static RequestTeacherActivity requestTeachers(QuestionDetailActivity question) {
        // The button must be visible before it is clicked, which is part of what is checked.
        View ask = question.findViewById(R.id.take_photo_style);
        assertEquals(View.VISIBLE, ask.getVisibility());
        ask.performClick();
        // The request screen is started for a result; its intent builds the screen.
        Intent intent = shadowOf(question).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(RequestTeacherActivity.class, intent).setup().get();
    }

    private static ListView teacherRows(RequestTeacherActivity request, int count) throws Exception {
        // Waits until the list shows exactly count rows.
        ListView list = ((PullToRefreshListView) request.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        until(() -> adapter(list) != null && adapter(list).getCount() == count);
        return list;
    }

    /**
     * A question of the user's history with one answer, which a teacher explained (audioId, gold),
     * opened as its history row opens it; its page has loaded and asked for its data.
     */
    private QuestionDetailActivity solvedQuestion(String mobile, int shade, String audioId, int gold) throws Exception {
        // The shade sets the picture bytes, so each caller gets a question of its own that the
        // search finds.
        byte[] picture = Files.readAllBytes(picture(shade).toPath());
        String questionId = server.questions().addQuestion(picture, 1, "6x7=?", "42", "六七四十二");
        // One recording by the teacher in field wang, at the given price in gold.
        server.audios().addAudio(questionId, audioId, gold, wang, 1);
        Problem problem = new Problem();
        // addPhoto returns the image id the history row would carry; only that id is set on the
        // Problem.
        problem.imgUuid = server.questions().addPhoto(mobile, picture);
        Intent intent = new Intent(home, QuestionDetailActivity.class)
                .putExtra("from", QuestionDetailActivity.FROM_HISTORY).putExtra("problem", problem);
        QuestionDetailActivity question = Robolectric.buildActivity(QuestionDetailActivity.class, intent).setup().get();
        // Waits for the fragment and its web view, then plays the page's load and getPageData.
        until(() -> question.mCurrentFragment != null && question.mCurrentFragment.getmWebView() != null);
        pageData(question.mCurrentFragment);
        // The screen then asks for the answer's explanations (mediasV2).
        until(() -> question.mMediaV2List.get(0) != null);
        // The mediasV2 list entry 0 is filled once explanations arrive; the tests rely on it being
        // there.
        return question;
    }

    /** Whether a message dialog (not the progress one the count query shows meanwhile) is up. */
    private static boolean messageShowing() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Message dialogs have a title view, and the progress dialog is told apart by lacking one.
        return d != null && d.isShowing() && d.findViewById(R.id.title) != null;
    }

    /** The texts a row shows, joined. */
    private static String text(View view) {
        // A TextView gives its text. A group joins its children's texts, each followed by a space.
        // Other views give "".
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                all.append(text(((android.view.ViewGroup) view).getChildAt(i))).append(' ');
            }
        }
        return all.toString();
    }

    /** The text of the last toast (the app's toasts show it in their own view). */
    private static String toast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        // Returns null when no toast was shown yet. Otherwise reads text_only_tv, since the app's
        // toasts use their own layout.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.text_only_tv)).getText().toString();
    }

    /** What the Java side sent each page, as its bridge logs it ("callHandler name data"), in order. */
    private static final Map<BridgeWebView, List<String>> SENT = new java.util.HashMap<>();

    /** The data the Java side last sent the page handler of this name. */
    private static String sentToPage(BridgeWebView web, String handler) {
        // Null unless pageData was called for this web view, so callers must call pageData first.
        List<String> sent = SENT.get(web);
        // Searched from the end, so the latest send wins. The trailing space in the prefix stops
        // "audioPaid" from matching a longer name that starts with it.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i).startsWith(handler + " ")) {
                return sent.get(i).substring(handler.length() + 1);
            }
        }
        // The message lists everything recorded, to show what was sent instead.
        throw new AssertionError("nothing sent to " + handler + ": " + sent);
    }

    /** Whether the Java side sent the page handler of this name anything. */
    private static boolean sentTo(BridgeWebView web, String handler) {
        // Same prefix rule as sentToPage; the list is null until pageData ran for this web view.
        return SENT.get(web).stream().anyMatch(m -> m.startsWith(handler + " "));
    }

    /** Camera tab, history button: the history screen, its first page loaded. */
    private HistoryActivity openHistory() throws InterruptedException {
        // The history button needs tapLater's delay, because an earlier tap in the same test may
        // be under 800 ms ago.
        tapLater(home.findViewById(R.id.imb_camera_history));
        // The controller is kept in the field so that @After destroys it.
        history = Robolectric.buildActivity(HistoryActivity.class, started(home, HistoryActivity.class)).setup();
        return history.get();
    }

    /** A tap a moment after the last one: the app drops a second tap within 800 ms (Utils.isFastDoubleClick). */
    private static void tapLater(View view) throws InterruptedException {
        // 850 ms is just over the 800 ms window.
        Thread.sleep(850);
        view.performClick();
    }

    /** The history's list once it shows this many rows. */
    private static ListView rows(HistoryActivity history, int count) throws Exception {
        // Waits until the adapter shows exactly count rows.
        ListView list = ((PullToRefreshListView) history.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        until(() -> adapter(list) != null && adapter(list).getCount() == count);
        return list;
    }

    /** The rows' adapter (the pull-to-refresh list wraps it with its header). */
    private static android.widget.ListAdapter adapter(ListView list) {
        // Returns null until an adapter is set. The cast holds because the pull-to-refresh list
        // wraps its adapter with the header.
        return list.getAdapter() == null ? null : ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static View row(ListView list, int position) {
        // With no convertView, each call builds a fresh view from the adapter's current state. Its
        // clicks reach the adapter's listeners, but it is not the list's own child.
        return adapter(list).getView(position, null, list);
    }

    /** The next started activity of this class, or null (others started are skipped). */
    private static Intent nextOf(android.app.Activity from, Class<?> type) {
        // Each intent read is taken off the queue, so intents skipped here are gone for later
        // lookups.
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    /** The activity of this class the screen started last (others it started are skipped). */
    private static Intent started(android.app.Activity from, Class<?> type) {
        // Same scan as nextOf, but throws instead of returning null, for steps where the start is
        // required.
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    @After
    public void stopPushServiceAndIm() throws Exception {
        if (history != null) {
            // Destroying the history screen lets a later test's camera tab open a new one.
            history.pause().stop().destroy(); // the camera opens the history only when none is alive
        }
        // Answers to the calls the screens made are handled in this test, not in the next one.
        Backend.settle();
        // Push sign-out is needed only when pushedHome ran in this test.
        if (pushService != null) {
            Backend.signOutOfPush(pushService, pushedMobile);
            pushService = null;
        }
        // Logs out only a connected client, and waits for onSuccess. If onError is called instead,
        // done stays false and the wait does not end that way.
        if (ABCIMClient.getInstance().getConnectState() == ABCConnectState.STATE_CONNECTED) {
            boolean[] done = {false};
            ABCIMClient.getInstance().loginOut(new ABCResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean ok) {
                    done[0] = true;
                }

                @Override
                public void onError(ABCErrorCode errorCode) {
                }
            });
            Waits.until(() -> done[0]);
        }
    }

    /** The IM connection that the login started (IMClientService), up for the user Home's profile call named. */
    private static void imConnected() throws Exception {
        // Starts the IM side of the backend, then waits until Home's profile call has saved the
        // user id.
        Backend.im();
        Application app = RuntimeEnvironment.getApplication();
        Waits.until(() -> !TextUtils.isEmpty(PrefAppStore.getUserId(app)));
        Intent start = null;
        // Drains the queued service starts and keeps the last one for IMClientService.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            if (IMClientService.class.getName().equals(next.getComponent().getClassName())) {
                start = next;
            }
        }
        // Robolectric does not run started services itself, so the service is built from that
        // intent and given one start.
        Robolectric.buildService(IMClientService.class, start).create().startCommand(0, 1);
        // Connected is not enough: the client's uid must equal the saved user id, so the
        // connection belongs to this user.
        Waits.until(() -> ABCIMClient.getInstance().getConnectState() == ABCConnectState.STATE_CONNECTED
                && PrefAppStore.getUserId(app).equals(ABCIMClient.getInstance().getCurUid()));
    }

    /**
     * Home for a logged-in user, with the push service Home started signed in to the push server:
     * the network coming up binds the device to the user (as in MessagesTest).
     */
    private void pushedHome(String mobile) throws Exception {
        loggedInHome(mobile);
        pushedMobile = mobile;
        // The returned controller is kept so forwardToPushService can deliver to it and @After can
        // sign out.
        pushService = Backend.signInToPush(mobile);
    }

    /** Hands the intents the app started PushService with to the running service, as the system does. */
    private void forwardToPushService(Application app) {
        // Drains every queued service start. Only PushService intents are delivered, each with
        // flags 0 and start id 3.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            if (PushService.class.getName().equals(next.getComponent().getClassName())) {
                pushService.withIntent(next).startCommand(0, 3);
            }
        }
    }


    private void loggedInHome(String mobile) throws Exception {
        // Logs in first, so Home starts as a logged-in user.
        Backend.loggedIn(mobile);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** The question screen as the crop screen opens it with the cropped picture. */
    private static ActivityController<QuestionDetailActivity> fromCamera(File photo) {
        // Uses HomeActivity's static instance as the Context, which lets this static helper run
        // once a Home exists. Each call gets a new random uuid, and "string" holds the file path.
        Intent intent = new Intent(home(), QuestionDetailActivity.class)
                .putExtra("from", QuestionDetailActivity.FROM_CAMERA)
                .putExtra("uuid", UUID.randomUUID().toString())
                .putExtra("string", photo.getPath());
        return Robolectric.buildActivity(QuestionDetailActivity.class, intent).setup();
    }

    private static HomeActivity home() {
        // Whatever Home the app last registered as its instance.
        return HomeActivity.getInstance();
    }

    /**
     * The page loads and asks for its data (getPageData), as index.html does; the data the
     * fragment answers with (pageDataReady). From then on what the page is sent is kept.
     */
    private static JSONObject pageData(AnswerFragment page) throws Exception {
        BridgeWebView web = page.getmWebView();
        // A new list replaces any earlier record for the same web view, so only sends after this
        // call are kept.
        List<String> sent = new CopyOnWriteArrayList<>();
        SENT.put(web, sent);
        web.setIDebug(new IDebug() {
            @Override
            public void d(String tag, String msg) {
                // Only messages starting "callHandler " are kept, with that prefix removed,
                // leaving "handler data".
                if (msg.startsWith("callHandler ")) {
                    sent.add(msg.substring("callHandler ".length()));
                }
            }

            @Override
            public void e(String tag, String msg) {
            }
        });
        // Plays the page's load through the web view client, as the finished page would report it.
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        pageCalls(web, "getPageData", null);
        // The answer to getPageData is the pageDataReady send, parsed as JSON.
        return new JSONObject(sentToPage(web, "pageDataReady"));
    }

    /** The page calls a handler the Java side registered, with the data it sends. */
    private static void pageCalls(BridgeWebView web, String handler, String data) throws Exception {
        // The bridge's Java object is reached through the name it was added under, and its send
        // method is found by reflection.
        Object nativeSide = shadowOf(web).getJavascriptInterface("__jsBridgeNative");
        Method send = nativeSide.getClass().getMethod("send", String.class, String.class, String.class);
        send.setAccessible(true);
        // The callback id is the same on every call. 500 ms of looper time lets the handler's work
        // on the main thread run.
        send.invoke(nativeSide, handler, data, "js_cb_1");
        idle(500);
    }

    /** A grey picture whose bytes differ with its shade. */
    private static File picture(int shade) throws Exception {
        // A 60 × 40 bitmap filled with one grey level.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(shade, shade, shade));
        // The file is named after the shade, so calling again with the same shade rewrites the
        // same file.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "q" + shade + ".jpg");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // JPEG at quality 60. Different shades give different bytes, which the search matches on.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
        out.close();
        return file;
    }

    /** Runs the main looper, its clock going on (the screen polls for answers after a delay), until the condition holds. */
    private static void until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // The deadline is 30 s of wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 30000;
        while (!Boolean.TRUE.equals(condition.call())) {
            assertTrue("condition not met within 30 s", System.currentTimeMillis() < end);
            // Each round adds 100 ms of looper time, then sleeps 20 ms so background threads can
            // deliver replies. A task posted 1 s ahead runs after about ten rounds.
            idle(100);
            Thread.sleep(20);
        }
    }

    private static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs every task that falls due within
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
