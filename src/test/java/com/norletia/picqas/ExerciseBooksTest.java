/*
 * Drives the app's exercise-set, special, collection and courseware screens under Robolectric
 * against one StubServer that every test shares, seeded once with a teacher, five sets and three
 * questions. Each test builds an activity from the Intent the previous screen started, taps its
 * views, polls with until for asynchronous answers, and then checks both the views and the
 * server's records of purchases, coins, membership use, evaluations and trends. JS-bridge pages
 * are played by pageCalls, which invokes a Java handler by name, and read back with sentToPage,
 * which scans the messages the Java side queued for the page. Two tests also load a page in
 * HtmlUnit and feed it those queued messages. Because the server outlives each test, every test
 * logs in with its own mobile number, and list checks tolerate sets that other tests add.
 */
package com.norletia.picqas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norletia.picqas.activity.TeacherDetailNewActivity;
import com.norletia.picqas.api.AuthAPI;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.widget.PubllishDynamicDialog;

import org.htmlunit.WebClient;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.Audios;
import stubs.server.Books;
import stubs.server.StubServer;
import stubs.server.Teachers;

/**
 * Exercise books, specials, collections and courseware, each from its route, against
 * the books the stand-in keeps: tests publish sets and specials as the teachers' app and the
 * editors would, and other students' evaluations as their apps would. Pages of the JS bridge are
 * played by the test: it calls the handler the Java side registered, by name, with the page's data;
 * the special's page, which the stand-in serves, is loaded in HtmlUnit for its own part.
 */
@RunWith(RobolectricTestRunner.class)
public class ExerciseBooksTest {
    /**
     * Milliseconds in a day: 24 × 60 × 60 = 86,400 as an int, then × 1000L makes the product the
     * long 86,400,000, which the membership end times are computed from.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * Created once for the class and reused by every test, so sets, specials and accounts added in
     * one test remain visible to the tests that run after it.
     */
    private static StubServer server;
    /** The teacher of the sets and their explanations. */
    private static Teachers.Teacher chen;

    /**
     * Runs once before any test. It registers teacher t1801 and the five sets that later lookups
     * by name rely on, then gives s1801 two questions and s1802 one, each with a recorded
     * explanation by that teacher.
     */
    @BeforeClass
    public static void startBackendWithBooks() throws Exception {
        server = Backend.server();
        chen = server.teachers().addTeacher("t1801", "陈思远", "2", "2");
        Books books = server.books();
        Audios audios = server.audios();
        set("s1801", "一次函数专练", 990, 9, 1, 3, 1);
        set("s1802", "几何压轴题", 1990, 9, 1, 5, 2);
        set("s1803", "计算小练习", 0, 9, 1, 4, 2);
        set("s1804", "力学入门", 500, 9, 7, 4, 2);
        set("s1805", "初二方程", 800, 8, 1, 4, 1);
        // The id that addAudio returns ties each question to its explanation; s1802's q18021 is
        // what the web book test later looks for in the page data.
        books.addQuestion("s1801", "解方程 x+1=2", "x=1", "移项", audios.addAudio("q18011", "a18011", 20, chen, 1).id);
        books.addQuestion("s1801", "求 y=2x 的斜率", "2", "一次项系数", audios.addAudio("q18012", "a18012", 20, chen, 2).id);
        books.addQuestion("s1802", "证明三角形全等", "边角边", "两边及夹角相等", audios.addAudio("q18021", "a18021", 30, chen, 2).id);
    }

    /**
     * Adds a set owned by t1801 and fills the fields the list and detail screens show. The screens
     * show and charge fen divided by 100 and truncated: 990 shows ¥9 and costs 9 coins, 1990 costs
     * 19, 1250 costs 12, and 0 makes the buy dialog say 免费购买. Grade 9 is 初三 and grade 8 is 初二;
     * subject 1 is the math list, and 7 is the subject of the one physics set.
     */
    private static Books.Set set(String id, String name, int fen, int grade, int subject, int star, int type) {
        Books.Set s = server.books().addSet("t1801", id, name, fen, 3);
        s.teacherName = "陈思远";
        s.gradeId = grade;
        s.subjectId = subject;
        s.star = star;
        s.type = type;
        return s;
    }

    /** Each test starts as a new process of the app: no subscribers, re-login dialog or answers left from an earlier test's screens. */
    @Before
    public void newProcess() throws Exception {
        Backend.settle();
        // Greenrobot's EventBus.getDefault creates its instance lazily while this static is null,
        // so clearing it drops every subscriber registered by an earlier test's activities.
        ReflectionHelpers.setStaticField(de.greenrobot.event.EventBus.class, "defaultInstance", null);
        // Reset to false so that a test whose session expires can raise the re-login dialog even
        // if an earlier test left this flag set.
        ReflectionHelpers.setStaticField(com.loopj.android.http.XXBHttpResponseHandler.class, "isShowing", false);
    }

    /** The calls a test's screens left under way are answered while its objects are still there, not in the next test's set-up. */
    @After
    public void settle() throws Exception {
        Backend.settle();
    }

    @Test
    public void pickGradeAndSubjectInTheFindTab() throws Exception {
        String mobile = "15018000015";
        Backend.loggedIn(mobile);
        // The account already has grade 9 (初三), so the find tab opens on that grade's subjects
        // instead of the grade picker.
        server.trends().setGrade(mobile, 9);
        Backend.profile();
        HomeActivity home = findTab();
        GridView subjects = (GridView) home.findViewById(R.id.subject_gv);
        // Two tiles for grade 9, which fits the seeded grade-9 sets: subject 1 (math) and subject
        // 7 (physics), in that order.
        until(() -> subjects.getAdapter().getCount() == 2);
        assertEquals(R.drawable.selector_math, subjects.getAdapter().getItem(0));
        assertEquals(R.drawable.selector_physics, subjects.getAdapter().getItem(1));
        assertEquals("初三", ((TextView) home.findViewById(R.id.modify_btn)).getText().toString());

        // A one-element array, because the anonymous observer cannot assign to a captured local
        // int but can increment an array slot, which the lambda below then reads.
        int[] changes = {0};
        subjects.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        home.findViewById(R.id.modify_btn).performClick();
        assertTrue(shown(home, R.id.show_grade));
        // The button asks for the shown grade's subjects again; that answer is in before a grade
        // is picked, as a user's pick comes later.
        until(() -> changes[0] == 1);
        ((GridView) home.findViewById(R.id.grade_gv)).performItemClick(null, 4, 4); // 初二
        // Position 4 of the grade grid is 初二 (grade 8); s1805 is the only seeded grade-8 set,
        // hence a single tile.
        until(() -> subjects.getAdapter().getCount() == 1);
        assertEquals("初二", ((TextView) home.findViewById(R.id.modify_btn)).getText().toString());
        subjects.performItemClick(null, 0, 0);
        // started checks that the list screen was the next activity and returns its Intent, whose
        // gradeId is the picked grade, not the account's.
        Intent list = started(home, ExerciseSubjectListActivity.class);
        assertEquals(8, list.getIntExtra("gradeId", 0));
        assertEquals("数学", list.getStringExtra("subject"));
        assertEquals(9, server.accounts().account(mobile).number("edu_grade_id")); // changed on this screen only
    }

    @Test
    public void aGuestPicksAGradeInTheFindTabAndGetsItsSubjects() throws Exception {
        // No loggedIn call: a guest gets the grade picker, and picking a grade still fetches its
        // subjects, one tile for 初二.
        HomeActivity home = findTab();
        assertTrue(shown(home, R.id.show_grade));
        ((GridView) home.findViewById(R.id.grade_gv)).performItemClick(null, 4, 4); // 初二
        GridView subjects = (GridView) home.findViewById(R.id.subject_gv);
        // The adapter stays null until the first subject answer arrives, so it is tested before
        // getCount.
        until(() -> subjects.getAdapter() != null && subjects.getAdapter().getCount() == 1);
        assertEquals("初二", ((TextView) home.findViewById(R.id.modify_btn)).getText().toString());
    }

