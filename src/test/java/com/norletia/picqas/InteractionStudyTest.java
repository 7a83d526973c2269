/*
 * Robolectric tests for the interactive study screens and the knowledge-tree video path, run
 * against one stub backend started for the whole class. Each test logs a mobile in, seeds
 * teachers, offers and messages on the StubServer, then enters a screen the way a push does:
 * HomeActivity with pushChat extras starts the list or the detail activity, and the test builds
 * that started intent itself. Screens load asynchronously, so every check on loaded data goes
 * through Waits.until. The helpers at the bottom read rows back as short strings and play out
 * album, camera and crop round trips by feeding results back through the shadow activity.
 */
package com.norletia.picqas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import com.melravan.WhiteBoardActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norletia.picqas.activity.InteractionStudyDetailActivity;
import com.norletia.picqas.activity.InteractionStudyListActivity;
import com.norletia.picqas.activity.VideoListActivity;
import com.norletia.picqas.activity.VideoViewActivity;
import com.norletia.picqas.fragment.SelectKnowledgePointFragment;
import com.norletia.picqas.player.Player;
import com.norletia.picqas.util.WbDownloadPlayUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import de.greenrobot.event.EventBus;

import song.image.crop.CropImageActivity;
import stubs.server.StubServer;
import stubs.server.Threads;

