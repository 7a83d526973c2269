/*
 * Robolectric tests drive the app's circle forum and study-topic screens against one stub server
 * that the whole class shares, each test starting from a logged-in account whose profile has been
 * fetched. A test seeds topics, replies, banners or report types straight on the server, builds
 * each screen from the intent the previous screen recorded, taps views and list rows, and then
 * checks both what the server received and what the lists show. The private helpers at the bottom
 * find a fragment's list, read row texts past header and footer views, and turn a text back into
 * an adapter position, so tests find rows by their content and not by a fixed index. Setup clears
 * the static event bus and the application's grade and subject maps before each test, and teardown
 * lets pending calls finish after it.
 */
package com.norletia.picqas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norletia.picqas.activity.AdvertisementDetailActivity;
import com.norletia.picqas.activity.AnswerDetailActivity;
import com.norletia.picqas.activity.AnswerEarnScoresActivity;
import com.norletia.picqas.activity.SubjectDetailActivity;
import com.norletia.picqas.api.AuthAPI;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.widget.ListviewDialog;
import com.norletia.picqas.widget.SocialShareDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import de.greenrobot.event.EventBus;

import me.nereo.imagechoose.MultiImageSelectorActivity;
import song.image.crop.CropImageActivity;
import stubs.server.Circle;
import stubs.server.StubServer;
import stubs.server.StudyTopics;