    @Test
    public void exerciseBookListOfASubjectIsSortedAndFiltered() throws Exception {
        String mobile = "15018000001";
        Backend.loggedIn(mobile);
        Backend.profile();
        HomeActivity home = findTab();
        assertTrue(shown(home, R.id.show_grade)); // no grade yet
        ((GridView) home.findViewById(R.id.grade_gv)).performItemClick(null, 3, 3); // 初三
        // For a user with no grade, picking one in the tab saves it to the account (position 3 →
        // 初三 → 9). This is unlike pickGradeAndSubjectInTheFindTab, whose account already had a
        // grade.
        until(() -> server.accounts().account(mobile).number("edu_grade_id") == 9);
        GridView subjects = (GridView) home.findViewById(R.id.subject_gv);
        until(() -> subjects.getAdapter().getCount() == 2);
        subjects.performItemClick(null, 0, 0);
        // open asserts that the Intent targets ExerciseSubjectListActivity before it builds the
        // screen.
        Activity list = open(ExerciseSubjectListActivity.class, shadowOf(home).getNextStartedActivity());
        PullToRefreshListView rows = (PullToRefreshListView) list.findViewById(R.id.pull_refresh_list);
        List<String> seeded = Arrays.asList("计算小练习", "几何压轴题", "一次函数专练");
        // containsAll rather than equals, because other tests add grade-9 math sets (s1806, s1807)
        // to the shared server, and they may be listed too.
        until(() -> names(rows).containsAll(seeded));
        // s1804 is the physics set and s1805 is a grade-8 set, so neither belongs in the 初三 math
        // list.
        assertFalse(names(rows).contains("力学入门") || names(rows).contains("初二方程"));

        list.findViewById(R.id.sort_layout).performClick();
        // The sort menu is the application's latest popup window; find returns the first ListView
        // in its content.
        ListView sorts = find(popup().getContentView(), ListView.class);
        sorts.performItemClick(null, 1, 1); // 价格从高到低
        until(() -> names(rows).get(0).equals("几何压轴题"));
        List<String> byPrice = names(rows);
        // retainAll keeps the three seeded names in their listed order and drops other tests'
        // sets, leaving prices 1990, 990 and 0 fen from high to low.
        byPrice.retainAll(seeded);
        assertEquals(Arrays.asList("几何压轴题", "一次函数专练", "计算小练习"), byPrice);

        list.findViewById(R.id.filter_layout).performClick();
        View filter = popup().getContentView();
        AdapterView<?> filterGrades = (AdapterView<?>) filter.findViewById(R.id.grade_value);
        assertEquals(13, filterGrades.getAdapter().getCount()); // 高三 … 一年级, 全部
        // Index 3 of the 13 entries is 初三, following the order 高三, 高二, 高一, 初三.
        assertEquals("初三", ((TextView) filterGrades.getAdapter().getView(3, null, filterGrades).findViewById(R.id.tv_item)).getText().toString());
        AdapterView<?> filterSubjects = (AdapterView<?>) filter.findViewById(R.id.subject_value);
        filterSubjects.performItemClick(null, 6, 6); // 物理
        filter.findViewById(R.id.make_sure).performClick();
        // Only the subject is changed in the filter, and the one physics set is the only match, so
        // an exact equals can be used.
        until(() -> names(rows).equals(Collections.singletonList("力学入门")));
    }