/** Interactive study threads and the knowledge-tree videos, each job from its route, logged in. */
@RunWith(RobolectricTestRunner.class)
public class InteractionStudyTest {
    /**
     * Shared by every test; each test uses its own mobile and offer ids, so the data they seed on
     * this one server never overlaps.
     */
    private static StubServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started once for the class because @BeforeClass runs before any test, and the server
        // keeps what each test adds.
        server = Backend.server();
    }

    /** Each test is a new process of the app: no subscribers, and no crop just done, from earlier tests. */
    @Before
    public void newProcess() {
        // With the static default cleared, the next EventBus.getDefault() builds a fresh bus, so
        // activities built by earlier tests stay off the new one.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // The flag is static and would otherwise keep its value from the crop done in the picture
        // test.
        CropImageActivity.isCropDone = false;
    }

    @Test
    public void pushedListShowsTheThreadsAndReadingOneClearsItsUnread() throws Exception {
        String mobile = "15014000001";
        Backend.loggedIn(mobile);
        offer("o14-1", "t14-1", "王", 1, "二次函数讲解", "http://static.example/a.mp3");
        server.threads().teacherWrites("o14-1", mobile, "看懂了吗");
        server.threads().teacherWrites("o14-1", mobile, "有问题就问");

        Intent push = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("type", "pushChat").putExtra("chatType", "list");
        // HomeActivity only routes the push; the screen it starts is taken from the shadow and
        // built by the test.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, push).setup().get();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(InteractionStudyListActivity.class.getName(), next.getComponent().getClassName());
        InteractionStudyListActivity list = Robolectric.buildActivity(InteractionStudyListActivity.class, next).setup().get();

        ListView rows = listOf(list, R.id.interaction_study_list_fragment);
        // The pull-to-refresh list adds a header view, so a count of 2 is that header plus the
        // single thread of offer o14-1.
        Waits.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        View row = rows.getAdapter().getView(1, null, rows);
        // The row shows the teacher's name and the newest message, here the second of the two
        // written, and a badge of 2 for both unread ones.
        assertEquals("王 : 有问题就问", text(row, R.id.answer_content));
        assertEquals("2", text(row, R.id.message));
        assertEquals("二次函数讲解", text(row, R.id.courseware_description));

        // Position 1 because the header takes position 0.
        rows.performItemClick(row, 1, 1);
        ShadowActivity.IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(InteractionStudyDetailActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals("o14-1", opened.intent.getStringExtra("teacherOfferId"));
        // The result is cancelled, yet the wait below still expects a reload with the badge gone,
        // so the list refreshes on any result from the thread.
        shadowOf(list).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        Waits.until(() -> rows.getAdapter().getCount() == 2
                && rows.getAdapter().getView(1, null, rows).findViewById(R.id.message).getVisibility() == View.GONE);
    }

    @Test
    public void threadShowsTheMessagesAndTakesTextAnAlbumPictureAndAPhoto() throws Exception {
        String mobile = "15014000002";
        Backend.loggedIn(mobile);
        offer("o14-2", "t14-2", "李", 1, "受力分析", "http://static.example/b.mp3");
        server.threads().teacherWrites("o14-2", mobile, "先画受力图");

        // A detail push carries the teacher, offer id, offer type and description that the thread
        // screen reads.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("type", "pushChat").putExtra("chatType", "detail").putExtra("teacherId", "t14-2")
                .putExtra("teacherOfferId", "o14-2").putExtra("teacherOfferType", "1").putExtra("teacherOfferDesc", "受力分析");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, push).setup().get();
        Intent next = shadowOf(home).getNextStartedActivity();
        InteractionStudyDetailActivity detail = Robolectric.buildActivity(InteractionStudyDetailActivity.class, next).setup().get();
        ListView messages = messagesOf(detail);
        Waits.until(() -> messageTexts(messages).contains("老师:先画受力图"));
        // The title is the teacher's name followed by 老师.
        assertEquals("李老师", detail.mTitleTv.getText().toString());

        LoginAccountTest.type(detail, R.id.input_answer, "第二步不会");
        LoginAccountTest.tapAfterAPause(detail, R.id.answer);
        Waits.until(() -> messageTexts(messages).contains("我:第二步不会"));

        LoginAccountTest.tapAfterAPause(detail, R.id.load_image);
        // Position 1 of the image dialog is the album choice, position 0 the camera, as used
        // below.
        chooseInDialog(1); // 从相册选择
        ShadowActivity.IntentForResult album = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        // The album answers with a file Uri to a real JPEG, so the screen can decode and crop it.
        shadowOf(detail).receiveResult(album.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture(new File(RuntimeEnvironment.getApplication().getFilesDir(), "album.jpg")))));
        // Picking the picture does not send it; it opens the crop screen, and sending only happens
        // on the next tap of the answer button.
        crop(detail);
        LoginAccountTest.tapAfterAPause(detail, R.id.answer);
        // Three messages on the server: the teacher's, the typed text, and the picture.
        Waits.until(() -> server.threads().messages("o14-2", mobile).size() == 3);
        Threads.Message sent = server.threads().messages("o14-2", mobile).get(2);
        // A picture is sent as msgType "2", with content being the key of the uploaded file in the
        // server's file store.
        assertEquals("2", sent.msgType);
        assertTrue(server.files().file(sent.content).length > 0);
        Waits.until(() -> messageTexts(messages).size() == 3);
        assertEquals(Arrays.asList("老师:先画受力图", "我:第二步不会", "我:[图片]"), messageTexts(messages));

        // Registers MessagesTest.MediaScanner as the provider for the MediaStore authority before
        // the camera branch runs.
        Robolectric.setupContentProvider(MessagesTest.MediaScanner.class, MediaStore.AUTHORITY);
        LoginAccountTest.tapAfterAPause(detail, R.id.load_image);
        chooseInDialog(0); // 拍照
        ShadowActivity.IntentForResult camera = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera returns no data on RESULT_OK, so the JPEG has to be written to the
        // EXTRA_OUTPUT path the screen chose, before the result is delivered.
        picture(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(detail).receiveResult(camera.intent, Activity.RESULT_OK, null);
        crop(detail);
        LoginAccountTest.tapAfterAPause(detail, R.id.answer);
        // A fourth row, from the student and shown as a picture.
        Waits.until(() -> messageTexts(messages).size() == 4 && messageTexts(messages).get(3).equals("我:[图片]"));
    }

    @Test
    public void offerHeadersPlayTheAudioTheBoardAndAnMp4Board() throws Exception {
        String mobile = "15014000004";
        Backend.loggedIn(mobile);
        String audio = "http://static.example/o-4.mp3";
        offer("o14-4", "t14-4", "张", 1, "三角形全等", audio);
        // MediaInfo(60000, 0) gives the shadow player a 60-second length and no preparation delay
        // for this data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(60000, 0));
        InteractionStudyDetailActivity thread = openThread("o14-4", "1", "t14-4");
        thread.findViewById(R.id.audio_player).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.melravan.R.id.right).performClick(); // not on Wi-Fi: play anyway
        // The player is a private field of the detail fragment, read by reflection.
        MediaPlayer mp = ((Player) ReflectionHelpers.getField(thread.interactionStudyDetailFragment, "player")).mediaPlayer;
        Waits.until(() -> shadowOf(mp).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(DataSource.toDataSource(audio), shadowOf(mp).getDataSource());

        offer("o14-5", "t14-4", "张", 2, "画图讲解", "");
        server.boards().add("o14-5", "index", new byte[]{1, 2});
        server.boards().add("o14-5", "audio", new byte[]{3, 4});
        InteractionStudyDetailActivity board = openThread("o14-5", "2", "t14-4");
        board.findViewById(R.id.whiteboard_player_player).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.melravan.R.id.right).performClick();
        // The board is downloaded before the screen is started, so the start has to be waited for.
        Intent wb = untilStarted(board);
        assertEquals(WhiteBoardActivity.class.getName(), wb.getComponent().getClassName());
        assertEquals(WbDownloadPlayUtil.VIEW_MODE_PLAY, wb.getIntExtra("viewMode", -1));
        assertTrue(new File(wb.getStringExtra("index")).length() == 2);

        offer("o14-6", "t14-4", "张", 2, "录屏讲解", "");
        // A board with only an mp4 part goes to the video player instead of WhiteBoardActivity.
        server.boards().add("o14-6", "mp4", new byte[]{5});
        InteractionStudyDetailActivity mp4Board = openThread("o14-6", "2", "t14-4");
        mp4Board.findViewById(R.id.whiteboard_player_player).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.melravan.R.id.right).performClick();
        Intent video = untilStarted(mp4Board);
        assertEquals(VideoViewActivity.class.getName(), video.getComponent().getClassName());
        VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class, video).setup().get();
        VideoView view = (VideoView) player.findViewById(R.id.vv_videoview);
        // The video path names the board by its id rather than by a file URL.
        assertTrue(shadowOf(view).getVideoPath().contains("wbId=o14-6"));
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());

        offer("o14-7", "t14-4", "张", 3, "函数课件", "");
        server.threads().teacherWrites("o14-7", mobile, "课件看完了吗");
        InteractionStudyDetailActivity courseware = openThread("o14-7", "3", "t14-4");
        ListView messages = messagesOf(courseware);
        Waits.until(() -> messageTexts(messages).contains("老师:课件看完了吗"));
        // For a courseware offer the header's audio_detail view shows the offer description.
        assertEquals("函数课件", ((TextView) courseware.findViewById(R.id.audio_detail)).getText().toString());
    }

    @Test
    public void followingTheThreadsTeacher() throws Exception {
        String mobile = "15014000008";
        Backend.loggedIn(mobile);
        offer("o14-11", "t14-11", "郑", 1, "几何证明", "http://static.example/o14-11.mp3");
        InteractionStudyDetailActivity thread = openThread("o14-11", "1", "t14-11");
        // The label appears only after the thread has loaded the teacher's follow state.
        Waits.until(() -> "+ 关注".equals(thread.rightTvNew.getText().toString()));
        thread.rightTvNew.performClick();
        Waits.until(() -> "已关注".equals(thread.rightTvNew.getText().toString()));
        // The tap is recorded on the server as this mobile following the thread's teacher.
        assertEquals(Arrays.asList("t14-11"), server.teachers().followedBy(mobile));
        InteractionStudyDetailActivity again = openThread("o14-11", "1", "t14-11");
        Waits.until(() -> "已关注".equals(again.rightTvNew.getText().toString()));
        // A teacher already followed gets a label that no longer reacts to taps.
        assertFalse(again.rightTvNew.isClickable());
    }

    @Test
    public void knowledgeTreeOpensASectionsVideosAndThePlayerStartsItsMp4() throws Exception {
        Backend.loggedIn("15014000003");
        String mp4 = "http://static.example/v/quadratic.mp4";
        server.videos().addVideo(new String[]{"初中", "数学", "人教版", "九年级上册", "第二十二章 二次函数", "22.1 图象"},
                "二次函数入门", mp4, 300, "图象和性质");
        // A bare FragmentActivity hosts the picker, and commitNow attaches it at once, so getView
        // is not null on the next line.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SelectKnowledgePointFragment tree = new SelectKnowledgePointFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tree).commitNow();
        View v = tree.getView();
        // Grade, subject, book and term are picked in order, each level loading only after the
        // previous pick.
        pick(tree, R.id.gv_select_grade, "初中");
        pick(tree, R.id.gv_select_subject, "数学");
        pick(tree, R.id.gv_select_book, "人教版");
        pick(tree, R.id.gv_select_detail_grade, "九年级上册");
        v.findViewById(R.id.btn_select_ok).performClick();
        ExpandableListView chapters = (ExpandableListView) v.findViewById(R.id.elv_select_point);
        Waits.until(() -> chapters.getExpandableListAdapter().getGroupCount() == 1);
        // Flat position 0 is the chapter's group row; clicking it expands the group.
        chapters.performItemClick(chapters.getAdapter().getView(0, null, chapters), 0, 0);
        Waits.until(() -> chapters.getExpandableListAdapter().getChildrenCount(0) == 1);
        // After expansion, flat position 1 is the chapter's first section, child id 0; clicking it
        // starts the video list from the host.
        chapters.performItemClick(chapters.getAdapter().getView(1, null, chapters), 1, 0);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoListActivity.class.getName(), next.getComponent().getClassName());
        VideoListActivity videos = Robolectric.buildActivity(VideoListActivity.class, next).setup().get();
        assertEquals("第二十二章   22.1 图象", ((TextView) videos.findViewById(R.id.tv_chapter_name)).getText().toString());

        ListView rows = listOf(videos, R.id.pull_refresh_list);
        // Rows are read past the header count, because the first adapter positions belong to the
        // pull-to-refresh header.
        Waits.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount()
                && "二次函数入门".equals(text(rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows), R.id.tv_video_name)));
        // The thumbnail starts playback, after the same not-on-Wi-Fi dialog as the audio offer.
        rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.iv_video_photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.melravan.R.id.right).performClick(); // not on Wi-Fi: play anyway
        Intent play = shadowOf(videos).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
        VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class, play).setup().get();
        VideoView video = (VideoView) player.findViewById(R.id.vv_videoview);
        assertEquals(mp4, shadowOf(video).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        // The shadow never prepares the video itself, so the listener is called by hand; only then
        // does the player hide its spinner and show its controls.
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(View.GONE, player.findViewById(R.id.progress_bar_loading).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.layout_video_controller).getVisibility());
    }

    @Test
    public void blankOrOverlongQuestionsAreNotSent() throws Exception {
        String mobile = "15014000006";
        Backend.loggedIn(mobile);
        offer("o14-9", "t14-9", "周", 1, "解方程", "http://static.example/o-9.mp3");
        server.threads().teacherWrites("o14-9", mobile, "有问题吗");
        InteractionStudyDetailActivity thread = openThread("o14-9", "1", "t14-9");
        Waits.until(() -> messageTexts(messagesOf(thread)).contains("老师:有问题吗"));
        LoginAccountTest.type(thread, R.id.input_answer, "   ");
        assertFalse(thread.findViewById(R.id.answer).isEnabled());
        // A char array of 61 zeros, each replaced by 问, gives 61 characters, one over the limit of
        // 60 named in the toast.
        LoginAccountTest.type(thread, R.id.input_answer, new String(new char[61]).replace('\0', '问'));
        LoginAccountTest.tapAfterAPause(thread, R.id.answer);
        assertEquals("您不能输入超过60个字", LoginAccountTest.latestToast());
        // Still only the teacher's message, so neither input reached the server.
        assertEquals(1, server.threads().messages("o14-9", mobile).size());
    }

    @Test
    public void aThreadWithNoOfferHasNoHeaderAndOneWithALowStarTeacherNoInputBar() throws Exception {
        String mobile = "15014000007";
        Backend.loggedIn(mobile);
        // Null extras stay null in the push intent, so the thread has no offer, no type and no
        // teacher.
        InteractionStudyDetailActivity none = openThread(null, null, null);
        ViewGroup header = (ViewGroup) none.findViewById(R.id.interaction_study_top_container);
        // Waits until the detail request went out with an empty teacherOfferId.
        Waits.until(() -> server.requests().stream().anyMatch(q -> q.path.endsWith("learnTalkStudentDetail") && q.param("teacherOfferId").isEmpty()));
        // An empty header cannot be waited for, so the test waits a fixed 500 ms for the answer to
        // be applied before asserting that nothing was added.
        long answered = System.currentTimeMillis() + 500;
        Waits.until(() -> System.currentTimeMillis() >= answered);
        assertEquals(0, header.getChildCount());
        assertFalse(none.mTitleTv.getText().toString().endsWith("老师"));

        // The returned offer is changed in place, so the list sees identity 2 for this offer and
        // star 2 for its teacher.
        offer("o14-10", "t14-10", "吴", 2, "新老师的讲解", "").teacherIdentify = 2;
        server.teachers().addTeacher("t14-10", "吴", "", "").star = 2;
        server.threads().teacherWrites("o14-10", mobile, "你好");
        // Opened without a push this time, straight from the list screen.
        InteractionStudyListActivity list = Robolectric.buildActivity(InteractionStudyListActivity.class).setup().get();
        ListView rows = listOf(list, R.id.interaction_study_list_fragment);
        Waits.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        Intent next = shadowOf(list).getNextStartedActivityForResult().intent;
        InteractionStudyDetailActivity lowStar = Robolectric.buildActivity(InteractionStudyDetailActivity.class, next).setup().get();
        // For this teacher the input bar is hidden and a no-star tip is shown instead.
        assertEquals(View.GONE, lowStar.findViewById(R.id.interaction_study_detail_input_bar).getVisibility());
        assertEquals(View.VISIBLE, lowStar.findViewById(R.id.nostar_tip).getVisibility());
    }

    // ---------------------------------------------------------------------------------------------

    /** An explanation of a teacher (added as the teacher's app does). */
    private static Threads.Offer offer(String id, String teacher, String name, int type, String desc, String url) {
        // The teacher is added before the offer that refers to it.
        server.teachers().addTeacher(teacher, name, "", "");
        // The offer is returned so a test can set more of its fields.
        return server.threads().addOffer(id, teacher, type, desc, url);
    }

    /** A thread opened from its push (pushChat, one message: the thread itself). */
    private static InteractionStudyDetailActivity openThread(String offerId, String offerType, String teacherId) throws Exception {
        // Any of the three values may be null, which leaves the thread without an offer.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("type", "pushChat")
                .putExtra("chatType", "detail").putExtra("teacherOfferId", offerId).putExtra("teacherOfferType", offerType)
                .putExtra("teacherId", teacherId);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, push).setup().get();
        Intent next = shadowOf(home).getNextStartedActivity();
        // Fails here if the push routed somewhere other than the thread screen.
        assertEquals(InteractionStudyDetailActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(InteractionStudyDetailActivity.class, next).setup().get();
    }

    /** The thread's message list (the screen's frame has the same id). */
    private static ListView messagesOf(InteractionStudyDetailActivity thread) {
        // Searching inside the fragment's view keeps the activity's frame, which has the same id,
        // from being found instead.
        View list = thread.interactionStudyDetailFragment.getView().findViewById(R.id.interaction_study_detail);
        return ((PullToRefreshListView) list).getRefreshableView();
    }

    private static Intent untilStarted(Activity from) throws Exception {
        // A one-element array, because the lambda cannot assign a local; each
        // getNextStartedActivity call removes the intent it returns, so the one that ended the
        // wait must be kept.
        Intent[] next = new Intent[1];
        Waits.until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Waits until the level's list has come (the picker shows placeholder names until then, and
     * ignores taps while it loads) and shows the item, then taps it.
     */
    private static void pick(SelectKnowledgePointFragment tree, int grid, String name) throws Exception {
        GridView g = (GridView) tree.getView().findViewById(grid);
        // Same array trick; -1 means not found yet.
        int[] at = {-1};
        Waits.until(() -> {
            // The picker's loading and error flags are private fields, read by reflection.
            if (ReflectionHelpers.<Boolean>getField(tree, "isGettingKnowledge") || ReflectionHelpers.<Boolean>getField(tree, "isInErrorState")) {
                return false;
            }
            // The adapter can still be null before the first load; if two items have the name, the
            // last one is kept.
            for (int i = 0; g.getAdapter() != null && i < g.getAdapter().getCount(); i++) {
                if (name.equals(text(g.getAdapter().getView(i, null, g), R.id.tv_select_grid))) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        });
        // Item id equals the position for these grids.
        g.performItemClick(g.getAdapter().getView(at[0], null, g), at[0], at[0]);
    }

    /**
     * The refreshable inner ListView, not the pull-to-refresh wrapper, has the adapter and the
     * rows.
     */
    private static ListView listOf(Activity screen, int id) {
        return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The thread's rows, who wrote each ("老师" or "我") and its text, or [图片] for a picture. */
    private static List<String> messageTexts(ListView list) {
        List<String> texts = new ArrayList<>();
        // Skips header and footer positions, so only message rows are read.
        for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // A teacher row has its post item visible; any other row is read as the student's
            // reply layout.
            boolean teacher = row.findViewById(R.id.answer_detail_com_post_item).getVisibility() == View.VISIBLE;
            TextView text = (TextView) row.findViewById(teacher ? R.id.post_description : R.id.post_reply_description);
            View picture = row.findViewById(teacher ? R.id.post_content_picture : R.id.post_reply_content_picture);
            // Text wins if it is visible, otherwise [图片] if the picture is, otherwise just the
            // writer's prefix.
            texts.add((teacher ? "老师:" : "我:") + (text.getVisibility() == View.VISIBLE ? text.getText()
                    : picture.getVisibility() == View.VISIBLE ? "[图片]" : ""));
        }
        return texts;
    }

    /** A JPEG, as the album or the camera leaves one. */
    private static File picture(File file) throws Exception {
        // The camera's output path may point into a folder that does not exist yet.
        file.getParentFile().mkdirs();
        // A 40 by 30 bitmap saved as a JPEG at quality 90 gives a small but decodable file.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static void chooseInDialog(int position) {
        // The choice dialog lists its options in dialog_lv.
        ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_lv);
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
    }

    private static void crop(Activity from) throws Exception {
        // The crop screen is started for a result by the thread screen, after a picture is picked.
        ShadowActivity.IntentForResult crop = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        CropImageActivity screen = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // The crop screen finishes itself after it has cropped.
        Waits.until(screen::isFinishing);
        // Its own result code and data go back to the screen, as the system would deliver them.
        shadowOf(from).receiveResult(crop.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }
}
