/*
 * Exercises the teacher screens end to end against a server seeded once with eight teachers, t1301
 * to t1308, of varied codes and locations. Each test logs in its own account and adds the posts,
 * sets, messages, follows and comments it needs. Screens are reached the way the app reaches them:
 * a helper taps a view, takes the intent Robolectric recorded, and builds the started activity
 * from it. Answers arrive asynchronously, so checks poll with until(), which runs main-looper
 * tasks in bounded batches while it waits. Other helpers read list rows through header-wrapped
 * adapters, collect visible texts, set the device location, and draw QR codes for the scanner.
 */
package com.norletia.picqas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norletia.picqas.activity.DynamicTeacherDetailActivity;
import com.norletia.picqas.activity.DynamicTeacherListActivity;
import com.norletia.picqas.activity.FAQActivity;
import com.norletia.picqas.activity.TeacherDetailNewActivity;
import com.norletia.picqas.adapter.TeacherListAdapter;
import com.norletia.picqas.model.TeacherItem;
import com.norletia.picqas.widget.PubllishDynamicDialog;
import com.norletia.picqas.widget.SocialShareDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.StubServer;
import stubs.server.Teachers;

/**
 * The teacher jobs, each from its route, against the teachers the stand-in keeps:
 * tests add teachers, posts, sets and other students' messages as their apps would. Native
 * graphics, so that the QR pictures have real pixels to decode.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TeachersTest {
    /**
     * One server for the whole class: teachers, follows and messages persist from test to test, so
     * each test logs in a different mobile.
     */
    private static StubServer server;

    @BeforeClass
    public static void startBackendWithTeachers() throws Exception {
        server = Backend.server();
        Teachers teachers = server.teachers();
        // t1301 gets the description and the single album picture that the teacher-page test looks
        // for; the album feeds the poster grid, which is asserted to hold one child.
        Teachers.Teacher page = teachers.addTeacher("t1301", "张明远", "2", "2");
        page.selfDescription = "十年初中数学教学经验";
        page.album.add("http://www.example/album/1.png");
        teachers.addTeacher("t1302", "王芳", "1", "1");
        teachers.addTeacher("t1303", "赵磊", "3", "4");
        teachers.addTeacher("t1304", "李清", "3", "2");
        teachers.addTeacher("t1305", "李华", "3", "3");
        // t1306 and t1307 share a longitude. Against the nearby test's location at latitude
        // 39.9042, t1306 is 0.0009 degrees north (about 100 m) and t1307 is 0.018 degrees north
        // (about 2 km), which gives the order and the 100m text asserted there.
        Teachers.Teacher near = teachers.addTeacher("t1306", "孙悦", "1", "3");
        near.latitude = 39.9051;
        near.longitude = 116.4074;
        // t1307 sits exactly where the rank test later moves the location, so it is listed first
        // there.
        Teachers.Teacher far = teachers.addTeacher("t1307", "周平", "2", "5");
        far.latitude = 39.9222;
        far.longitude = 116.4074;
        teachers.addTeacher("t1308", "吴迪", "2", "1");
    }

    @Test
    public void teacherPageFromATeacherListShowsItsFourTabsAndFollows() throws Exception {
        Backend.loggedIn("15013000001");
        server.teachers().addPost("t1301", "今天讲一次函数");
        // The page shows this price of 990 as ¥9, as the sets assertion below expects.
        server.books().addSet("t1301", "s1301", "一次函数精讲", 990, 12);
        server.books().addSet("t1301", "s1302", "二次函数精讲", 1290, 8);
        // Marking s1302 as bought for this user makes the sets tab show it as bought rather than
        // offering it.
        server.books().bought(server.accounts().account("15013000001").userId, "s1302");
        // A null writer posts as the teacher, and the empty parent id makes it a top-level
        // message.
        server.teachers().addMessage(null, "t1301", "", "欢迎留言");

        SearchTeacherActivity search = next(myTeachers(), SearchTeacherActivity.class, R.id.nav_right_btn);
        // search() returns the same activity, so row() can poll its list until t1301 appears.
        TeacherDetailNewActivity page = next(search(search, "明远"), TeacherDetailNewActivity.class, row(search, "t1301"));
        // Details, sets, messages and posts come from separate requests, so the wait covers every
        // text asserted below.
        until(() -> page.teacherDetailWhole != null && text(page).contains("一次函数精讲")
                && text(page).contains("二次函数精讲") && text(page).contains("欢迎留言") && text(page).contains("今天讲一次函数"));
        String shown = text(page);
        assertTrue(shown, shown.contains("张明远老师") && shown.contains("5 年教龄") && shown.contains("初中 数学"));
        assertTrue(shown, shown.contains("十年初中数学教学经验") && shown.contains("0人参与，共1条留言"));
        // the sets tab offers to buy the set not bought, and shows the bought one as bought
        assertTrue(shown, shown.contains("一次函数精讲\n¥9 购买\n") && shown.contains("二次函数精讲\n已购买\n"));
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.teacher_poster_girdview)).getChildCount());

        // Waiting for the dialog that follows the tap gives the follow request time to finish
        // before the server's follow list is checked.
        page.findViewById(R.id.follow_state).performClick();
        until(() -> ShadowDialog.getLatestDialog() instanceof PubllishDynamicDialog);
        assertEquals(Collections.singletonList("t1301"), server.teachers().followedBy("15013000001"));
        // The more button opens a popup whose first row offers to unfollow; clicking that row
        // sends the unfollow, which is confirmed by polling the server.
        page.findViewById(R.id.more).performClick();
        ListView menu = popupList();
        assertEquals("取消关注", ((TextView) menu.getAdapter().getView(0, null, menu).findViewById(R.id.action_tv)).getText());
        menu.performItemClick(null, 0, 0);
        until(() -> server.teachers().followedBy("15013000001").isEmpty());
    }

    @Test
    public void messageBoardPagesPostsDeletesOwnAndLinksTheFaq() throws Exception {
        Backend.loggedIn("15013000002");
        server.accounts().addAccount("15013000102", "secret12");
        // Eleven older messages plus the question make twelve top-level messages, and the
        // teacher's reply is not one of them. The board's first load shows 10, and one pull down
        // brings the other two.
        for (int i = 1; i <= 11; i++) {
            server.teachers().addMessage("15013000102", "t1302", "", "旧留言" + i);
        }
        String question = server.teachers().addMessage("15013000102", "t1302", "", "老师怎么背古诗");
        server.teachers().addMessage(null, "t1302", question, "多读几遍");

        TeacherDetailNewActivity page = teacherPage("t1302");
        until(() -> text(page).contains("老师怎么背古诗"));
        TeacherMessageActivity board = next(page, TeacherMessageActivity.class, R.id.check_teacher_all_message);
        PullToRefreshListView list = (PullToRefreshListView) board.findViewById(R.id.pull_refresh_list);
        until(() -> count(list) == 10);
        assertTrue(text(board).contains("以下是全部内容") || text(board).contains("下拉查看更多"));
        pullDown(list);
        until(() -> count(list) == 12);
        assertTrue(text(board).contains("旧留言1") && text(board).contains("回复 1"));

        EditText input = (EditText) board.findViewById(R.id.input_answer);
        input.setText("请问下周讲什么");
        // After posting, the board reloads its first page, so the count drops back to 10 with the
        // new message on that page.
        tap(board.findViewById(R.id.answer));
        until(() -> count(list) == 10 && text(board).contains("请问下周讲什么"));
        assertEquals("请问下周讲什么", last(server.teachers().messages("t1302", "")));
        // Posting starts a smooth scroll that never ends under Robolectric, so it is cut short
        // before any more looper work runs.
        scrolledToEnd(list);

        // The user's new message is the last row, and tapping it opens that message's replies
        // screen.
        TeacherMessageActivity replies = next(board, TeacherMessageActivity.class, rowView(list, count(list) - 1));
        until(() -> text(replies).contains("请问下周讲什么"));
        replies.findViewById(R.id.iv_message_delete).performClick();
        // The right button of the confirm dialog confirms the delete; the replies screen finishes
        // once the deletion is answered.
        ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();
        until(replies::isFinishing);
        assertFalse(server.teachers().messages("t1302", "").contains("请问下周讲什么"));

        board.findViewById(R.id.layout_teacher_hot_message).performClick();
        assertEquals(FAQActivity.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTeachersPostsFromMyTeachersAreCommentedAndUpvoted() throws Exception {
        Backend.loggedIn("15013000003");
        // Following t1303 puts it on this user's My teachers list, which is the route into its
        // posts.
        server.teachers().follow("15013000003", "t1303");
        String first = server.teachers().addPost("t1303", "力学基础");
        // Added after the first post, so it is newer and is listed above it, as asserted below.
        server.teachers().addPost("t1303", "电学预习", "http://www.example/p/1.png");
        server.teachers().addComment(null, first, "记得做题");
        server.teachers().addPost("t1304", "光学实验");

        // the teachers' feed opens on all teachers' posts, a teacher's not followed too
        TeacherDynamicActivity feed = Robolectric.buildActivity(TeacherDynamicActivity.class).setup().get();
        until(() -> text(feed).contains("光学实验") && text(feed).contains("电学预习"));
        MyTeacherActivity mine = myTeachers();
        View row = row(mine, "t1303");
        DynamicTeacherListActivity posts = next(mine, DynamicTeacherListActivity.class, row.findViewById(R.id.layout_teacher_right));
        PullToRefreshListView list = (PullToRefreshListView) posts.findViewById(R.id.learn_circle_dynamic_list);
        // t1303 has exactly two posts; t1304's post must not appear in this teacher-only list.
        until(() -> count(list) == 2);
        assertTrue(text(posts).indexOf("电学预习") < text(posts).indexOf("力学基础"));
        ListView lv = list.getRefreshableView();
        // Position 2 counts the list's header at 0 and the newest post at 1, so it picks the older
        // post, the one carrying the teacher's comment.
        lv.performItemClick(null, 2, 2);
        Intent open = shadowOf(posts).getNextStartedActivity();
        DynamicTeacherDetailActivity post = Robolectric.buildActivity(DynamicTeacherDetailActivity.class, open).setup().get();
        until(() -> text(post).contains("力学基础") && text(post).contains("记得做题"));

        // The upvote button toggles: the first click records one upvote, and the second removes it
        // again.
        post.findViewById(R.id.ll_up_vote).performClick();
        until(() -> server.teachers().upvotes(first) == 1);
        until(() -> "1".equals(((TextView) post.findViewById(R.id.tv_dynamic_up_vote)).getText().toString().trim()));
        post.findViewById(R.id.ll_up_vote).performClick();
        until(() -> server.teachers().upvotes(first) == 0);

        EditText comment = (EditText) post.findViewById(R.id.et_comment_input);
        comment.requestFocus();
        // Robolectric keeps no focus of its own for the activity, so the field is also registered
        // as the shadow activity's current focus before text is typed.
        shadowOf(post).setCurrentFocus(comment);
        comment.setText("谢谢老师");
        post.findViewById(R.id.btn_comment_send).performClick();
        PullToRefreshListView comments = (PullToRefreshListView) post.findViewById(R.id.lv_dynamic_detail);
        // The teacher's earlier comment plus the new one make two rows, and the server keeps them
        // oldest first.
        until(() -> count(comments) == 2);
        assertTrue(text(post).contains("谢谢老师"));
        assertEquals(Arrays.asList("记得做题", "谢谢老师"), server.teachers().comments(first));
        // Row 1 is the user's own comment; confirming its delete leaves only the teacher's comment
        // on the screen and on the server.
        rowView(comments, 1).findViewById(R.id.ll_dynamic_detail_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();
        until(() -> count(comments) == 1);
        assertEquals(Collections.singletonList("记得做题"), server.teachers().comments(first));

        post.findViewById(R.id.ll_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SocialShareDialog);
    }

    @Test
    public void findFamousTeachersFromAnEmptyMyTeachersFiltersByGrade() throws Exception {
        Backend.loggedIn("15013000004");
        MyTeacherActivity mine = myTeachers();
        // With nothing followed, the follow button only shows once the empty list has loaded.
        until(() -> mine.findViewById(R.id.btn_follow_student).isShown());
        RecommendTeacherActivity find = next(mine, RecommendTeacherActivity.class, R.id.btn_follow_student);
        // Before filtering, t1301 is listed, so its absence afterwards comes from the filter.
        row(find, "t1301");
        tap(find.findViewById(R.id.layout_select));
        View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        AdapterView<?> grades = (AdapterView<?>) filter.findViewById(R.id.grade_value);
        int senior = -1;
        // Keeps the last grade choice whose view shows 高中; senior stays -1 if no choice matches.
        for (int i = 0; i < grades.getAdapter().getCount(); i++) {
            senior = text(grades.getAdapter().getView(i, null, grades)).contains("高中") ? i : senior;
        }
        grades.performItemClick(null, senior, senior);
        filter.findViewById(R.id.make_sure).performClick();
        PullToRefreshListView list = (PullToRefreshListView) find.findViewById(R.id.pull_refresh_list);
        // The grade filter keeps only teachers whose grade code is 3, which are t1303, t1304 and
        // t1305, so t1301 drops out and three rows remain.
        until(() -> position(list, "t1301") < 0 && count(list) == 3);
        assertTrue(position(list, "t1303") >= 0 && position(list, "t1304") >= 0 && position(list, "t1305") >= 0);
        assertEquals("高中", ((TextView) find.findViewById(R.id.tv_teacher_select)).getText().toString());
    }

    @Test
    public void aTeacherFollowedFromAnEmptyMyTeachersIsListedThereOnReturn() throws Exception {
        Backend.loggedIn("15013000012");
        MyTeacherActivity mine = myTeachers();
        until(() -> mine.findViewById(R.id.btn_follow_student).isShown());
        // Tapped rather than opened through next(), so the started intent stays at hand for the
        // receiveResult call below.
        tap(mine.findViewById(R.id.btn_follow_student));
        Intent open = shadowOf(mine).getNextStartedActivity();
        RecommendTeacherActivity find = Robolectric.buildActivity(RecommendTeacherActivity.class, open).setup().get();
        tap(row(find, "t1301").findViewById(R.id.btn_teacher_follow));
        until(() -> server.teachers().followedBy("15013000012").contains("t1301"));
        // Coming back, even with RESULT_CANCELED, makes My teachers load again, so the new follow
        // shows up in its list.
        shadowOf(mine).receiveResult(open, Activity.RESULT_CANCELED, null);
        row(mine, "t1301");
    }

    @Test
    public void teacherListsLoadAgainWhenTheirScreenIsRecreated() throws Exception {
        Backend.loggedIn("15013000013");
        server.accounts().addAccount("15013000213", "secret12");
        server.teachers().follow("15013000213", "t1302");
        ActivityController<RecommendTeacherActivity> findScreen = Robolectric.buildActivity(RecommendTeacherActivity.class).setup();
        // recreated once its first load is answered, as a turned phone is: a call still under way
        // is cancelled with the old screen, and its aborted connection can fail the new screen's
        Backend.settle();
        RecommendTeacherActivity find = findScreen.recreate().get();
        // The recreated screen must fill its list again on its own; row() waits until t1301 is
        // back.
        row(find, "t1301");
        Intent friends = new Intent(RuntimeEnvironment.getApplication(), FriendFollowedTeacherActivity.class)
                .putExtra("studentId", server.accounts().account("15013000213").userId);
        ActivityController<FriendFollowedTeacherActivity> theirScreen = Robolectric.buildActivity(FriendFollowedTeacherActivity.class, friends).setup();
        Backend.settle();
        FriendFollowedTeacherActivity theirs = theirScreen.recreate().get();
        row(theirs, "t1302");
        assertEquals(1, count((PullToRefreshListView) theirs.findViewById(R.id.pull_refresh_list)));
    }

    @Test
    public void followAllFollowsThePickedTeachersNotYetFollowed() throws Exception {
        Backend.loggedIn("15013000005");
        // t1304 is already followed, so the batch list leaves it out and the follow-all adds only
        // the two picked here.
        server.teachers().follow("15013000005", "t1304");
        // As the request-a-teacher screen's top bar opens it.
        Intent batch = new Intent(RuntimeEnvironment.getApplication(), RecommendTeacherActivity.class)
                .putExtra("teacher_batch_follow", true);
        RecommendTeacherActivity find = Robolectric.buildActivity(RecommendTeacherActivity.class, batch).setup().get();
        // Picked as t1305 then t1303, which is the order the server records them after the
        // existing t1304.
        row(find, "t1305").findViewById(R.id.iv_teacher_select).performClick();
        row(find, "t1303").findViewById(R.id.iv_teacher_select).performClick();
        assertEquals(-1, position((PullToRefreshListView) find.findViewById(R.id.pull_refresh_list), "t1304"));
        find.findViewById(R.id.btn_batch_follow).performClick();
        // The screen finishes once the batch follow is answered, so the server's list is complete
        // when it is read.
        until(find::isFinishing);
        assertEquals(Arrays.asList("t1304", "t1305", "t1303"), server.teachers().followedBy("15013000005"));
    }

    @Test
    public void searchTeachersByNameKeepsTheHistoryAndTellsNoMatch() throws Exception {
        Backend.loggedIn("15013000006");
        SearchTeacherActivity search = next(myTeachers(), SearchTeacherActivity.class, R.id.nav_right_btn);
        PullToRefreshListView list = (PullToRefreshListView) search.findViewById(R.id.pull_refresh_list);
        search(search, "李");
        // other classes' 李 teachers may be listed too
        until(() -> position(list, "t1304") >= 0 && position(list, "t1305") >= 0);
        // A search by name returns only teachers whose names match, so t1301 is absent.
        assertEquals(-1, position(list, "t1301"));

        search(search, "钱多多");
        until(() -> count(list) == 0 && text(search).contains("没有对应的老师哦~"));
        ((EditText) search.findViewById(R.id.et_search)).setText("");
        ListView history = (ListView) search.findViewById(android.R.id.list);
        assertEquals(2, history.getAdapter().getCount());
        assertEquals("钱多多", history.getAdapter().getItem(0));
        assertEquals("李", history.getAdapter().getItem(1));
    }

    @Test
    public void myFollowedTeachersAndAFriendsFollowedTeachers() throws Exception {
        Backend.loggedIn("15013000007");
        server.teachers().follow("15013000007", "t1302");
        server.teachers().follow("15013000007", "t1306");
        server.accounts().addAccount("15013000107", "secret12");
        server.teachers().follow("15013000107", "t1307");

        MyTeacherActivity mine = myTeachers();
        // Waiting for t1306 also means the list has loaded, so the count of two can be asserted
        // straight away.
        row(mine, "t1306");
        PullToRefreshListView list = (PullToRefreshListView) mine.findViewById(R.id.pull_refresh_list);
        assertEquals(2, count(list));
        assertTrue(text(mine).contains("我关注的名师(2)"));

        // As a friend's page (FriendLearnFragment) opens the friend's teachers.
        Intent friends = new Intent(RuntimeEnvironment.getApplication(), FriendFollowedTeacherActivity.class)
                .putExtra("studentId", server.accounts().account("15013000107").userId);
        FriendFollowedTeacherActivity theirs = Robolectric.buildActivity(FriendFollowedTeacherActivity.class, friends).setup().get();
        row(theirs, "t1307");
        assertEquals(1, count((PullToRefreshListView) theirs.findViewById(R.id.pull_refresh_list)));
    }

    @Test
    public void nearbyTeachersAroundTheLocationFix() throws Exception {
        Backend.loggedIn("15013000008");
        // locatedAt waits until the app holds this latitude, so the nearby screen starts from this
        // position.
        locatedAt(39.9042, 116.4074);
        MyTeacherActivity mine = myTeachers();
        until(() -> mine.findViewById(R.id.follow_nearby).isShown());
        NearbyPeopleActivity people = next(mine, NearbyPeopleActivity.class, R.id.follow_nearby);
        PullToRefreshListView list = (PullToRefreshListView) people.findViewById(R.id.pull_refresh_list);
        until(() -> count(list) == 2);
        // Rows are ordered by distance: t1306, about 100 m away, comes first and t1307 second.
        assertEquals(0, position(list, "t1306"));
        assertEquals(1, position(list, "t1307"));
        assertTrue(text(people).contains("100m"));
        assertEquals("2", ((TextView) people.findViewById(R.id.tv_nearby_teacher_count_text)).getText().toString());

        // The follow is recorded on the server first; checking the box then reloads the list
        // without followed teachers, leaving only t1307.
        server.teachers().follow("15013000008", "t1306");
        ((CheckBox) people.findViewById(R.id.checkbox_only_show_unfollowed)).setChecked(true);
        until(() -> count(list) == 1 && position(list, "t1307") == 0);
    }

    @Test
    public void scanningATeachersQrCodeOpensTheTeacherPage() throws Exception {
        Backend.loggedIn("15013000009");
        // A registered back camera gives the live scanner below a camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        String code = "http://qrcode.example/teacherCode.html?teacherId=t1308";

        // A resolvable gallery for ACTION_PICK on images lets the scanner's album button start the
        // pick.
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.Pick";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery);
        QRCodeActivity scan = next(myTeachers(), QRCodeActivity.class, R.id.nav_right_inner_btn);
        tap(scan.findViewById(R.id.nav_right_btn));
        Intent album = shadowOf(scan).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // The QR picture is written to the cache directory and handed back as the picked image's
        // file URI.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "teacher-qr.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            qr(code, 300).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(scan).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        until(scan::isFinishing);
        Intent page = shadowOf(scan).getNextStartedActivity();
        assertEquals(TeacherDetailNewActivity.class.getName(), page.getComponent().getClassName());
        // The teacherId query parameter of the scanned text becomes the teacher_id extra of the
        // page intent.
        assertEquals("t1308", page.getStringExtra("teacher_id"));

        // The live camera: a preview frame showing the code goes through the ZBar decoder.
        QRCodeActivity live = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
        SurfaceView preview = find(live.findViewById(R.id.container), SurfaceView.class);
        // Announcing a 480 by 800 surface lets the preview view open its camera, which is then
        // read from its camera field.
        shadowOf(preview).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 480, 800);
        Camera camera = ReflectionHelpers.getField(preview, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is drawn at half the shorter preview side; for a 640 by 480 preview it is 240
        // pixels, centred on a white frame.
        shadowOf(camera).invokePreviewCallback(luminance(qr(code, Math.min(size.width, size.height) / 2), size.width, size.height));
        until(live::isFinishing);
        assertEquals("t1308", shadowOf(live).getNextStartedActivity().getStringExtra("teacher_id"));
    }

    @Test
    public void teacherRankAndNearbyTeachersScreensOpenedByIntent() throws Exception {
        Backend.loggedIn("15013000010");
        // Four extra followers make t1308 the most followed teacher and so the first rank row,
        // which the logged-in user then follows.
        for (String fan : new String[]{"15013000110", "15013000111", "15013000112", "15013000113"}) {
            server.accounts().addAccount(fan, "secret12");
            server.teachers().follow(fan, "t1308");
        }
        TeacherRankActivity rank = Robolectric.buildActivity(TeacherRankActivity.class).setup().get();
        PullToRefreshListView list = (PullToRefreshListView) rank.findViewById(R.id.pull_refresh_list);
        until(() -> count(list) >= 8); // the store is shared: other classes add teachers too
        View first = rowView(list, 0);
        assertTrue(text(first).contains("吴迪"));
        first.findViewById(R.id.btn_attention).performClick();
        until(() -> server.teachers().followedBy("15013000010").contains("t1308"));

        // At 0,0 no teacher is near, so the count first settles at 0.
        locatedAt(0, 0);
        NearbyTeacherActivity nearby = Robolectric.buildActivity(NearbyTeacherActivity.class).setup().get();
        PullToRefreshListView near = (PullToRefreshListView) nearby.findViewById(R.id.pull_refresh_list);
        TextView found = (TextView) nearby.findViewById(R.id.tv_nearby_teacher_count_text);
        until(() -> "0".equals(found.getText().toString()));
        // The new location is t1307's own position; the refresh button searches again from it,
        // listing t1307 first and t1306 second.
        fix(39.9222, 116.4074);
        nearby.findViewById(R.id.iv_nearby_teacher_refresh_location).performClick();
        until(() -> count(near) == 2 && position(near, "t1307") == 0 && "2".equals(found.getText().toString()));
    }

    @Test
    public void aMessageShowsItsRepliesAndOffersDeleteToItsWriterOnly() throws Exception {
        Backend.loggedIn("15013000011");
        server.accounts().addAccount("15013000211", "secret12");
        String theirs = server.teachers().addMessage("15013000211", "t1305", "", "别人的留言");
        String mine = server.teachers().addMessage("15013000011", "t1305", "", "我的留言");
        server.teachers().addMessage(null, "t1305", theirs, "老师的回复");
        TeacherDetailNewActivity page = teacherPage("t1305");
        // Opens the replies screen for each message directly by its parent id. Only the other
        // user's message has the teacher's reply, and only the user's own message shows the delete
        // icon.
        for (String[] message : new String[][]{{theirs, "别人的留言"}, {mine, "我的留言"}}) {
            Intent open = new Intent(page, TeacherMessageActivity.class).putExtra("teacher_id", "t1305")
                    .putExtra("teacher_message_parent_id", message[0]).putExtra("teacher_message_parent_floor", 1);
            TeacherMessageActivity replies = Robolectric.buildActivity(TeacherMessageActivity.class, open).setup().get();
            until(() -> text(replies).contains(message[1]));
            // == compares the very String objects held in the array, which are the ones stored in
            // theirs and mine.
            assertEquals(message[0] == theirs, text(replies).contains("老师的回复"));
            assertEquals(message[0] == mine, replies.findViewById(R.id.iv_message_delete).isShown());
        }
    }

    // ---------------------------------------------------------------------------------------------

    /**
     * Waits.until, but the looper runs at most 100 tasks at a time: after a post the board scrolls
     * smoothly to its end, which under Robolectric asks for a frame after every frame (each frame
     * moves the clock on), so idle() never returns.
     */
    private static void until(Callable<Boolean> condition) throws Exception {
        // Polls against 30 s of wall-clock time. Between checks it runs at most 100 main-looper
        // tasks, then sleeps 10 ms so background threads answering requests can post their
        // results.
        long end = System.currentTimeMillis() + 30000;
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 30 s");
            }
            for (int i = 0; i < 100 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            Thread.sleep(10);
        }
    }

    /**
     * After a post the board scrolls smoothly to its newest message; under Robolectric the list
     * never moves, so the scroll would go on for ever: it is ended where it was going.
     */
    private static void scrolledToEnd(PullToRefreshListView list) {
        // Runs a fixed 100 tasks instead of idling, then jumps by selection to the row count, the
        // place the scroll was heading.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        list.getRefreshableView().setSelection(count(list));
    }

    /** Android's location service gets a fix there; the app, listening from its start, takes it. */
    private static void locatedAt(double latitude, double longitude) throws Exception {
        fix(latitude, longitude);
        // The latitude is compared exactly, so the app must hold this very location and not an
        // earlier one.
        until(() -> EDUApplication.getInstance().getLocation() != null
                && EDUApplication.getInstance().getLocation().getLatitude() == latitude);
    }

    /** A QR code of the text, made with ZXing, as a black-on-white picture of side pixels. */
    private static Bitmap qr(String text, int side) throws Exception {
        // ZXing scales the code's modules, plus a quiet margin, to side by side cells, so each
        // cell maps onto one pixel below.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        Bitmap b = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return b;
    }

    /** A camera preview frame (its luminance plane first) of width x height showing the picture in its middle, on white. */
    private static byte[] luminance(Bitmap picture, int width, int height) {
        // The frame holds width*height luminance bytes followed by half as many chroma bytes; 640
        // by 480 gives 307200 + 153600 = 460800. Only the luminance plane is filled, and the
        // chroma stays 0.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, 0, width * height, (byte) 255);
        // Centres the picture: a 240 pixel code in a 640 by 480 frame gets left = 200 and top =
        // 120.
        int left = (width - picture.getWidth()) / 2;
        int top = (height - picture.getHeight()) / 2;
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                // Black becomes luminance 0, and every other pixel becomes 255.
                frame[(top + y) * width + left + x] = (byte) (picture.getPixel(x, y) == Color.BLACK ? 0 : 255);
            }
        }
        return frame;
    }

    /** Android's location service gets a fix there (the AMap stand-in hands fixes on to the app). */
    private static void fix(double latitude, double longitude) {
        LocationManager service = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The location comes from the GPS provider and is stamped with the current time.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(service).simulateLocation(fix);
    }

    /** The teacher page as the lists open it. */
    private static TeacherDetailNewActivity teacherPage(String teacherId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherDetailNewActivity.class)
                .putExtra("teacher_id", teacherId);
        return Robolectric.buildActivity(TeacherDetailNewActivity.class, intent).setup().get();
    }

    /**
     * My teachers, from the teachers' feed (TeacherDynamicActivity, which nothing starts): its
     * "my teachers" tab heads the feed with the count of followed teachers, which opens the list.
     */
    private static MyTeacherActivity myTeachers() throws Exception {
        TeacherDynamicActivity feed = Robolectric.buildActivity(TeacherDynamicActivity.class).setup().get();
        // The feed starts with one fragment; picking the second popup entry adds the my-teachers
        // fragment, whose header opens the list.
        until(() -> feed.getSupportFragmentManager().getFragments().size() == 1);
        tap(feed.findViewById(R.id.rl_youth_kind));
        popupList().performItemClick(null, 1, 1);
        until(() -> feed.getSupportFragmentManager().getFragments().size() == 2);
        View mine = feed.getSupportFragmentManager().getFragments().get(1).getView();
        return next(feed, MyTeacherActivity.class, mine.findViewById(R.id.top_layout));
    }

    /** Types the name in the search bar and taps 搜索. */
    private static SearchTeacherActivity search(SearchTeacherActivity search, String name) throws Exception {
        ((EditText) search.findViewById(R.id.et_search)).setText(name);
        search.findViewById(R.id.right_text_view).performClick();
        return search;
    }

    /** The row of the teacher in the screen's teacher list, once the list shows it. */
    private static View row(Activity screen, String teacherId) throws Exception {
        PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list);
        // The one-element array lets the lambda hand the found position out of the wait.
        int[] at = {-1};
        until(() -> {
            at[0] = position(list, teacherId);
            // RecommendTeacherActivity pages its list, so while the teacher is missing and the
            // adapter exists, the next page is requested through Backend.nextTeachersPage.
            if (at[0] < 0 && screen instanceof RecommendTeacherActivity && list.getRefreshableView().getAdapter() != null) {
                Backend.nextTeachersPage((RecommendTeacherActivity) screen);
            }
            return at[0] >= 0;
        });
        return rowView(list, at[0]);
    }

    private static int position(PullToRefreshListView list, String teacherId) {
        Adapter a = list.getRefreshableView().getAdapter();
        // Looks only inside the TeacherListAdapter wrapped by the ListView's header adapter.
        // Positions count from that adapter, without the header, matching rowView; any other
        // adapter counts as not found.
        if (a instanceof HeaderViewListAdapter && ((HeaderViewListAdapter) a).getWrappedAdapter() instanceof TeacherListAdapter) {
            TeacherListAdapter teachers = (TeacherListAdapter) ((HeaderViewListAdapter) a).getWrappedAdapter();
            for (int i = 0; i < teachers.getCount(); i++) {
                if (teacherId.equals(((TeacherItem) teachers.getItem(i)).teacherId)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** The view of adapter row i (after the list's header). */
    private static View rowView(PullToRefreshListView list, int i) {
        ListView lv = list.getRefreshableView();
        Adapter a = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        // Builds a fresh view from the wrapped adapter, so the row need not be laid out on screen
        // for its listeners to run.
        return a.getView(i, null, lv);
    }

    private static int count(PullToRefreshListView list) {
        Adapter a = list.getRefreshableView().getAdapter();
        // Until the list has its header-wrapped adapter it counts as empty.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : 0;
    }

    /** Clicks the view after the app's 800 ms double-tap guard (Utils.isFastDoubleClick). */
    private static void tap(View v) throws Exception {
        // 850 ms is 50 ms past the 800 ms guard, so consecutive taps are never taken as a double
        // tap.
        Thread.sleep(850);
        v.performClick();
    }

    /** Taps the view and opens the screen it starts. */
    private static <T extends Activity> T next(Activity from, Class<T> type, View view) throws Exception {
        tap(view);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails here when the tap started nothing, rather than later with a null intent.
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static <T extends Activity> T next(Activity from, Class<T> type, int viewId) throws Exception {
        return next(from, type, from.findViewById(viewId));
    }

    /** A finger drags the list down from its top and lets go. */
    private static void pullDown(PullToRefreshListView list) {
        // All events share one timestamp; the finger goes down at the top and moves through 10 and
        // 40 to 600 before lifting, the drag the board turns into loading older messages.
        long t = SystemClock.uptimeMillis();
        float[] ys = {10, 40, 600};
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 0, 0));
        for (float y : ys) {
            list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    private static ListView popupList() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return find(popup.getContentView(), ListView.class);
    }

    private static <V> V find(View v, Class<V> type) {
        // Searches depth-first and returns the first match, the view itself included, or null when
        // none matches.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                V found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the shown views of the screen, one a line. */
    private static String text(Activity screen) {
        return text(screen.getWindow().getDecorView());
    }

    private static String text(View view) {
        StringBuilder b = new StringBuilder();
        texts(view, b);
        return b.toString();
    }

    private static void texts(View v, StringBuilder b) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText and Button are TextViews too, so typed input and button labels appear in the
        // text.
        if (v instanceof TextView) {
            b.append(((TextView) v).getText()).append('\n');
        }
        // A ListView's children are only its laid-out rows, so a view is built for every adapter
        // item, headers included, and walked instead.
        if (v instanceof ListView) {
            ListView lv = (ListView) v;
            for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
                texts(lv.getAdapter().getView(i, null, lv), b);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), b);
            }
        }
    }

    private static <E> E last(List<E> list) {
        // Throws on an empty list.
        return list.get(list.size() - 1);
    }
}