    @Test
    public void webBookPageShowsTheBookAndANonMemberBuysItWithCoins() throws Exception {
        String mobile = "15018000002";
        Backend.loggedIn(mobile);
        // 30 coins, more than the 19 that s1802 costs.
        server.wallet().setGold(mobile, 30);
        SpotQuestionDetailActivity page = open(SpotQuestionDetailActivity.class, tapBook("几何压轴题"));
        until(() -> shown(page, R.id.layout_show_all_questions));
        assertEquals("几何压轴题", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        BridgeWebView web = (BridgeWebView) page.findViewById(R.id.webview_spot_question);
        pageCalls(web, "getPageData", "{}");
        until(() -> sentToPage(web, "pageDataReady") != null);
        // The whole queued message is returned, with the page data as a JSON string inside it, so
        // the quotes in the check below appear escaped.
        String data = sentToPage(web, "pageDataReady");
        assertTrue(data, data.contains("q18021") && data.contains("证明三角形全等") && data.contains("\\\"hasPay\\\":false"));

        // The page's pay call: the first dialog offers to buy or to become a member, and its
        // confirm leads on to the coin price, 1990 fen → 19 元.
        pageCalls(web, "payCharge", "{\"id\":\"s1802\"}");
        confirm("购买或成为会员");
        confirm("消费19元");
        // The publish dialog comes after a completed buy, so waiting for it waits for the whole
        // purchase.
        until(() -> ShadowDialog.getLatestDialog() instanceof PubllishDynamicDialog);
        assertEquals(Collections.singletonList("s1802"), server.books().purchases(mobile));
        // 30 − 19 = 11 coins left.
        assertEquals(11, server.wallet().gold(mobile));
        // Buying also makes the user follow the set's teacher; this lands after the buy, so it is
        // waited for.
        until(() -> server.teachers().followedBy(mobile).contains("t1801"));
        assertNotNull(sentToPage(web, "chargePaid"));
        // Once the book is paid, the show-all-questions layout that offered the purchase is
        // hidden.
        assertFalse(shown(page, R.id.layout_show_all_questions));
    }


    @Test
    public void aWebBookOpenedAfterTheSessionEndedSaysItFailedAndStopsWaitingForItsData() throws Exception {
        String mobile = "15018000028";
        Backend.loggedIn(mobile);
        Intent tapped = tapBook("几何压轴题");
        server.accounts().expireSessions(mobile); // logged in on another device meanwhile: the book's detail is refused
        SpotQuestionDetailActivity page = open(SpotQuestionDetailActivity.class, tapped);
        pageCalls((BridgeWebView) page.findViewById(R.id.webview_spot_question), "getPageData", "{}");
        until(() -> "网络不给力，请稍后重试".equals(LoginAccountTest.latestToast()));
        // Advances the main looper by 200 ms, one retry period, so that a retry still scheduled
        // would now be pending on mHandler.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        android.os.Handler handler = ReflectionHelpers.getField(page, "mHandler");
        assertFalse(handler.hasCallbacks(page.mInitialRunnable)); // no longer asking for the data every 200 ms
        // The expired session also raises the 其他设备上登录 dialog, which is confirmed here.
        confirm("其他设备上登录");
    }

    @Test
    public void aMemberOpeningTheWebBookPageUsesItThroughTheMembership() throws Exception {
        String mobile = "15018000003";
        // member logs in, grants a membership of kind "2" for 30 days and fetches the profile, so
        // the app knows about the membership before the page opens.
        member(mobile, true);
        server.wallet().setGold(mobile, 30);
        // Lets the 0.8 s fast-tap window left by earlier taps in this process run out.
        afterAPause();
        SpotQuestionDetailActivity page = open(SpotQuestionDetailActivity.class, tapBook("几何压轴题"));
        BridgeWebView web = (BridgeWebView) page.findViewById(R.id.webview_spot_question);
        // The test makes no pay call: for a member the page is sent chargePaid on its own.
        until(() -> sentToPage(web, "chargePaid") != null);
        // Membership use is recorded as "2:s1802", the same form that ownEvaluations builds as
        // "2:" + setId. Coins and purchases are checked below to be untouched.
        assertEquals(Collections.singletonList("2:s1802"), server.wallet().used(mobile));
        assertFalse(shown(page, R.id.layout_show_all_questions));
        assertEquals("我要评价", ((TextView) page.findViewById(R.id.btn_remark)).getText().toString());
        // Still 30 coins: nothing was charged.
        assertEquals(30, server.wallet().gold(mobile));
        assertTrue(server.books().purchases(mobile).isEmpty());
    }

    @Test
    public void nativeBookScreenPreviewsItsBoardIsBoughtFollowsTheTeacherAndIsEvaluated() throws Exception {
        String mobile = "15018000004";
        Backend.loggedIn(mobile);
        // 10 coins against a 9-coin set, which leaves 1.
        server.wallet().setGold(mobile, 10);
        // Added in this test rather than at class set-up because only this set has a board video
        // and cover; it also joins the shared grade-9 math list for every test that runs later.
        Books.Set withBoard = set("s1806", "二次函数图像", 900, 9, 1, 4, 1);
        withBoard.videoUrl = "http://static.example/wb/s1806.mp4";
        withBoard.wbId = "wb1806";
        server.boards().add("wb1806", "screen", png());
        // An audio file under a18061, the id the question's explanation is recorded with below;
        // the one-byte body is enough for the download URL check.
        server.boards().add("a18061", "mp4", new byte[] {7});
        server.books().addQuestion("s1806", "画出 y=x^2", "开口向上的抛物线", "顶点在原点",
                server.audios().addAudio("q18061", "a18061", 40, chen, 2).id);
        ExerciseBookDetailActivity book = open(ExerciseBookDetailActivity.class, tapBook("二次函数图像"));
        TextView buy = (TextView) book.findViewById(R.id.btn_buy);
        // 900 fen is shown as ¥9.
        until(() -> "¥9 购买".equals(buy.getText().toString()));
        assertEquals("二次函数图像", ((TextView) book.findViewById(R.id.tv_title)).getText().toString());
        // tv_price here shows the question count: one question was added.
        until(() -> "1道题".equals(((TextView) book.findViewById(R.id.tv_price)).getText().toString()));

        until(() -> shown(book, R.id.play_wb_profile)); // once the board's cover has loaded
        book.findViewById(R.id.play_wb_profile).performClick();
        assertTrue(shown(book, R.id.wb_profile_videoview));
        assertEquals("http://static.example/wb/s1806.mp4",
                shadowOf((android.widget.VideoView) book.findViewById(R.id.vv_videoview)).getVideoPath());
        book.findViewById(R.id.iv_cancel_play).performClick();

        buy.performClick();
        // 900 fen → 9 元.
        confirm("消费9元");
        until(() -> ShadowDialog.getLatestDialog() instanceof PubllishDynamicDialog);
        // After the buy, the same button reads 我要评价, and its next tap opens the rating screen.
        assertEquals("我要评价", buy.getText().toString());
        assertEquals(Collections.singletonList("s1806"), server.books().purchases(mobile));
        // 10 − 9 = 1 coin left.
        assertEquals(1, server.wallet().gold(mobile));
        until(() -> server.teachers().followedBy(mobile).contains("t1801"));

        buy.performClick();
        rateGood(book, "讲得很清楚");
        assertEquals("讲得很清楚", server.books().evaluation(mobile, "s1806"));
        ListView recordings = (ListView) book.findViewById(R.id.exercises);
        // Tapping the first question opens its detail screen, which is given the entries of the
        // set.
        recordings.performItemClick(null, 0, 0);
        QuestionDetailActivity question = open(QuestionDetailActivity.class, shadowOf(book).getNextStartedActivity());
        until(() -> entries(question).contains("画出 y=x^2")); // what its answer pages are given
        // entries is the JSON text of objs, so the quotes appear unescaped here, unlike in the
        // messages sentToPage returns.
        assertTrue(entries(question).contains("\"hasPay\":true"));
        // objs holds one JSONObject per question, with a question part and an exerciseInfo part
        // whose medias list the explanations.
        org.json.JSONObject entry = ((List<org.json.JSONObject>) ReflectionHelpers.getField(question, "objs")).get(0);
        assertEquals("开口向上的抛物线", entry.getJSONObject("question").getString("answer"));
        org.json.JSONObject recording = entry.getJSONObject("exerciseInfo").getJSONArray("medias").getJSONObject(0);
        // The price given to addAudio for this explanation, 40.
        assertEquals(40, recording.getInt("gold"));
        assertEquals("http://download.example/wb/file?wbId=a18061&fileType=mp4", recording.getString("url"));

        // The top-right button starts the teacher's page, with the set's teacher id as an extra.
        book.findViewById(R.id.nav_right_btn).performClick();
        Intent teacher = shadowOf(book).getNextStartedActivity();
        assertEquals(TeacherDetailNewActivity.class.getName(), teacher.getComponent().getClassName());
        assertEquals("t1801", teacher.getStringExtra("teacher_id"));
    }

    @Test
    public void exerciseQuestionPagePlaysItsExplanationOnceTheSetIsBoughtFromIt() throws Exception {
        String mobile = "15018000025";
        Backend.loggedIn(mobile);
        server.wallet().setGold(mobile, 30);
        set("s1807", "函数的单调性", 1250, 9, 1, 4, 1);
        // The explanation gets a duration and recording bytes, which the page shows and serves
        // only once the set is bought.
        Audios.Audio recorded = server.audios().addAudio("q18071", "a18071", 40, chen, 1);
        recorded.duration = 60;
        recorded.recording = new byte[] {1, 8, 0, 7};
        server.books().addQuestion("s1807", "判断 y=2x 的单调性", "递增", "斜率为正", recorded.id);
        ExerciseBookDetailActivity book = open(ExerciseBookDetailActivity.class, tapBook("函数的单调性"));
        until(() -> "1道题".equals(((TextView) book.findViewById(R.id.tv_price)).getText().toString()));
        ((ListView) book.findViewById(R.id.exercises)).performItemClick(null, 0, 0);
        QuestionDetailActivity question = open(QuestionDetailActivity.class, shadowOf(book).getNextStartedActivity());
        // The fragment and its web view exist only after the entries arrive; reading getmWebView
        // earlier would give null.
        until(() -> entries(question).contains("判断 y=2x") && question.mCurrentFragment != null
                && question.mCurrentFragment.getmWebView() != null);
        BridgeWebView web = question.mCurrentFragment.getmWebView();
        // The page asks for the user info and the data with no arguments; the replies are queued
        // on the web view and handed to HtmlUnit below.
        pageCalls(web, "getUserInfo", null);
        pageCalls(web, "getPageData", null);

        // HtmlUnit stands in for the web view, handed what the fragment sent the page.
        try (WebClient browser = Backend.browser()) {
            // Loads the app's own question page straight from the source tree's assets.
            HtmlPage page = browser.getPage(new java.io.File("src/main/assets/www/html/question/index.html").toURI().toURL());
            // Lets Backend.lastCall later return what the page sends towards the app.
            Backend.recordBridge(page);
            // The data field of each queued message is itself a JSON string; JSONObject.quote
            // turns it back into a JavaScript string literal for the page's handlers.
            page.executeJavaScript("handlers.userInfoReady(" + JSONObject.quote(new JSONObject(sentToPage(web, "userInfoReady")).getString("data"))
                    + "); handlers.pageDataReady(" + JSONObject.quote(new JSONObject(sentToPage(web, "pageDataReady")).getString("data")) + ");");
            assertTrue(page.getElementById("q").asNormalizedText().contains("学科：数学"));
            String shown = page.getElementById("ex").asNormalizedText();
            assertTrue(shown, shown.contains("习题集：未购买") && shown.contains("价格 4 元，未购买") && shown.contains("购买习题集后可播放"));
            // While the set is unbought, no separate audio purchase is offered; only the set
            // itself can be bought.
            assertNull(page.getFirstByXPath("//div[@id='ex']//button[.='购买音频讲解']"));

            ((HtmlElement) page.getFirstByXPath("//div[@id='ex']//button[.='购买习题集']")).click();
            // The click recorded a payExercise call; its data is replayed into the Java handler,
            // as the bridge would deliver it.
            pageCalls(web, "payExercise", Backend.lastCall(page, "payExercise"));
            // 1250 fen → 12 元.
            confirm("消费12元");
            until(() -> LoginAccountTest.shownDialog() != null && "购买成功".equals(LoginAccountTest.titleOf(LoginAccountTest.shownDialog())));
            assertEquals(Collections.singletonList("s1807"), server.books().purchases(mobile));
            // 30 − 12 = 18 coins left.
            assertEquals(18, server.wallet().gold(mobile));
            LoginAccountTest.shownDialog().findViewById(R.id.left).performClick(); // 我知道了: the page is told
            until(() -> sentToPage(web, "exercisePaid") != null);
            // The test delivers exercisePaid to the page itself; afterwards the explanation
            // section shows the 60-second audio.
            page.executeJavaScript("handlers.exercisePaid(null);");
            assertTrue(page.getElementById("ex").asNormalizedText().contains("音频讲解，60 秒"));
            String src = ((HtmlElement) page.getFirstByXPath("//div[@id='ex']//audio")).getAttribute("src");
            // The src of the audio element downloads exactly the bytes set on the recording.
            assertArrayEquals(recorded.recording,
                    browser.loadWebResponse(new org.htmlunit.WebRequest(new java.net.URL(src))).getContentAsStream().readAllBytes());
        }
    }

    @Test
    public void evaluationsOfABookAreListedByKindAndTheUsersOwnIsEdited() throws Exception {
        String mobile = "15018000005";
        // A second account whose type-3 evaluation gives the list a row besides the user's own.
        server.accounts().addAccount("15018000105", "secret12");
        server.books().addEvaluation("15018000105", "s1803", 3, "题目太简单");
        // ownEvaluations makes the user a member, uses s1803 through the membership and adds their
        // type-1 evaluation.
        ExerciseEvaluateDetailActivity list = ownEvaluations(mobile, "计算小练习", 1, "s1803", 1, "适合入门");
        PullToRefreshListView rows = (PullToRefreshListView) list.findViewById(R.id.evaluate_ptr_listview);
        // Two rows in all: the other account's and the user's.
        until(() -> rowTexts(rows).size() == 2);
        list.findViewById(R.id.btn_evaluate_bad).performClick();
        // The bad tab keeps only the type-3 evaluation.
        until(() -> rowTexts(rows).size() == 1 && rowTexts(rows).get(0).contains("题目太简单"));
        list.findViewById(R.id.btn_evaluate_mine).performClick();
        until(() -> rowTexts(rows).size() == 1 && rowTexts(rows).get(0).contains("适合入门"));

        ExerciseEvaluateModifyActivity edit = editOwn(list, rows);
        ((TextView) edit.findViewById(R.id.evaluate_content)).setText("适合入门，例题很多");
        edit.findViewById(R.id.evaluate_confirm).performClick();
        // The edit screen finishes once the change is accepted.
        until(edit::isFinishing);
        assertEquals("适合入门，例题很多", server.books().evaluation(mobile, "s1803"));
    }

    @Test
    public void myExerciseBooksListBoughtBooksOrThoseAMemberUsed() throws Exception {
        String mobile = "15018000006";
        Backend.loggedIn(mobile);
        server.wallet().setGold(mobile, 10);
        SpotQuestionDetailActivity page = open(SpotQuestionDetailActivity.class, tapBook("计算小练习"));
        until(() -> shown(page, R.id.layout_show_all_questions));
        page.findViewById(R.id.btn_buy_spot_question).performClick();
        // s1803 costs 0 fen, so the dialog offers a free purchase.
        confirm("免费购买");
        until(() -> server.books().purchases(mobile).contains("s1803"));
        Backend.profile();
        // A bought book is listed under subjectBook.
        Activity mine = open(MyExerciseActivity.class, fromFindTab(R.id.btn_exercise));
        PullToRefreshListView rows = (PullToRefreshListView) mine.findViewById(R.id.subjectBook);
        until(() -> rowTexts(rows).size() == 1 && rowTexts(rows).get(0).contains("计算小练习"));

        String memberMobile = "15018000106";
        member(memberMobile, true);
        server.wallet().setGold(memberMobile, 10);
        afterAPause();
        SpotQuestionDetailActivity used = open(SpotQuestionDetailActivity.class, tapBook("几何压轴题"));
        // Using a set through membership records no purchase; the member's screen lists it under
        // ptrlv_teacher_exercise_book instead.
        until(() -> server.wallet().used(memberMobile).contains("2:s1802"));
        Activity memberBooks = open(MyExerciseActivity.class, fromFindTab(R.id.btn_exercise));
        PullToRefreshListView usedRows = (PullToRefreshListView) memberBooks.findViewById(R.id.ptrlv_teacher_exercise_book);
        until(() -> rowTexts(usedRows).size() == 1 && rowTexts(usedRows).get(0).contains("几何压轴题"));
    }

    @Test
    public void aBoughtBookIsPublishedToTheFeedFromTheDialogAfterTheBuy() throws Exception {
        String mobile = "15018000016";
        Backend.loggedIn(mobile);
        Backend.profile();
        SpotQuestionDetailActivity page = open(SpotQuestionDetailActivity.class, tapBook("计算小练习"));
        until(() -> shown(page, R.id.layout_show_all_questions));
        page.findViewById(R.id.btn_buy_spot_question).performClick();
        confirm("免费购买");
        until(() -> ShadowDialog.getLatestDialog() instanceof PubllishDynamicDialog);
        Dialog publish = ShadowDialog.getLatestDialog();
        assertEquals("保存到“讲解宝典”", ((TextView) publish.findViewById(R.id.saveinfo)).getText().toString());
        // Confirming publishes the purchase as one trend, which then appears among the user's own
        // posts.
        publish.findViewById(R.id.btn_sure).performClick();
        until(() -> server.trends().trendsOf(mobile).size() == 1);
        until(() -> FriendsTest.texts(ownPosts()).contains("计算小练习"));
    }

    @Test
    public void publishScreensNothingStartsPostABookWithANoteAndSendTheirFixedItem() throws Exception {
        String mobile = "15018000017";
        Backend.loggedIn(mobile);
        Backend.profile();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.norletia.picqas.activity.PublishDynamicCommonActivity.class)
                .putExtra("item_id", "s1802").putExtra("item_type", 53);
        Activity screen = Robolectric.buildActivity(com.norletia.picqas.activity.PublishDynamicCommonActivity.class, intent).setup().get();
        assertEquals("发布动态，炫耀一下你买了习题集", ((TextView) screen.findViewById(R.id.btn_publish)).getText().toString());
        ((TextView) screen.findViewById(R.id.et_dynamic_content)).setText("刚买的几何题");
        afterAPause();
        screen.findViewById(R.id.btn_publish).performClick();
        until(screen::isFinishing);
        // Exactly one trend, the post just made.
        assertEquals(1, server.trends().trendsOf(mobile).size());
        until(() -> FriendsTest.texts(ownPosts()).contains("刚买的几何题"));

        // Built with no extras at all.
        Activity success = Robolectric.buildActivity(ExerciseBuySuccessActivity.class).setup().get();
        success.findViewById(R.id.publish).performClick();
        // Waits for the type-51 request itself, because its outcome leaves no trend to wait for.
        until(() -> server.requests().stream().anyMatch(r -> r.path.equals("/api/trend/publish") && "51".equals(r.params.get("type"))));
        assertEquals(1, server.trends().trendsOf(mobile).size()); // its fixed test item is nothing to publish
    }