/** The circle forum and the study topics, each job from its route, logged in. */
@RunWith(RobolectricTestRunner.class)
public class CircleTest {
    /**
     * Shared by every test and never emptied between them, so each test uses its own mobile
     * numbers and texts and looks for its own rows instead of expecting an empty server.
     */
    private static StubServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Fetched once, before the first test, so accounts and topics added by earlier tests stay
        // on the server for later ones.
        server = Backend.server();
    }

    /**
     * Each test is a new process of the app: the screens of earlier tests (their Home still
     * registered for the post event) and the grades they loaded do not carry over.
     */
    @Before
    public void newProcess() {
        // With the private static default instance set to null, the next EventBus.getDefault()
        // call builds a fresh bus, so activities built by earlier tests no longer receive events
        // posted in this one.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // Nulling the cached maps makes screens load grades and subjects again instead of reusing
        // the ones an earlier test fetched.
        EDUApplication.gradeMap = null;
        EDUApplication.subjectMap = null;
    }

    /** The test's calls under way are answered, and its screens handle them, before the next test starts. */
    @After
    public void settle() throws Exception {
        // JUnit runs this after each test even when the test fails, so a failing test still leaves
        // no calls under way for the next.
        Backend.settle();
    }

    @Test
    public void circleHomeShowsHotNewAndStarTopics() throws Exception {
        // The logged-in viewer; a second account writes the topics so they are another user's
        // posts.
        loggedInWithProfile("15017000001");
        server.accounts().addAccount("15017000002", "secret12");
        // The supported topic is created before the starred one, so the new tab must list it
        // second while the hot tab lists it first.
        String hot = server.circle().addTopic("15017000002", "热门的帖子");
        // One support from its author is what sets this topic apart from the other in the hot
        // tab's order.
        server.circle().support("15017000002", hot);
        String star = server.circle().addTopic("15017000002", "小黄星的帖子");
        // Only this topic is starred, so the star tab must leave the supported one out.
        server.circle().star(star);

        // Reaching the circle through Home's Mine tab checks the route a user takes as well as the
        // screen it ends on.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent next = LoginAccountTest.tapInMineTab(home, R.id.tv_enter);
        assertEquals(EnterCircleActivityNew.class.getName(), next.getComponent().getClassName());
        EnterCircleActivityNew circle = Robolectric.buildActivity(EnterCircleActivityNew.class, next).setup().get();

        // Tab type 1 is the hot tab; waiting for the later-created topic means both seeded topics
        // are in the list before their order is compared.
        List<String> hotTab = contents(waitForTopic(circle, 1, "小黄星的帖子"));
        // The supported topic ranks above the newer starred one, which the new tab below orders
        // the other way round.
        assertTrue(hotTab.indexOf("热门的帖子") < hotTab.indexOf("小黄星的帖子"));
        circle.findViewById(R.id.tab_fresh).performClick();
        // Tab type 2 is the new tab; it waits for the older topic so both rows are loaded before
        // their order is compared.
        List<String> newTab = contents(waitForTopic(circle, 2, "热门的帖子"));
        // Newest first: the starred topic was added after the supported one, so its index is
        // lower.
        assertTrue(newTab.indexOf("小黄星的帖子") < newTab.indexOf("热门的帖子"));
        circle.findViewById(R.id.tab_star).performClick();
        List<String> starTab = contents(waitForTopic(circle, 3, "小黄星的帖子"));
        // Only the starred topic qualifies, so the supported one must be absent.
        assertFalse(starTab.contains("热门的帖子"));

        circle.findViewById(R.id.my_message).performClick();
        Intent messages = shadowOf(circle).getNextStartedActivity();
        assertEquals(MessageListActivity.class.getName(), messages.getComponent().getClassName());
        // The default of 0 makes a missing extra fail instead of passing by chance.
        assertEquals(3, messages.getIntExtra("section", 0));
    }

    @Test
    public void topicListSupportsAndPraisesATopic() throws Exception {
        loggedInWithProfile("15017000003");
        server.accounts().addAccount("15017000004", "secret12");
        // The third argument gives the topic a picture, so its row has the photo view tapped
        // below.
        String topic = server.circle().addTopic("15017000004", "有图的帖子", "http://static.example/upload?f=p.jpg");

        EnterCircleActivityNew circle = openCircle();
        ListView list = waitForTopic(circle, 1, "有图的帖子");
        // rowOf builds the row again from the adapter, so the click runs the listener the adapter
        // sets on the current row.
        rowOf(list, "有图的帖子").findViewById(R.id.love).performClick();
        // The condition is checked against the server, so it only passes once the support call has
        // reached it.
        Waits.until(() -> server.circle().topic(topic).supportCount() == 1);

        // The row is fetched again before each tap because the adapter may have been refreshed by
        // the support.
        tapQuickly(rowOf(list, "有图的帖子").findViewById(R.id.photo));
        tapQuickly(rowOf(list, "有图的帖子").findViewById(R.id.photo));
        // Two short taps give a praise count of 2, so each tap sends exactly one praise.
        Waits.until(() -> server.circle().topic(topic).praiseCount == 2);
    }

    @Test
    public void myPostsRepliesAndSupportsListWhatTheUserDid() throws Exception {
        loggedInWithProfile("15017000005");
        server.accounts().addAccount("15017000006", "secret12");
        // The user's own topic belongs only in the my-posts list.
        server.circle().addTopic("15017000005", "我发的帖子");
        String replied = server.circle().addTopic("15017000006", "我评论过的帖子");
        // A reply by the user on another's topic belongs only in the replied list.
        server.circle().addReply("15017000005", replied, "我的评论");
        String liked = server.circle().addTopic("15017000006", "我赞过的帖子");
        // A support by the user on another's topic belongs only in the supported list.
        server.circle().support("15017000005", liked);

        EnterCircleActivityNew circle = openCircle();
        // Menu position 1 of the new circle home opens the user's own posts, holding just the one
        // topic.
        assertEquals(Arrays.asList("我发的帖子"), contents(listOfMenuItem(circle, 1, "我发的帖子")));
        // Menu position 2 opens the same MyPostActivity class, here listing topics the user
        // replied to.
        ListView repliedList = listOfMenuItem(circle, 2, "我评论过的帖子");
        assertEquals(Arrays.asList("我评论过的帖子"), contents(repliedList));
        // The replied row also carries the user's own reply text in its own view.
        assertEquals("我的评论", ((TextView) rowOf(repliedList, "我评论过的帖子").findViewById(R.id.myreply_tv)).getText().toString());
        // the older circle home's menu also lists the topics one supports (its link is in the friends'
        // empty list, whose friend paths are not served yet)
        EnterCircleActivity old = Robolectric.buildActivity(EnterCircleActivity.class).setup().get();
        // Position 3 of the older home's menu; openMenuItem taps its different menu button because
        // this screen is an EnterCircleActivity.
        assertEquals(Arrays.asList("我赞过的帖子"), contents(listOfMenuItem(old, 3, "我赞过的帖子")));
    }

    @Test
    public void deletingOnesOwnTopicFromMyPosts() throws Exception {
        loggedInWithProfile("15017000007");
        // The user writes the topic, so its row must offer the delete button.
        String mine = server.circle().addTopic("15017000007", "要删的帖子");
        EnterCircleActivityNew circle = openCircle();
        MyPostActivity myPosts = openMenuItem(circle, 1, MyPostActivity.class);
        // Tab type 0 accepts whichever circle fragment the my-posts screen shows.
        ListView list = waitForTopic(myPosts, 0, "要删的帖子");

        View delete = rowOf(list, "要删的帖子").findViewById(R.id.iv_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // The latest dialog is the delete confirmation; its right button confirms.
        ShadowDialog.getLatestDialog().findViewById(com.melravan.R.id.right).performClick();
        // A deleted topic is no longer found on the server, so the lookup returns null.
        Waits.until(() -> server.circle().topic(mine) == null);
        // The list counts as empty once the adapter holds only its header views.
        Waits.until(() -> list.getAdapter().getCount() == list.getHeaderViewsCount());
    }

    @Test
    public void newPostWithAnAlbumPictureIsUploadedByHomeAndListed() throws Exception {
        loggedInWithProfile("15017000008");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent next = LoginAccountTest.tapInMineTab(home, R.id.tv_enter);
        EnterCircleActivityNew circle = Robolectric.buildActivity(EnterCircleActivityNew.class, next).setup().get();

        // A plain click on the post button opens the picture-source dialog; a long click starts a
        // post without a picture.
        circle.findViewById(R.id.post_iv).performClick();
        chooseInDialog(1); // 从相册选择
        ShadowActivity.IntentForResult picker = shadowOf(circle).getNextStartedActivityForResult();
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The picker lets the user choose at most four pictures, matching the four-picture grid
        // test below.
        assertEquals(4, picker.intent.getIntExtra("max_select_count", 0));
        // A real JPEG file is needed because the crop screen and the upload read its bytes.
        ArrayList<String> picked = new ArrayList<>(Arrays.asList(picture("album.jpg")));
        // Hands the picker's result back as if one album picture had been chosen under the
        // select_result key.
        shadowOf(circle).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        // After the album pick the circle home starts the crop screen, which has to run before the
        // post screen is started.
        crop(circle);

        // Once the cropped picture comes back, the circle home starts the new-post screen for a
        // result.
        ShadowActivity.IntentForResult post = shadowOf(circle).getNextStartedActivityForResult();
        assertEquals(NewPostActivity.class.getName(), post.intent.getComponent().getClassName());
        NewPostActivity newPost = Robolectric.buildActivity(NewPostActivity.class, post.intent).setup().get();
        LoginAccountTest.type(newPost, R.id.postEdit, "看我拍的题");
        LoginAccountTest.tap(newPost, R.id.publish);
        // Publishing closes the screen at once, so the upload and the post happen afterwards and
        // are waited for below.
        assertTrue(newPost.isFinishing());

        // The newest topic sits at index 0 of the server's list, so the check waits for this post
        // to reach the head.
        Waits.until(() -> !server.circle().topics().isEmpty() && "看我拍的题".equals(server.circle().topics().get(0).content));
        Circle.Post created = server.circle().topics().get(0);
        // Exactly one topic by this author means publishing posted once; authors are compared by
        // identity.
        assertEquals(1, server.circle().topics().stream().filter(t -> t.author == created.author).count());
        // The single cropped picture gives exactly one image URL on the topic.
        assertEquals(1, created.images.size());
        // The URL leads to a stored file with bytes, so the upload held picture data.
        assertTrue(server.files().file(created.images.get(0)).length > 0);
        // The post then shows in the new tab (type 2) of the circle home that is still open.
        waitForTopic(circle, 2, "看我拍的题");
        assertEquals("发帖成功", LoginAccountTest.latestToast());
    }

    @Test
    public void postDetailShowsCommentsTakesAReplyAndDeletesIt() throws Exception {
        loggedInWithProfile("15017000009");
        server.accounts().addAccount("15017000010", "secret12");
        String topic = server.circle().addTopic("15017000010", "求解这道题");
        // One comment already exists, so the new reply will be the second.
        server.circle().addReply("15017000010", topic, "第一条评论");

        CircleDetailActivity detail = openDetail("求解这道题");
        ListView comments = waitForComment(detail, "第一条评论");
        LoginAccountTest.type(detail, R.id.input_answer, "我来回答");
        LoginAccountTest.tapAfterAPause(detail, R.id.answer);
        // Two replies means the seeded comment plus the one typed here reached the server.
        Waits.until(() -> server.circle().replies(topic).size() == 2);
        // Replies are kept in posting order, so index 1 is the one just sent.
        assertEquals("我来回答", server.circle().replies(topic).get(1).content);
        waitForComment(detail, "我来回答");

        // For example, if "我来回答" is comment index 1, its adapter position is 3.
        int mine = commentTexts(comments).indexOf("我来回答") + 2; // after the list's and the post's headers
        // Clicking one's own comment asks whether to delete it, which the right button confirms.
        comments.performItemClick(comments.getAdapter().getView(mine, null, comments), mine, mine);
        ShadowDialog.getLatestDialog().findViewById(com.melravan.R.id.right).performClick();
        // Back to one reply: the seeded comment stays and only the user's own is removed.
        Waits.until(() -> server.circle().replies(topic).size() == 1);
    }

    @Test
    public void postDetailSupportsSharesAndReportsAnothersTopic() throws Exception {
        loggedInWithProfile("15017000011");
        server.accounts().addAccount("15017000012", "secret12");
        String topic = server.circle().addTopic("15017000012", "可以举报的帖子");
        // Seeds a report type; its first two values reappear at the start of the report key
        // checked at the end.
        server.circle().addReportType("2", 7, "广告");

        CircleDetailActivity detail = openDetail("可以举报的帖子");
        // The like button is only found once the topic has loaded into the detail screen.
        Waits.until(() -> detail.findViewById(R.id.love) != null);
        detail.findViewById(R.id.love).performClick();
        Waits.until(() -> server.circle().topic(topic).supportCount() == 1);

        // The show_tip button opens the share dialog on this screen, not a menu as on the circle
        // home.
        detail.findViewById(R.id.show_tip).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SocialShareDialog);
        // The share link is kept in a static field, set when the topic loaded, and ends with this
        // topic's id.
        assertTrue(CircleDetailActivity.targetUrl.endsWith("/api/share_topic/" + topic));

        // On the detail screen the my_message button opens a popup menu whose items depend on the
        // topic's author.
        detail.findViewById(R.id.my_message).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.action_lv);
        // For another user's topic the first item is to report it.
        assertEquals("举报", ((TextView) menu.getAdapter().getView(0, null, menu).findViewById(R.id.action_tv)).getText().toString());
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        // Reporting first fetches the report types, so the list dialog appears only later.
        Waits.until(() -> ShadowDialog.getLatestDialog() instanceof ListviewDialog);
        // Row 0 is the one report type that this class seeds.
        chooseInDialog(0);
        Waits.until(() -> server.circle().reports().size() == 1);
        // The report is stored as a key starting with the type's first value, the topic id and the
        // type's number, each followed by a slash.
        assertTrue(server.circle().reports().get(0).startsWith("2/" + topic + "/7/"));
    }

    @Test
    public void bannersListFromTheMenuAndThePushAndOpenTheirPage() throws Exception {
        loggedInWithProfile("15017000013");
        // A banner with a title, an image and the page it links to.
        server.circle().addBanner("期末冲刺活动", "http://static.example/upload?f=banner.jpg", "http://www.example/act/1.html");

        // Menu position 0 of the circle home opens the banner list.
        OpsActivity ops = openMenuItem(openCircle(), 0, OpsActivity.class);
        ListView list = ((PullToRefreshListView) ops.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // Waits until at least one row sits past the header views.
        Waits.until(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
        // Position 1 is the first row after a single header view.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("期末冲刺活动", ((TextView) row.findViewById(R.id.op_tv)).getText().toString());
        list.performItemClick(row, 1, 1);
        Intent page = shadowOf(ops).getNextStartedActivity();
        assertEquals(AdvertisementDetailActivity.class.getName(), page.getComponent().getClassName());
        // The page link travels in the extra named imageUrl, as the code stands.
        assertEquals("http://www.example/act/1.html", page.getStringExtra("imageUrl"));
        Activity pageScreen = Robolectric.buildActivity(AdvertisementDetailActivity.class, page).setup().get();
        WebView web = (WebView) pageScreen.findViewById(R.id.webView_ops);
        // The advertisement screen loads that link in its web view when it is set up.
        assertEquals("http://www.example/act/1.html", shadowOf(web).getLastLoadedUrl());

        // A push carrying type openGG makes Home start the banner list itself.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("type", "openGG");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, push).setup().get();
        assertEquals(OpsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void answerToEarnScoreHubListsOpenTopicsAndLeadsToMyAsksAndAnswers() throws Exception {
        loggedInWithProfile("15017000014");
        server.accounts().addAccount("15017000015", "secret12");
        // The grade and subject arguments match the filter test below, where "2","2" is the
        // second-grade maths topic.
        server.studyTopics().ask("15017000015", "三角形内角和是多少", "1", "2", 5);
        // This topic is answered by the viewer below, so it belongs only in the my-answers list.
        String other = server.studyTopics().ask("15017000015", "我答过的题", "1", "2", 0);
        server.studyTopics().answer("15017000014", other, "180度");
        // The viewer's own question shows in the hub as well as in my-asks.
        server.studyTopics().ask("15017000014", "我问的题", "1", "2", 3);

        // nothing in the app starts the hub (MyAnswerList's empty view, itself reached from the hub, does)
        AnswerEarnScoresActivity hub = Robolectric.buildActivity(AnswerEarnScoresActivity.class).setup().get();
        // The hub lists open topics from every user, the viewer's own included.
        assertTrue(studyTexts(waitForStudyList(hub, "三角形内角和是多少")).contains("我问的题"));

        hub.findViewById(R.id.rl_my_ask).performClick();
        // The my-asks screen is built from the intent the hub started.
        Activity asks = Robolectric.buildActivity(MyAskListActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        // Only the viewer's own question appears, not the other account's topics.
        assertEquals(Arrays.asList("我问的题"), studyTexts(waitForStudyList(asks, "我问的题")));
        hub.findViewById(R.id.rl_my_answer).performClick();
        Activity answers = Robolectric.buildActivity(MyAnswerListActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        // Only the topic the viewer answered appears in my-answers.
        assertEquals(Arrays.asList("我答过的题"), studyTexts(waitForStudyList(answers, "我答过的题")));
    }

    @Test
    public void topicDetailTakesAnAnswerAndOpensItsThread() throws Exception {
        String me = loggedInWithProfile("15017000016");
        server.accounts().addAccount("15017000017", "secret12");
        // Another user's question, so the detail screen offers an answer input.
        String topic = server.studyTopics().ask("15017000017", "求函数的定义域", "1", "2", 5);

        AnswerEarnScoresActivity hub = Robolectric.buildActivity(AnswerEarnScoresActivity.class).setup().get();
        SubjectDetailActivity detail = openStudyTopic(hub, waitForStudyList(hub, "求函数的定义域"), "求函数的定义域");
        // The input bar becomes visible once the detail knows the topic is not the viewer's own.
        Waits.until(() -> detail.findViewById(R.id.subject_detail_input_bar).getVisibility() == View.VISIBLE);
        LoginAccountTest.type(detail, R.id.input_answer, "x大于0");
        LoginAccountTest.tapAfterAPause(detail, R.id.answer);
        Waits.until(() -> server.studyTopics().replies(topic).size() == 1);
        // The first and only reply on the server is the text just typed.
        assertEquals("x大于0", server.studyTopics().replies(topic).get(0).content);

        // The thread screen starts after the reply is accepted, so the test waits for it.
        Waits.until(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent thread = shadowOf(detail).getNextStartedActivity();
        assertEquals(AnswerDetailActivity.class.getName(), thread.getComponent().getClassName());
        // The thread is opened for the replier, here the viewer.
        assertEquals(me, thread.getStringExtra("author_id"));
    }

    @Test
    public void acceptingAnAnswerFromMyAsksMarksItOnce() throws Exception {
        loggedInWithProfile("15017000018");
        server.accounts().addAccount("15017000019", "secret12");
        String topic = server.studyTopics().ask("15017000018", "请采纳我的问题", "1", "2", 5);
        // The other account answers, giving the viewer an answer to accept.
        server.studyTopics().answer("15017000019", topic, "答案是2");

        AnswerEarnScoresActivity hub = Robolectric.buildActivity(AnswerEarnScoresActivity.class).setup().get();
        hub.findViewById(R.id.rl_my_ask).performClick();
        Activity asks = Robolectric.buildActivity(MyAskListActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        SubjectDetailActivity detail = openStudyTopic(asks, waitForStudyList(asks, "请采纳我的问题"), "请采纳我的问题");
        // The answer's row carries an accept label while nothing has been accepted.
        TextView accept = waitForAnswerRow(detail, "答案是2", R.id.subject_detail_post_reply_is_accept);
        assertEquals(View.VISIBLE, accept.getVisibility());
        // On one's own topic the answer input bar is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.subject_detail_input_bar).getVisibility());
        accept.performClick();
        // The latest dialog is the accept confirmation that the click opened.
        Dialog confirm = ShadowDialog.getLatestDialog();
        long later = System.currentTimeMillis() + 900; // the confirm ignores a tap just after another
        Waits.until(() -> System.currentTimeMillis() >= later);
        confirm.findViewById(com.melravan.R.id.right).performClick();

        String answerer = server.accounts().account("15017000019").userId;
        // The topic's best reply user becomes the answerer's id once the accept reaches the
        // server.
        Waits.until(() -> answerer.equals(server.studyTopics().topic(topic).bestReplyUserId));
        // The answerer's accept count is exactly 1, so confirming counted once.
        assertEquals(1, server.accounts().account("15017000019").acceptCount);
        // After accepting, the row shows the honour mark and the accept label is hidden.
        Waits.until(() -> waitForAnswerRow(detail, "答案是2", R.id.subject_detail_post_reply_honor).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, waitForAnswerRow(detail, "答案是2", R.id.subject_detail_post_reply_is_accept).getVisibility());
    }

    @Test
    public void competitionPushOpensTheAnswerThreadWhereTheAuthorReplies() throws Exception {
        String me = loggedInWithProfile("15017000020");
        server.accounts().addAccount("15017000021", "secret12");
        // The viewer asks and the other account answers, so a thread between them exists.
        String topic = server.studyTopics().ask("15017000020", "这题怎么做", "1", "2", 5);
        server.studyTopics().answer("15017000021", topic, "先画图");
        String answerer = server.accounts().account("15017000021").userId;

        // A competition push with push type 3010 names the topic and the answerer whose thread is
        // opened.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("type", "competion")
                .putExtra("pushType", 3010).putExtra("topicId", topic).putExtra("userid", answerer);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, push).setup().get();
        // Home turns this push straight into the answer thread for that topic and answerer.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(AnswerDetailActivity.class.getName(), next.getComponent().getClassName());
        AnswerDetailActivity thread = Robolectric.buildActivity(AnswerDetailActivity.class, next).setup().get();
        ListView list = ((PullToRefreshListView) thread.findViewById(R.id.answer_detail_list_new)).getRefreshableView();
        // Waits until the thread has rows beyond its headers, so its data has loaded.
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());

        // The input bar shows once the thread has loaded.
        Waits.until(() -> thread.findViewById(R.id.answer_detail_input_bar).getVisibility() == View.VISIBLE);
        LoginAccountTest.type(thread, R.id.input_answer, "画完了呢");
        LoginAccountTest.tapAfterAPause(thread, R.id.answer);
        // Two replies: the seeded answer and the author's new one.
        Waits.until(() -> server.studyTopics().replies(topic).size() == 2);
        StudyTopics.Post reply = server.studyTopics().replies(topic).get(1);
        // The reply is by the topic's author, the viewer.
        assertEquals(me, reply.author.userId);
        // It belongs to the answerer's thread, whose id is the answerer's user id.
        assertEquals(answerer, reply.thread);
    }

    @Test
    public void gradeSubjectFilterIsSavedAndNarrowsTheHubsTopics() throws Exception {
        loggedInWithProfile("15017000022");
        server.accounts().addAccount("15017000023", "secret12");
        // Grade 2 maths and unanswered is the only topic that meets all three filters set below.
        server.studyTopics().ask("15017000023", "二年级数学没人答", "2", "2", 1);
        String answered = server.studyTopics().ask("15017000023", "二年级数学有人答", "2", "2", 1);
        // Answered, so the not-answered filter must drop it.
        server.studyTopics().answer("15017000022", answered, "答了");
        // Another grade and subject, shown before filtering and dropped after.
        server.studyTopics().ask("15017000023", "一年级语文", "1", "1", 1);
        Robolectric.buildActivity(HomeActivity.class).setup(); // it loads the grades and subjects
        // Mode 0 is MODE_PRIVATE; the filter screen writes its choices to this file.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("grade_subject", 0);
        // Both counts being positive means Home has stored grades and subjects for the filter
        // screen's grids.
        Waits.until(() -> prefs.getInt("grade_count", 0) > 0 && prefs.getInt("subject_name_count", 0) > 0);

        // The controller is kept so the hub can be paused and resumed after filtering.
        ActivityController<AnswerEarnScoresActivity> hubController = Robolectric.buildActivity(AnswerEarnScoresActivity.class).setup();
        AnswerEarnScoresActivity hub = hubController.get();
        // Before filtering, the hub shows topics from other grades too.
        waitForStudyList(hub, "一年级语文");
        // The right text button opens the filter screen.
        hub.findViewById(R.id.right_text_view).performClick(); // 筛选
        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(GradeSubjectActivity.class.getName(), next.getComponent().getClassName());
        GradeSubjectActivity filter = Robolectric.buildActivity(GradeSubjectActivity.class, next).setup().get();
        GridView grades = (GridView) filter.findViewById(R.id.gridview_grade);
        // Grid position 2 is stored as grade "2", which the check below reads back; no row view is
        // passed.
        grades.performItemClick(null, 2, 2); // 二年级
        GridView subjects = (GridView) filter.findViewById(R.id.gridview_scince);
        // Subject position 2 is likewise stored as subject "2".
        subjects.performItemClick(null, 2, 2); // 数学
        filter.findViewById(R.id.answer_count).performClick(); // not answered yet
        LoginAccountTest.tapAfterAPause(filter, R.id.btn_ok);
        assertTrue(filter.isFinishing());
        // Finishing the filter saved the choices to the shared preferences file.
        assertEquals("2", prefs.getString("grade", ""));
        assertEquals("2", prefs.getString("subject", ""));
        // The reply status "1" stands for the not-answered choice tapped above.
        assertEquals("1", prefs.getString("replystatus", ""));

        // Pausing and resuming the hub makes it load its list again with the saved filter.
        hubController.pause().resume();
        ListView list = ((PullToRefreshListView) hub.findViewById(R.id.post_list)).getRefreshableView();
        // Exactly one topic remains; equals also fails if any other seeded topic slips through.
        Waits.until(() -> studyTexts(list).equals(Arrays.asList("二年级数学没人答")));
    }

    @Test
    public void youthAgeListsTheCircleByKind() throws Exception {
        loggedInWithProfile("15017000024");
        server.accounts().addAccount("15017000025", "secret12");
        server.circle().addTopic("15017000025", "同龄人的帖子");

        // The peers screen holds a circle fragment of tab type 1 at first.
        YouthAgeActivity peers = Robolectric.buildActivity(YouthAgeActivity.class).setup().get();
        waitForTopic(peers, 1, "同龄人的帖子");
        // Tapping the kind row opens a popup menu of list kinds.
        peers.findViewById(R.id.rl_youth_kind).performClick();
        ListView kinds = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.action_lv);
        kinds.performItemClick(kinds.getAdapter().getView(1, null, kinds), 1, 1); // 新鲜
        // Choosing the second kind swaps in a fragment of tab type 2, which again lists the topic.
        waitForTopic(peers, 2, "同龄人的帖子");
        // The chosen kind's name replaces the label on the kind row.
        assertEquals("新鲜", ((TextView) peers.findViewById(R.id.tv_youth_kind)).getText().toString());
    }

    @Test
    public void anEmptyPostCannotBePublished() throws Exception {
        loggedInWithProfile("15017000026");
        EnterCircleActivityNew circle = openCircle();
        circle.findViewById(R.id.post_iv).performLongClick(); // a post without a picture
        Intent next = shadowOf(circle).getNextStartedActivity();
        // The default of true means a missing extra fails the check.
        assertFalse(next.getBooleanExtra("has_pic", true));
        NewPostActivity newPost = Robolectric.buildActivity(NewPostActivity.class, next).setup().get();
        View publish = newPost.findViewById(R.id.publish);
        // With no text and no picture, publish starts out not clickable.
        assertFalse(publish.isClickable());
        LoginAccountTest.type(newPost, R.id.postEdit, "有字了");
        // Any text makes publish clickable, and clearing it undoes that.
        assertTrue(publish.isClickable());
        LoginAccountTest.type(newPost, R.id.postEdit, "");
        assertFalse(publish.isClickable());
    }

    @Test
    public void fourPicturesFillTheGridAndHomeUploadsEachInOrder() throws Exception {
        loggedInWithProfile("15017000027");
        Robolectric.buildActivity(HomeActivity.class).setup();
        ArrayList<String> four = new ArrayList<>();
        // Four pictures, the most the album picker allows.
        for (int i = 1; i <= 4; i++) {
            four.add(picture("four" + i + ".jpg"));
        }
        // The post intent is built here with a tag, has_pic set and the four paths, skipping the
        // picker and crop.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewPostActivity.class)
                .putExtra("tag_id", "2").putExtra("has_pic", true).putStringArrayListExtra("imgpath", four);
        NewPostActivity newPost = Robolectric.buildActivity(NewPostActivity.class, intent).setup().get();
        GridView grid = (GridView) newPost.findViewById(R.id.gvPhotoList);
        // The grid holds exactly the four pictures.
        assertEquals(4, grid.getAdapter().getCount());
        // Tapping the fourth picture opens the full-size preview.
        grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
        assertEquals(ShowImageActivity.class.getName(), shadowOf(newPost).getNextStartedActivity().getComponent().getClassName());

        LoginAccountTest.tap(newPost, R.id.publish);
        // The newest topic is by this test's account once publishing reaches the server.
        Waits.until(() -> !server.circle().topics().isEmpty() && server.circle().topics().get(0).author.mobile.equals("15017000027"));
        List<String> urls = server.circle().topics().get(0).images;
        assertEquals(4, urls.size());
        // The last four entries of the server's upload list under "3" must match the topic's URLs
        // in order.
        List<String> uploaded = server.files().uploaded("3");
        // So the pictures are uploaded in the order picked and the topic keeps that order.
        assertEquals(uploaded.subList(uploaded.size() - 4, uploaded.size()), urls);
    }

    @Test
    public void onlyOnesOwnTopicOffersDeleteInItsDetail() throws Exception {
        loggedInWithProfile("15017000028");
        // The viewer writes this topic, so the detail menu offers delete first.
        String mine = server.circle().addTopic("15017000028", "我自己的帖子");
        CircleDetailActivity detail = openDetail("我自己的帖子");
        Waits.until(() -> detail.findViewById(R.id.love) != null); // the topic, whose author decides the menu, has come
        detail.findViewById(R.id.my_message).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.action_lv);
        // On one's own topic the first menu item is delete instead of report.
        assertEquals("删除", ((TextView) menu.getAdapter().getView(0, null, menu).findViewById(R.id.action_tv)).getText().toString());
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        // The right button confirms the deletion.
        ShadowDialog.getLatestDialog().findViewById(com.melravan.R.id.right).performClick();
        // After the delete call succeeds, the detail screen closes itself.
        Waits.until(detail::isFinishing);
        assertEquals(null, server.circle().topic(mine));
    }

    @Test
    public void aHotTopicPushForADeletedTopicSaysSoAndCloses() throws Exception {
        loggedInWithProfile("15017000029");
        String gone = server.circle().addTopic("15017000029", "马上删除");
        server.circle().deleteTopic(gone); // its author deletes it before the push is opened

        // A hot-topic push names the deleted topic's id.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("type", "hottopic").putExtra("topicId", gone);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, push).setup().get();
        // Home opens the detail screen for that id; the screen finds the topic gone.
        Intent next = shadowOf(home).getNextStartedActivity();
        CircleDetailActivity detail = Robolectric.buildActivity(CircleDetailActivity.class, next).setup().get();
        // The detail closes itself on a topic that no longer exists.
        Waits.until(detail::isFinishing);
        assertEquals("帖子已被删除", LoginAccountTest.latestToast());
    }

    @Test
    public void aPostFromTheOlderCircleHomesButtonHasNoPictureAndClosesWhenLeftEmpty() throws Exception {
        loggedInWithProfile("15017000030");
        // the older circle home (its link is in the friends' empty list) starts the post with only a tag
        EnterCircleActivity old = Robolectric.buildActivity(EnterCircleActivity.class).setup().get();
        // On the older home the post button starts a text post directly, with no picture-source
        // dialog.
        old.findViewById(R.id.post_iv).performClick();
        Intent next = shadowOf(old).getNextStartedActivity();
        assertEquals(NewPostActivity.class.getName(), next.getComponent().getClassName());
        // No picture paths travel with this intent.
        assertFalse(next.hasExtra("imgpath"));
        NewPostActivity newPost = Robolectric.buildActivity(NewPostActivity.class, next).setup().get();
        View publish = newPost.findViewById(R.id.publish);
        LoginAccountTest.type(newPost, R.id.postEdit, "写错了");
        // Text makes publish clickable.
        assertTrue(publish.isClickable());
        LoginAccountTest.type(newPost, R.id.postEdit, ""); // the user deletes the text again
        assertFalse(publish.isClickable());
        // Back on an empty post finishes the screen without asking.
        newPost.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(newPost.isFinishing());
    }

    @Test
    public void tappingThePostAtopItsDetailStartsNoReply() throws Exception {
        loggedInWithProfile("15017000031");
        server.accounts().addAccount("15017000032", "secret12");
        String topic = server.circle().addTopic("15017000032", "点一下帖子本身");
        server.circle().addReply("15017000032", topic, "别人的评论");

        CircleDetailActivity detail = openDetail("点一下帖子本身");
        ListView comments = waitForComment(detail, "别人的评论");
        View post = comments.getAdapter().getView(1, null, comments); // the post's header, after the list's own
        assertEquals("点一下帖子本身", ((TextView) post.findViewById(R.id.content)).getText().toString());
        // A click on the post header neither fills the reply box nor closes the screen.
        comments.performItemClick(post, 1, 1);
        assertEquals("", ((TextView) detail.findViewById(R.id.input_answer)).getText().toString());
        assertFalse(detail.isFinishing());
    }

    // ---------------------------------------------------------------------------------------------

    /** The list of the circle tab (CircleFragment tab type; 0: any), once it shows the topic. */
    private static ListView waitForTopic(FragmentActivity screen, int tabType, String content) throws Exception {
        // A one-slot array lets the lambda pass out the list it last found, since captured locals
        // must be effectively final.
        ListView[] list = new ListView[1];
        Waits.until(() -> {
            // Looked up again on each check, because the fragment or its view may not exist yet.
            list[0] = fragmentList(screen, tabType);
            // The null checks come first so contents never reads a list without an adapter.
            return list[0] != null && list[0].getAdapter() != null && contents(list[0]).contains(content);
        });
        return list[0];
    }

    /** The topic texts the list's rows show, in order. */
    private static List<String> contents(ListView list) {
        List<String> texts = new ArrayList<>();
        // Skips headers and footers; with 1 header, 3 topics and 1 footer the count is 5 and i
        // runs from 1 to 3.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each topic row is read through its content text view.
            texts.add(((TextView) row.findViewById(R.id.content)).getText().toString());
        }
        return texts;
    }

    private static View rowOf(ListView list, String content) {
        // indexOf gives -1 for an absent text; callers pass texts they already waited for.
        int position = contents(list).indexOf(content) + list.getHeaderViewsCount();
        return list.getAdapter().getView(position, null, list);
    }

    /** The list of the shown CircleFragment of this tab type (1 hot, 2 new, 3 star; 0: any), or null. */
    private static ListView fragmentList(FragmentActivity screen, int tabType) {
        // The first fragment that matches is returned.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // Fragments without a view, such as a tab not yet created, are skipped.
            if (f instanceof CircleFragment && f.getView() != null
                    && (tabType == 0 || ((CircleFragment) f).getmTabType() == tabType)) {
                return ((PullToRefreshListView) f.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
            }
        }
        return null;
    }

    /** Home, its Mine tab, then the circle entry, as a user reaches the circle. */
    private static EnterCircleActivityNew openCircle() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent next = LoginAccountTest.tapInMineTab(home, R.id.tv_enter);
        return Robolectric.buildActivity(EnterCircleActivityNew.class, next).setup().get();
    }

    /** Opens the circle home's menu and taps the item at this position; returns the screen it starts. */
    private static <T extends Activity> T openMenuItem(Activity circle, int position, Class<T> screen) throws Exception {
        // The older home's menu sits behind a different button than the new home's.
        LoginAccountTest.tapAfterAPause(circle, circle instanceof EnterCircleActivity ? R.id.nav_right_btn : R.id.show_tip);
        // The latest popup window the application saw is the menu just opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView().findViewById(R.id.action_lv);
        // The position doubles as the row id passed to the item click.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        // The menu item starts the next screen, which is then checked against the expected class.
        Intent next = shadowOf(circle).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static ListView listOfMenuItem(Activity circle, int position, String content) throws Exception {
        // Each menu item these tests open this way starts MyPostActivity, whose fragment any tab
        // type matches.
        return waitForTopic(openMenuItem(circle, position, MyPostActivity.class), 0, content);
    }

    /** A short press mid-screen, as a tap on the picture (a long one offers to save it). */
    private static void tapQuickly(View view) {
        // Down and up share one timestamp, so the press has no duration and counts as a tap.
        long now = android.os.SystemClock.uptimeMillis();
        // The point (200, 600) is inside the picture view.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 600, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 200, 600, 0));
    }


    /** Taps a row of the list dialog on screen (the picture-source choice). */
    private static void chooseInDialog(int position) {
        // The latest dialog is the one the last tap opened.
        ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_lv);
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
    }

    /** A JPEG in the app's files, as the album or the camera leaves one; returns its path. */
    private static String picture(String name) throws Exception {
        // The app's files directory, so the app can read the path it is handed.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // A 40 by 30 blue image is enough to write a JPEG that decodes.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        // try-with-resources closes the stream, flushing the JPEG before its path is returned.
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /** Runs the crop screen the activity started and hands its result back. */
    private static void crop(Activity from) throws Exception {
        // The crop screen was started for a result by the given activity.
        ShadowActivity.IntentForResult crop = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        CropImageActivity screen = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // The crop screen finishes on its own once it has cropped.
        Waits.until(screen::isFinishing);
        // Passes the crop screen's result code and intent back to the activity that started it.
        shadowOf(from).receiveResult(crop.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The circle's new tab, then a tap on the topic's row. */
    private static CircleDetailActivity openDetail(String content) throws Exception {
        EnterCircleActivityNew circle = openCircle();
        // Waits on tab type 1, the tab the circle home shows when it opens.
        ListView list = waitForTopic(circle, 1, content);
        int position = contents(list).indexOf(content) + list.getHeaderViewsCount();
        // Adds the header count to map the text's index to its adapter position, as rowOf does.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // The row click starts the detail screen for the topic.
        Intent next = shadowOf(circle).getNextStartedActivity();
        assertEquals(CircleDetailActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(CircleDetailActivity.class, next).setup().get();
    }

    /** The detail's comment list, once it shows this comment. */
    private static ListView waitForComment(CircleDetailActivity detail, String comment) throws Exception {
        Waits.until(() -> {
            // Looked up on every check, since the comments load after the screen is built.
            PullToRefreshListView list = (PullToRefreshListView) detail.findViewById(R.id.pull_refresh_list);
            return list.getRefreshableView().getAdapter() != null && commentTexts(list.getRefreshableView()).contains(comment);
        });
        // The refreshable list is fetched again once the comment is shown.
        return ((PullToRefreshListView) detail.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    /** The comment texts, indexed from the first comment. */
    private static List<String> commentTexts(ListView list) {
        List<String> texts = new ArrayList<>();
        // Starts at position 2, past the list's header and the post's header; with 6 rows and no
        // footer the comments are at 2 to 5.
        for (int i = 2; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            // Comment rows show their text in the reply content view.
            TextView text = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.reply_content);
            texts.add(text.getText().toString());
        }
        return texts;
    }

    /** A logged-in user whose profile the app has fetched, as after login; returns the user id. */
    private static String loggedInWithProfile(String mobile) throws Exception {
        // The account is logged in first, then its profile is fetched.
        Backend.loggedIn(mobile);
        // The user id returned is what the thread and reply checks compare against.
        return Backend.profile();
    }

    /** The study-topic list (AnswerEarnScoreFragment) of the screen, once it shows the topic. */
    private static ListView waitForStudyList(Activity screen, String content) throws Exception {
        // The list is found once; only its adapter and rows change while waiting.
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.post_list)).getRefreshableView();
        Waits.until(() -> list.getAdapter() != null && studyTexts(list).contains(content));
        return list;
    }

    private static List<String> studyTexts(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView text = (TextView) row.findViewById(R.id.post_description);
            // Hub rows use one description view and my-ask rows another, so the second is the
            // fallback.
            texts.add((text != null ? text : (TextView) row.findViewById(R.id.my_ask_post_description)).getText().toString());
        }
        return texts;
    }

    private static SubjectDetailActivity openStudyTopic(Activity from, ListView list, String content) {
        // Same mapping as rowOf, using the study-topic texts.
        int position = studyTexts(list).indexOf(content) + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // The row click starts the subject detail screen.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(SubjectDetailActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SubjectDetailActivity.class, next).setup().get();
    }

    /** A view of the detail's row for this answer, once the answers are shown. */
    private static TextView waitForAnswerRow(SubjectDetailActivity detail, String answer, int id) throws Exception {
        // The detail's answers are in its pull-to-refresh list.
        ListView list = ((PullToRefreshListView) detail.findViewById(R.id.subject_detail_list)).getRefreshableView();
        TextView[] found = new TextView[1];
        Waits.until(() -> {
            // Every position is scanned, headers included; rows without an answer text are
            // skipped.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                TextView text = (TextView) row.findViewById(R.id.subject_detail_post_reply_description);
                // The first row with this answer's text is used.
                if (text != null && answer.equals(text.getText().toString())) {
                    // The view of the given id from that row; null if the row has no view with
                    // that id.
                    found[0] = (TextView) row.findViewById(id);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