    // Rules --------------------------------------------------------------------------------------

    @Test
    public void tooFewCoinsLeadToRechargeAndBuyNothing() throws Exception {
        String mobile = "15018000021";
        Backend.loggedIn(mobile);
        // 5 coins, fewer than the 9 that s1801 costs.
        server.wallet().setGold(mobile, 5);
        ExerciseBookDetailActivity book = open(ExerciseBookDetailActivity.class, tapBook("一次函数专练"));
        TextView buy = (TextView) book.findViewById(R.id.btn_buy);
        until(() -> "¥9 购买".equals(buy.getText().toString()));
        buy.performClick();
        confirm("消费9元");
        // After the price is confirmed, a balance dialog follows; confirming it starts
        // RechargeOptionActivity.
        confirm("钱包余额不足");
        assertEquals(RechargeOptionActivity.class.getName(), shadowOf(book).getNextStartedActivity().getComponent().getClassName());
        assertTrue(server.books().purchases(mobile).isEmpty());
        // The wallet is unchanged at 5 coins.
        assertEquals(5, server.wallet().gold(mobile));
    }

    @Test
    public void aMembershipTheServerNoLongerHoldsBuysWithCoinsInstead() throws Exception {
        String mobile = "15018000022";
        member(mobile, true);
        // Overrides member's grant with a membership of kind "4" that ended a day ago, while the
        // app still holds the profile that member fetched.
        server.wallet().setVip(mobile, "4", System.currentTimeMillis() - DAY); // ended since the app last asked
        server.wallet().setGold(mobile, 30);
        afterAPause();
        SpotQuestionDetailActivity page = open(SpotQuestionDetailActivity.class, tapBook("几何压轴题"));
        BridgeWebView web = (BridgeWebView) page.findViewById(R.id.webview_spot_question);
        until(() -> shown(page, R.id.btn_remark)); // a member as the app last heard
        afterAPause();
        // Paying falls back to coins: the same two dialogs a non-member sees, and 30 − 19 = 11
        // coins left.
        pageCalls(web, "payCharge", "{\"id\":\"s1802\"}");
        confirm("购买或成为会员");
        confirm("消费19元");
        until(() -> server.books().purchases(mobile).contains("s1802"));
        assertTrue(server.wallet().used(mobile).isEmpty());
        assertEquals(11, server.wallet().gold(mobile));
    }

    @Test
    public void anEvaluationIsEditedOnlyOnce() throws Exception {
        String mobile = "15018000023";
        // 力学入门 is the physics set, so ownEvaluations taps it in the subject-7 list.
        ExerciseEvaluateDetailActivity list = ownEvaluations(mobile, "力学入门", 7, "s1804", 2, "还行");
        PullToRefreshListView rows = (PullToRefreshListView) list.findViewById(R.id.evaluate_ptr_listview);
        // A single row: no other account has evaluated s1804.
        until(() -> rowTexts(rows).size() == 1);
        ExerciseEvaluateModifyActivity first = editOwn(list, rows);
        ((TextView) first.findViewById(R.id.evaluate_content)).setText("还行，就是有点难");
        first.findViewById(R.id.evaluate_confirm).performClick();
        until(first::isFinishing);

        ExerciseEvaluateModifyActivity second = editOwn(list, rows);
        ((TextView) second.findViewById(R.id.evaluate_content)).setText("改第二次");
        second.findViewById(R.id.evaluate_confirm).performClick();
        // The second edit is refused with a toast; the screen stays open and the server keeps the
        // first edit.
        until(() -> "评语只能修改一次".equals(LoginAccountTest.latestToast()));
        assertFalse(second.isFinishing());
        assertEquals("还行，就是有点难", server.books().evaluation(mobile, "s1804"));
    }

    @Test
    public void collectedSpecialsOpenTheirPageAndAnOfflineOneIsUncollected() throws Exception {
        String mobile = "15018000007";
        Backend.loggedIn(mobile);
        String live = server.trends().addSpecial("勾股定理专题", "勾股定理", 8, 2, 801, "勾股定理");
        String gone = server.trends().addSpecial("旧专题", "旧的专题", 8, 2, 802, "实数");
        // Taken offline after it is created, yet it stays collected until its row is tapped.
        server.books().takeOffline(gone);
        server.books().collect(mobile, live);
        server.books().collect(mobile, gone);
        Activity circle = Robolectric.buildActivity(com.norletia.picqas.activity.LearnCircleActivity.class).setup().get();
        until(() -> circle.findViewById(R.id.my_special_collection) != null);
        circle.findViewById(R.id.my_special_collection).performClick();
        Activity mine = open(MyCollectionActivity.class, shadowOf(circle).getNextStartedActivity());
        until(() -> mine.findViewById(R.id.pull_refresh_list) != null
                && rowTexts((PullToRefreshListView) mine.findViewById(R.id.pull_refresh_list)).size() == 2);
        ListView lv = ((PullToRefreshListView) mine.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // Rows follow the header views: the offline special is at header + 0 and the live one at
        // header + 1, and these indices depend on that order.
        View liveRow = lv.getAdapter().getView(lv.getHeaderViewsCount() + 1, null, lv);
        assertEquals(View.GONE, liveRow.findViewById(R.id.offline_img).getVisibility());
        liveRow.findViewById(R.id.collection_img).performClick();
        Intent special = shadowOf(mine).getNextStartedActivity();
        assertEquals(JsBridgeActivity.class.getName(), special.getComponent().getClassName());
        assertEquals(live, special.getStringExtra("specialId"));

        View goneRow = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
        assertEquals(View.VISIBLE, goneRow.findViewById(R.id.offline_img).getVisibility());
        // Tapping the offline special asks to remove it; confirming leaves only the live special
        // collected.
        goneRow.findViewById(R.id.collection_img).performClick();
        confirm("该专题已经下线");
        until(() -> server.books().collected(mobile).equals(Collections.singletonList(live)));
        // Data rows are the adapter count minus the header and footer views.
        until(() -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 1);
    }

    @Test
    public void specialPageFromAPushCollectsSharesAndOpensItsLinks() throws Exception {
        String mobile = "15018000008";
        Backend.loggedIn(mobile);
        String special = server.trends().addSpecial("一次函数专题", "讲透一次函数", 8, 2, 803, "一次函数");
        JsBridgeActivity page = pushedSpecial(special);
        BridgeWebView web = (BridgeWebView) page.findViewById(R.id.bridge_webview_special_detail);
        // The page is loaded from the server with the session token in its query.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/api/special/getSpecialContent?token="));

        // Waits until the screen has asked hasCollect before the menu is used.
        until(() -> server.requests().stream().anyMatch(r -> r.path.equals("/api/collection/hasCollect")));
        page.findViewById(R.id.nav_right_btn).performClick();
        ListView menu = find(popup().getContentView(), ListView.class);
        menu.performItemClick(null, 0, 0); // 收藏
        until(() -> server.books().collected(mobile).contains(special));
        // Collecting is followed by the publish dialog.
        until(() -> ShadowDialog.getLatestDialog() instanceof PubllishDynamicDialog);

        pageCalls(web, "share", "{\"id\":\"" + special + "\",\"title\":\"一次函数专题\",\"description\":\"讲透一次函数\"}");
        until(() -> ShadowDialog.getLatestDialog() instanceof com.norletia.picqas.widget.SocialShareDialog);
        AdapterView<?> targets = (AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.grid);
        targets.performItemClick(null, 5, 5); // 短信
        // The share is counted once on the server, and the page is told shareSuccess.
        until(() -> server.books().shareCount(special) == 1);
        assertNotNull(sentToPage(web, "shareSuccess"));

        // Registered only around the praise call, so loveStates holds just the refresh that call
        // posts, here loveState 1.
        FeedRefresh feed = new FeedRefresh();
        de.greenrobot.event.EventBus.getDefault().register(feed);
        pageCalls(web, "praiseChange", "{\"praiseStatus\":1}");
        de.greenrobot.event.EventBus.getDefault().unregister(feed);
        assertEquals(Collections.singletonList(1), feed.loveStates);

        // Each link handler starts its screen with the id or URL from the page's data as an extra;
        // started checks the target class and consumes the Intent.
        pageCalls(web, "toTeacherDetail", "{\"teacherId\":\"t1801\"}");
        assertEquals("t1801", started(page, TeacherDetailNewActivity.class).getStringExtra("teacher_id"));
        pageCalls(web, "toExercises", "{\"exercisesId\":\"s1801\"}");
        assertEquals("s1801", started(page, ExerciseBookDetailActivity.class).getStringExtra("item_id"));
        pageCalls(web, "evaluate", "{\"id\":\"" + special + "\"}");
        assertEquals(special, started(page, com.norletia.picqas.activity.VideoCommentActivity.class).getStringExtra("specialId"));
        pageCalls(web, "fullScreenBoard", "{\"id\":\"wb1\",\"url\":\"http://static.example/wb/1.mp4\",\"paused\":false,\"currentTime\":3}");
        assertEquals("http://static.example/wb/1.mp4", started(page, com.norletia.picqas.activity.VideoViewActivity.class).getStringExtra("board_url"));
        // requestFail from this page leaves the screen open.
        pageCalls(web, "requestFail", "{}");
        assertFalse(page.isFinishing());
    }

    @Test
    public void specialPageBuysItsExercisesWithCoinsOrMembership() throws Exception {
        String mobile = "15018000009";
        Backend.loggedIn(mobile);
        // 20 coins, enough for 19 but not for two such sets.
        server.wallet().setGold(mobile, 20);
        String special = server.trends().addSpecial("几何专题", "几何", 9, 2, 901, "全等");
        JsBridgeActivity page = pushedSpecial(special);
        BridgeWebView web = (BridgeWebView) page.findViewById(R.id.bridge_webview_special_detail);
        // With isPay false and a price, the app runs the buy flow: 1990 fen → 19 元.
        pageCalls(web, "showMoreExercises", "{\"exercisesId\":\"s1802\",\"isFree\":false,\"price\":1990,\"teacherId\":\"t1801\",\"isPay\":false}");
        confirm("购买或成为会员");
        confirm("消费19元");
        until(() -> ShadowDialog.getLatestDialog() instanceof PubllishDynamicDialog);
        assertEquals(Collections.singletonList("s1802"), server.books().purchases(mobile));
        // Confirming the publish dialog opens the bought set's page.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        assertEquals("s1802", started(page, SpotQuestionDetailActivity.class).getStringExtra("item_id"));
        // With isPay true, the set's page opens straight away, with no dialogs.
        pageCalls(web, "showMoreExercises", "{\"exercisesId\":\"s1802\",\"isFree\":false,\"price\":1990,\"teacherId\":\"t1801\",\"isPay\":true}");
        assertEquals("s1802", started(page, SpotQuestionDetailActivity.class).getStringExtra("item_id"));

        String memberMobile = "15018000109";
        member(memberMobile, true);
        JsBridgeActivity memberPage = pushedSpecial(special);
        afterAPause();
        pageCalls((BridgeWebView) memberPage.findViewById(R.id.bridge_webview_special_detail), "buyExercises",
                "{\"exercisesId\":\"s1801\",\"isFree\":false,\"price\":990,\"teacherId\":\"t1801\"}");
        // For a member, buyExercises uses the membership: it is recorded as "2:s1801", no purchase
        // is made, and the set's page then opens.
        until(() -> server.wallet().used(memberMobile).contains("2:s1801"));
        // peek leaves the Intent on the queue, so started below can still take it.
        until(() -> shadowOf(memberPage).peekNextStartedActivity() != null);
        assertEquals("s1801", started(memberPage, SpotQuestionDetailActivity.class).getStringExtra("item_id"));
        assertTrue(server.books().purchases(memberMobile).isEmpty());
    }

    @Test
    public void specialPageServedByTheBackendShowsItsSetsAndCallsTheAppToBuyAndPraise() throws Exception {
        String mobile = "15018000024";
        Backend.loggedIn(mobile);
        server.wallet().setGold(mobile, 20);
        String special = server.trends().addSpecial("函数图像专题", "从图像看一次函数", 9, 2, 902, "函数图像");
        // Puts the two explanations of s1801 in the special, so the page lists that set.
        server.books().putInSpecial(special, "a18011", "a18012");
        BridgeWebView web = (BridgeWebView) pushedSpecial(special).findViewById(R.id.bridge_webview_special_detail);

        // HtmlUnit stands in for the web view: it loads the page the activity loads, with a bridge that
        // keeps what the page calls; the test hands the page the user info the activity sent it.
        try (WebClient browser = Backend.browser()) {
            // Loads the same URL the activity's web view loaded, token included.
            HtmlPage page = browser.getPage(shadowOf(web).getLastLoadedUrl());
            Backend.recordBridge(page);
            // Gives the page the user-info message that the activity queued; the page then renders
            // its sets.
            page.executeJavaScript("handlers.userInfoReady("
                    + JSONObject.quote(new JSONObject(sentToPage(web, "userInfoReady")).getString("data")) + ");");
            String shown = page.asNormalizedText();
            // 990 fen shows as 9 元.
            assertTrue(shown, shown.contains("函数图像专题") && shown.contains("一次函数专练") && shown.contains("老师：陈思远")
                    && shown.contains("价格 9 元，未购买") && shown.contains("音频讲解") && shown.contains("白板讲解"));

            ((HtmlElement) page.getFirstByXPath("//button[.='购买']")).click();
            // The page's buy button sends buyExercises; its data carries the set id, the price in
            // fen and the teacher.
            String buy = Backend.lastCall(page, "buyExercises");
            JSONObject set = new JSONObject(buy);
            assertEquals("s1801", set.getString("exercisesId"));
            assertEquals(990, set.getInt("price"));
            assertEquals("t1801", set.getString("teacherId"));
            // Replayed into the Java handler: a non-member with 20 coins gets the 9 元 dialog.
            pageCalls(web, "buyExercises", buy);
            confirm("消费9元");
            until(() -> ShadowDialog.getLatestDialog() instanceof PubllishDynamicDialog);
            assertEquals(Collections.singletonList("s1801"), server.books().purchases(mobile));

            ((HtmlElement) page.getElementById("praise")).click();
            // The praise request runs as background page script; this waits up to 10,000 ms for
            // it.
            browser.waitForBackgroundJavaScript(10000);
            assertEquals(1, server.trends().special(special).praiseCount());
            assertEquals(1, new JSONObject(Backend.lastCall(page, "praiseChange")).getInt("praiseStatus"));

            // With the session expired, the next praise fails, and the page reports requestFail
            // with HTTP 401 and data status -3.
            server.accounts().expireSessions(mobile);
            ((HtmlElement) page.getElementById("praise")).click();
            browser.waitForBackgroundJavaScript(10000);
            JSONObject failed = new JSONObject(Backend.lastCall(page, "requestFail"));
            assertEquals(401, failed.getInt("xhrStatus"));
            assertEquals(-3, failed.getInt("dataStatus"));
        }
    }

    @Test
    public void specialCommentsAreListedAndReplied() throws Exception {
        String mobile = "15018000010";
        Backend.loggedIn(mobile);
        server.accounts().addAccount("15018000110", "secret12");
        String special = server.trends().addSpecial("方程专题", "方程", 7, 2, 701, "方程");
        // A reply from another account, so the list starts with one row.
        server.books().addReply("15018000110", special, "这个专题很有用");
        JsBridgeActivity page = pushedSpecial(special);
        pageCalls((BridgeWebView) page.findViewById(R.id.bridge_webview_special_detail), "evaluate", "{\"id\":\"" + special + "\"}");
        Activity comments = open(com.norletia.picqas.activity.VideoCommentActivity.class, shadowOf(page).getNextStartedActivity());
        until(() -> comments.findViewById(R.id.pull_refresh_list) != null);
        PullToRefreshListView rows = (PullToRefreshListView) comments.findViewById(R.id.pull_refresh_list);
        until(() -> rowTexts(rows).size() == 1 && rowTexts(rows).get(0).contains("这个专题很有用"));
        ((TextView) comments.findViewById(R.id.et_comment_video)).setText("谢谢分享");
        afterAPause();
        comments.findViewById(R.id.btn_comment_video).performClick();
        // The new reply is listed first, while the server keeps the replies oldest first.
        until(() -> rowTexts(rows).size() == 2 && rowTexts(rows).get(0).contains("谢谢分享"));
        assertEquals(Arrays.asList("这个专题很有用", "谢谢分享"), server.books().replies(special));
    }

    // Screens nothing in the app starts, opened by their Intent ------------------------------------

    @Test
    public void knowledgePointScreenShowsTheExerciseSubjectsAndCollectedSpecials() throws Exception {
        String mobile = "15018000011";
        Backend.loggedIn(mobile);
        String special = server.trends().addSpecial("函数专题", "函数", 8, 2, 804, "函数");
        server.books().collect(mobile, special);
        Activity screen = Robolectric.buildActivity(KnowledgePointActivity.class).setup().get();
        until(() -> screen.findViewById(R.id.btn_exercise) != null);
        screen.findViewById(R.id.teacher).performClick(); // 专题收藏
        until(() -> screen.findViewById(R.id.pull_refresh_list) != null
                && rowTexts((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).size() == 1);
        screen.findViewById(R.id.btn_exercise).performClick();
        // The exercise button starts MyExerciseActivity.
        started(screen, MyExerciseActivity.class);
    }

    @Test
    public void mySubjectBookScreenListsTheBooksBought() throws Exception {
        String mobile = "15018000012";
        Backend.loggedIn(mobile);
        server.wallet().setGold(mobile, 10);
        ExerciseBookDetailActivity book = open(ExerciseBookDetailActivity.class, tapBook("一次函数专练"));
        TextView buy = (TextView) book.findViewById(R.id.btn_buy);
        until(() -> "¥9 购买".equals(buy.getText().toString()));
        buy.performClick();
        confirm("消费9元");
        until(() -> server.books().purchases(mobile).contains("s1801"));
        Activity mine = Robolectric.buildActivity(MySubjectBookActivity.class).setup().get();
        PullToRefreshListView rows = (PullToRefreshListView) mine.findViewById(R.id.subjectBook);
        // Not yet rated, so the row reads 未评价.
        until(() -> rowTexts(rows).size() == 1 && rowTexts(rows).get(0).contains("一次函数专练")
                && rowTexts(rows).get(0).contains("未评价"));
        ListView lv = rows.getRefreshableView();
        // Position 1 is the first data row after the pull-to-refresh header.
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        Intent toBook = started(mine, ExerciseBookDetailActivity.class);
        assertEquals("s1801", toBook.getStringExtra("item_id"));

        // rated there while it had no comment yet, the book shows its rating in the row
        ExerciseBookDetailActivity opened = open(ExerciseBookDetailActivity.class, toBook);
        TextView rate = (TextView) opened.findViewById(R.id.btn_buy);
        until(() -> "我要评价".equals(rate.getText().toString()));
        rate.performClick();
        rateGood(opened, "例题很典型");
        // The row view is rebuilt from the adapter, so it reads the updated rating without any
        // scrolling.
        assertEquals("已好评:例题很典型", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_evaluate)).getText().toString());
    }

    @Test
    public void importantSpecialsListTheRecommendedOnesWhichShareAndOpenTheirPage() throws Exception {
        Backend.loggedIn("15018000018");
        server.trends().setGrade("15018000018", 7);
        Backend.profile();
        String special = server.trends().addSpecial("一元一次方程专题", "解一元一次方程", 7, 2, 711, "方程");
        server.books().addReply("15018000018", special, "学会了");
        ImportantSpecialActivity screen = Robolectric.buildActivity(ImportantSpecialActivity.class).setup().visible().get();
        // The feed fragment is assigned only after the screen is shown, so the field is polled.
        until(() -> ReflectionHelpers.getField(screen, "mLearnCircleRecommendFragment") != null);
        android.support.v4.app.Fragment feed = ReflectionHelpers.getField(screen, "mLearnCircleRecommendFragment");
        until(() -> feed.getView() != null);
        ListView list = ((PullToRefreshListView) feed.getView().findViewById(R.id.learn_circle_dynamic_list)).getRefreshableView();
        until(() -> list.getAdapter() != null && FriendsTest.texts(list).contains("解一元一次方程"));
        View row = FriendsTest.rowWith(list, "解一元一次方程");
        // One reply was added, so the comment count reads 1.
        assertEquals("1", ((TextView) row.findViewById(R.id.special_comment_count)).getText().toString().trim());
        row.findViewById(R.id.special_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.norletia.picqas.widget.SocialShareDialog);
        assertTrue(screen.shareUrl, screen.shareUrl.endsWith("/api/special/getSpecialContent?specialId=" + special));

        // The first data row sits right after the header views.
        int at = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        assertEquals(special, started(screen, JsBridgeActivity.class).getStringExtra("specialId"));
    }

    @Test
    public void aUserWithNoGradePicksOneAndGetsItsImportantSpecials() throws Exception {
        Backend.loggedIn("15018000026");
        Backend.profile();
        server.trends().addSpecial("勾股定理专题", "勾股定理的证明", 8, 2, 811, "勾股定理");
        ImportantSpecialActivity screen = Robolectric.buildActivity(ImportantSpecialActivity.class).setup().visible().get();
        until(() -> ReflectionHelpers.getField(screen, "mLearnCircleRecommendFragment") != null);
        android.support.v4.app.Fragment feed = ReflectionHelpers.getField(screen, "mLearnCircleRecommendFragment");
        // Without a grade, the feed first shows its grade selector.
        until(() -> feed.getView() != null && feed.getView().findViewById(R.id.select_grade).isShown());
        feed.getView().findViewById(R.id.middle_two).performClick(); // 初二
        ListView list = ((PullToRefreshListView) feed.getView().findViewById(R.id.learn_circle_dynamic_list)).getRefreshableView();
        // Once a grade is picked, the feed lists the special added in this test.
        until(() -> list.getAdapter() != null && FriendsTest.texts(list).contains("勾股定理的证明"));
    }

    @Test
    public void importantSpecialsCloseBeforeTheirFeedIsMadeAndKeepOneFeedWhenRecreated() throws Exception {
        Backend.loggedIn("15018000027");
        Backend.profile();
        // Built with create alone, so the screen is never started or resumed.
        ImportantSpecialActivity early = Robolectric.buildActivity(ImportantSpecialActivity.class).create().get();
        early.onBackPressed(); // the feed is made once the screen is shown
        assertTrue(early.isFinishing());

        org.robolectric.android.controller.ActivityController<ImportantSpecialActivity> screen =
                Robolectric.buildActivity(ImportantSpecialActivity.class).setup().visible();
        until(() -> ReflectionHelpers.getField(screen.get(), "mLearnCircleRecommendFragment") != null);
        Backend.settle();
        // recreate destroys and rebuilds the activity, and the fragment manager restores its
        // fragments, so the count below checks that no second feed was added.
        screen.recreate();
        until(() -> ReflectionHelpers.getField(screen.get(), "mLearnCircleRecommendFragment") != null);
        long feeds = screen.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.norletia.picqas.fragment.LearnCircleRecommemndFragment).count();
        assertEquals(1, feeds);
    }

    @Test
    public void lessonDetailShowsTheLessonAndSignsUpByPhone() throws Exception {
        com.norletia.picqas.model.HotLessonDbModel lesson = new com.norletia.picqas.model.HotLessonDbModel();
        lesson.lessonName = "暑期数学提高班";
        lesson.teacherName = "陈思远";
        lesson.lessonDesc = "每周两次";
        lesson.reserveNum = "12";
        lesson.limit = "30";
        lesson.reserveTelNum = "01012345678";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LessonDetailActivity.class).putExtra("hot_lesson_model", lesson);
        Activity screen = Robolectric.buildActivity(LessonDetailActivity.class, intent).setup().get();
        String shown = text(screen.getWindow().getDecorView());
        // Shows the reservation count against the limit of 30.
        assertTrue(shown, shown.contains("暑期数学提高班") && shown.contains("陈思远") && shown.contains("人已预约/30人"));
        screen.findViewById(R.id.courseware_purchase).performClick();
        // Confirming the phone dialog starts a call Intent for reserveTelNum.
        confirm("课程报名电话");
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals("tel:01012345678", call.getDataString());
    }

    @Test
    public void coursewareListLeadsToAnUnpaidPurchaseAndItsEvaluations() throws Exception {
        String mobile = "15018000013";
        Backend.loggedIn(mobile);
        server.books().addCoursewareComment("1", "小明", 5, "课件很清楚", 1427000000000L);
        // A bare FragmentActivity hosts the fragment on its content view.
        android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new com.norletia.picqas.fragment.ExcellentCourseWareFragment()).commitNow();
        ListView list = ((PullToRefreshListView) host.findViewById(R.id.excellent_courseware_fragment)).getRefreshableView();
        // Position 1 is the first row after the header.
        list.performItemClick(null, 1, 1);
        Activity pay = open(BasePayActivity.class, shadowOf(host).getNextStartedActivity());
        // The order count is taken before the tap; the tap reaches the payment charge endpoint,
        // yet no order is added.
        int before = server.wallet().orders(mobile).size();
        afterAPause();
        pay.findViewById(R.id.courseware_purchase).performClick();
        until(() -> server.requests().stream().anyMatch(r -> r.host.equals("pay.example") && r.path.equals("/payment/api/charge")));
        assertEquals(before, server.wallet().orders(mobile).size());

        pay.findViewById(R.id.evaluate_amount).performClick();
        Activity evaluations = open(EvaluateListActivity.class, shadowOf(pay).getNextStartedActivity());
        until(() -> evaluations.findViewById(R.id.evaluate_list_fragment) != null
                && rowTexts((PullToRefreshListView) evaluations.findViewById(R.id.evaluate_list_fragment)).size() == 1);
        assertTrue(text(evaluations.getWindow().getDecorView()).contains("课件很清楚"));
    }

    @Test
    public void discoveryLinksOpenTheirScreens() throws Exception {
        Backend.loggedIn("15018000014");
        android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DiscoveryFragment()).commitNow();
        // links[i] opens screens[i], so the two arrays must keep the same length and order.
        int[] links = {R.id.rl_important_special, R.id.rl_young_age, R.id.rl_teacher, R.id.rl_rank};
        Class<?>[] screens = {ImportantSpecialActivity.class, YouthAgeActivity.class, TeacherDynamicActivity.class, RankListActivity.class};
        for (int i = 0; i < links.length; i++) {
            host.findViewById(links[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        }
    }
    // ---------------------------------------------------------------------------------------------

    /** ExerciseSubjectFragment's subject tile starts the list with these extras. */
    private static Activity subjectList(int gradeId, String grade, int subjectId, String subject) {
        // Builds the list straight from the extras instead of tapping the find tab; tapBook passes
        // grade 9, 初三 and an empty subject name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExerciseSubjectListActivity.class)
                .putExtra("grade", grade).putExtra("subjectId", subjectId).putExtra("subject", subject)
                .putExtra("gradeId", gradeId);
        return Robolectric.buildActivity(ExerciseSubjectListActivity.class, intent).setup().get();
    }

    /** What the special list of the feed is told to refresh (the page's praise and shares). */
    public static final class FeedRefresh {
        /**
         * The loveState of each SpecialListFresh received, in the order they were posted.
         */
        final List<Integer> loveStates = new ArrayList<>();

        /**
         * Greenrobot's EventBus calls public onEvent methods by parameter type, so this receives
         * every SpecialListFresh posted while registered.
         */
        public void onEvent(com.norletia.picqas.event.SpecialListFresh e) {
            loveStates.add(e.loveState);
        }
    }

    /** The push pushSeminar opens Home, which starts the special's page. */
    private static JsBridgeActivity pushedSpecial(String special) {
        // The extras of a pushSeminar push: the title comes from the server's special, and the
        // other texts are empty.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("type", "pushSeminar")
                .putExtra("specialId", special).putExtra("otherId", "")
                .putExtra("title", server.trends().special(special).title).putExtra("description", "").putExtra("banner", "");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, push).setup().get();
        return open(JsBridgeActivity.class, shadowOf(home).getNextStartedActivity());
    }

    /** The screen the activity started last, checked to be of the type. */
    private static Intent started(Activity from, Class<? extends Activity> type) {
        // Robolectric's getNextStartedActivity takes the Intent off the activity's queue, so each
        // call sees the next one.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** A logged-in user whose profile the app fetched (as after login), a member or not. */
    private static void member(String mobile, boolean member) throws Exception {
        // Logs in first, grants membership kind "2" for 30 × DAY from now when asked, and only
        // then fetches the profile, so the profile carries the membership.
        Backend.loggedIn(mobile);
        if (member) {
            server.wallet().setVip(mobile, "2", System.currentTimeMillis() + 30 * DAY);
        }
        Backend.profile();
    }

    /** Home's "find" tab (the exercise subjects): taps a view of it and returns the screen it starts. */
    private static Intent fromFindTab(int id) throws Exception {
        HomeActivity home = findTab();
        home.findViewById(id).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    private static HomeActivity findTab() throws Exception {
        // Each call builds a new HomeActivity and switches it to the find tab.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.rb_tab_find).performClick();
        until(() -> home.findViewById(R.id.subject_gv) != null);
        return home;
    }

    /**
     * A member's first look at a web book uses it through the membership; after evaluating it
     * (in the app), the page offers to view the evaluations, which opens them.
     */
    private static ExerciseEvaluateDetailActivity ownEvaluations(String mobile, String book, int subjectId, String setId,
                                                                 int type, String evaluation) throws Exception {
        // Two visits. The first uses the set through membership and is waited for on the server;
        // the evaluation is then added on the server, so the second visit's button reads 查看评价.
        member(mobile, true);
        afterAPause();
        // tapBook's list is filtered by subjectId, so a physics set needs 7.
        open(SpotQuestionDetailActivity.class, tapBook(book, subjectId));
        until(() -> server.wallet().used(mobile).contains("2:" + setId));
        server.books().addEvaluation(mobile, setId, type, evaluation);
        SpotQuestionDetailActivity page = open(SpotQuestionDetailActivity.class, tapBook(book, subjectId));
        TextView remark = (TextView) page.findViewById(R.id.btn_remark);
        until(() -> "查看评价".equals(remark.getText().toString()));
        remark.performClick();
        return open(ExerciseEvaluateDetailActivity.class, shadowOf(page).getNextStartedActivity());
    }

    /** The user's own posts (MyDynamicActivity, which nothing in the app opens for oneself: by its Intent). */
    private static ListView ownPosts() throws Exception {
        // isme true makes the screen show the user's own posts.
        Intent mine = new Intent(RuntimeEnvironment.getApplication(), MyDynamicActivity.class).putExtra("isme", true);
        MyDynamicActivity posts = Robolectric.buildActivity(MyDynamicActivity.class, mine).setup().visible().get();
        android.support.v4.app.Fragment own = posts.getSupportFragmentManager().findFragmentById(R.id.fragment_dynamic_list);
        until(() -> own.getView() != null);
        ListView list = ((PullToRefreshListView) own.getView().findViewById(R.id.learn_circle_dynamic_list)).getRefreshableView();
        // Waits for at least one data row beyond the headers.
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
        return list;
    }

    /** The edit button on the user's own row of the evaluations opens the edit screen. */
    private static ExerciseEvaluateModifyActivity editOwn(Activity list, PullToRefreshListView rows) {
        ListView lv = rows.getRefreshableView();
        // Looks at data rows only, between the header and footer views.
        for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
            View edit = lv.getAdapter().getView(i, null, lv).findViewById(R.id.btn_edit_evaluate);
            // Only the user's own row shows its edit button.
            if (edit.getVisibility() == View.VISIBLE) {
                edit.performClick();
                return open(ExerciseEvaluateModifyActivity.class, shadowOf(list).getNextStartedActivity());
            }
        }
        throw new AssertionError("no row of the user's own");
    }

    /** A small picture, as the teacher's app uploads a board's cover. */
    private static byte[] png() throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // An 8 × 6 all-black RGB image, encoded as PNG in memory.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 6, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private static String entries(QuestionDetailActivity question) {
        // objs is read by reflection; String.valueOf gives the list's text, with each JSONObject
        // written as JSON, or "null" before the field is set.
        Object objs = ReflectionHelpers.getField(question, "objs");
        return String.valueOf(objs);
    }

    /** The texts of each row of a list, joined per row. */
    private static List<String> rowTexts(PullToRefreshListView rows) {
        List<String> texts = new ArrayList<>();
        ListView lv = rows.getRefreshableView();
        // Stops at once while the adapter is null, giving an empty list.
        for (int i = lv.getHeaderViewsCount(); lv.getAdapter() != null && i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
            texts.add(text(lv.getAdapter().getView(i, null, lv)));
        }
        return texts;
    }

    private static String text(View v) {
        // A TextView gives its text; a ViewGroup gives its children's texts, each followed by a
        // space, recursively; any other view gives an empty string.
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            b.append(text(((ViewGroup) v).getChildAt(i))).append(' ');
        }
        return b.toString();
    }

    /**
     * The pay and member buttons ignore a tap within 0.8 s of the last one anywhere in the app
     * (Utils.isFastDoubleClick keeps the time in a static): a user's taps are further apart.
     */
    private static void afterAPause() throws Exception {
        // 900 ms from now, 100 ms past the 0.8 s window; the wait polls the clock.
        long at = System.currentTimeMillis() + 900;
        until(() -> System.currentTimeMillis() >= at);
    }

    /** Taps the book in the list of its subject and returns the screen the row starts. */
    private static Intent tapBook(String name) throws Exception {
        // Subject 1, the math list that holds most of the seeded sets.
        return tapBook(name, 1);
    }

    private static Intent tapBook(String name, int subjectId) throws Exception {
        // Always the 初三 list, grade id 9.
        Activity list = subjectList(9, "初三", subjectId, "");
        PullToRefreshListView rows = (PullToRefreshListView) list.findViewById(R.id.pull_refresh_list);
        until(() -> names(rows).contains(name));
        // +1 skips the one header view; names counts from the first data row.
        int row = names(rows).indexOf(name) + 1;
        rows.getRefreshableView().performItemClick(null, row, row);
        return shadowOf(list).getNextStartedActivity();
    }

    /** The rating screen the book just opened: "good", with the comment, confirmed. */
    private static void rateGood(Activity book, String comment) throws Exception {
        // The book screen must have just started EvaluateAudioActivity; open asserts that.
        EvaluateAudioActivity evaluate = open(EvaluateAudioActivity.class, shadowOf(book).getNextStartedActivity());
        evaluate.findViewById(R.id.evaluate_good_layout).performClick();
        ((TextView) evaluate.findViewById(R.id.evaluate_content)).setText(comment);
        evaluate.findViewById(R.id.evaluate_confirm).performClick();
        until(evaluate::isFinishing);
    }

    private static <A extends Activity> A open(Class<A> type, Intent intent) {
        // Fails on an Intent for another class before any activity is built.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static List<String> names(PullToRefreshListView rows) {
        List<String> names = new ArrayList<>();
        ListView lv = rows.getRefreshableView();
        for (int i = lv.getHeaderViewsCount(); lv.getAdapter() != null && i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
            // Reads each data row's tv_course title, and returns empty while the adapter is null.
            names.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_course)).getText().toString());
        }
        return names;
    }

    /** The page's script calls a Java handler through the bridge, by its name, with its data. */
    private static void pageCalls(BridgeWebView web, String handler, String data) throws Exception {
        // Finds the object the bridge registered under __jsBridgeNative and calls its
        // send(handler, data, callback id) by reflection, as page script would; the callback id is
        // empty.
        Object nativeSide = shadowOf(web).getJavascriptInterface("__jsBridgeNative");
        Method send = nativeSide.getClass().getMethod("send", String.class, String.class, String.class);
        send.setAccessible(true);
        send.invoke(nativeSide, handler, data, "");
        Waits.until(() -> true);
    }

    /** The data of the last call of a page handler by the Java side (queued: the page never loads here), or null. */
    private static String sentToPage(BridgeWebView web, String handler) {
        // pending holds the messages the bridge queued for the page; since the page never loads,
        // nothing is taken off it.
        List<String> queued = ReflectionHelpers.getField(web, "pending");
        String data = null;
        for (String message : queued) {
            // A substring match on the message's handlerName. The loop runs to the end so the last
            // match wins; null is returned when none matches.
            if (message.contains("\"handlerName\":\"" + handler + "\"")) {
                data = message;
            }
        }
        return data;
    }

    /** Waits for the app's dialog that says text and taps its confirm button. */
    private static void confirm(String text) throws Exception {
        // Matches on part of the dialog's title; the right button is its confirm.
        until(() -> LoginAccountTest.shownDialog() != null && LoginAccountTest.titleOf(LoginAccountTest.shownDialog()).contains(text));
        LoginAccountTest.shownDialog().findViewById(R.id.right).performClick();
    }

    private static boolean shown(Activity a, int id) {
        // Only VISIBLE counts; INVISIBLE and GONE are both false.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static PopupWindow popup() {
        // The latest popup window shown anywhere in the application.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static <V> V find(View v, Class<V> type) {
        // Depth-first, checking the view itself before its children, and returning the first match
        // or null.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            V found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void until(Callable<Boolean> condition) throws Exception {
        // Delegates to Waits.until, which the tests rely on for every wait.
        Waits.until(condition);
    }
}
