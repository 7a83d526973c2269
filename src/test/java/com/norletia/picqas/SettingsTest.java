/*
 * Drives the settings screens and the image viewers through Robolectric against one stub server,
 * which a static field holds for every test. Most tests log in a user with a distinct mobile
 * number, so records the shared server keeps, such as feedback, can be told apart by number. The
 * `settings` helper reaches SettingActivity from the mine tab. A click there starts an intent,
 * which `open` checks by class and builds into a running activity. `picture` writes single-colour
 * PNG files, and native graphics mode gives them real pixels, so a viewer is checked by the colour
 * it shows.
 */
package com.norletia.picqas;

import static com.norletia.picqas.LoginAccountTest.latestToast;
import static com.norletia.picqas.LoginAccountTest.tapInMineTab;
import static com.norletia.picqas.LoginAccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmera.education.CropImageFragment;
import com.norletia.picqas.activity.ImagePagerActivity;
import com.norletia.picqas.activity.TeacherDetailNewActivity;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.server.StubServer;

/**
 * Settings: the update check, feedback, the settings' pages; the image viewers from
 * the places that open them, and the screens nothing starts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    private static StubServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = Backend.server();
    }

    @Test
    public void updateCheckAsksTheUpdateServiceWhichFindsNoUpdate() throws Exception {
        SettingActivity settings = settings("15020000101");
        // The update counter is read before the click, so checks made by earlier tests do not
        // matter: a count of 5 before must be 6 after.
        int checks = UmengUpdateAgent.checks();
        settings.findViewById(R.id.cell_update_rl).performClick();
        assertEquals(checks + 1, UmengUpdateAgent.checks());
        // With no update found, neither a dialog nor a toast may appear.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(latestToast());
    }

    @Test
    public void feedbackIsSavedOnTheServer() throws Exception {
        SettingActivity settings = settings("15020000102");
        settings.findViewById(R.id.ider_rl).performClick();
        Activity feedback = open(settings, FeedbackActivity.class);
        type(feedback, R.id.content_et, "希望增加英语听力");
        type(feedback, R.id.msg_con, "qq 12345");
        feedback.findViewById(R.id.send_btn).performClick();
        Waits.until(feedback::isFinishing);
        assertEquals("谢谢反馈", latestToast());
        // The server keeps each feedback with its mobile, content and contact, and all three must
        // match one record.
        assertTrue(server.profile().feedback().stream().anyMatch(f -> f.mobile.equals("15020000102")
                && f.content.equals("希望增加英语听力") && f.contact.equals("qq 12345")));
    }

    @Test
    public void settingsPagesShowNotificationsFeaturesCopyrightAndClearTheCache() throws Exception {
        SettingActivity settings = settings("15020000103");
        settings.findViewById(R.id.message_rl).performClick();
        // Only the started intent is checked here; the notification screen itself is never built.
        assertEquals(MessageNotifyActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.introduction).performClick();
        Activity features = open(settings, FeaturesActivity.class);
        assertEquals(features.getString(R.string.features_text), text(features, R.id.tv_page_text));
        settings.findViewById(R.id.cell_copyright_rl).performClick();
        Activity copyright = open(settings, CopyrightActivity.class);
        assertEquals(copyright.getString(R.string.copyright_text), text(copyright, R.id.tv_page_text));

        // 4096 bytes written into the cache directory make sure there is something to clear, so
        // the size shown before clearing cannot start with "0".
        File cached = new File(settings.getCacheDir(), "cached.bin");
        try (OutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        settings.findViewById(R.id.cache_rl).performClick();
        Activity cache = open(settings, ClearCaseActivity.class);
        assertFalse(text(cache, R.id.tv_cache_size).startsWith("0"));
        cache.findViewById(R.id.btn_clear_cache).performClick();
        // The toast is waited for rather than asserted at once, and only after it shows are the
        // file and the size checked.
        Waits.until(() -> "缓存已清除".equals(latestToast()));
        assertFalse(cached.exists());
        assertTrue(text(cache, R.id.tv_cache_size).startsWith("0"));
    }

    @Test
    public void aPictureAboutToBePostedIsShownAndCanBeDeleted() throws Exception {
        Backend.loggedIn("15020000104");
        // Both files hold PNG data and differ only in their extension. Index 0 is the red ".jpg"
        // and index 1 is the blue ".gif".
        ArrayList<String> pictures = new ArrayList<>(Arrays.asList(picture("a.jpg", Color.RED), picture("b.gif", Color.BLUE)));
        NewPostActivity newPost = Robolectric.buildActivity(NewPostActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                NewPostActivity.class).putExtra("tag_id", "2").putExtra("has_pic", true).putStringArrayListExtra("imgpath", pictures)).setup().get();
        GridView grid = (GridView) newPost.findViewById(R.id.gvPhotoList);
        // The cell count is recorded first and compared relatively afterwards, so any extra cells
        // the grid shows do not affect the check.
        int cells = grid.getAdapter().getCount();
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        // Clicking the ".gif" cell starts ShowGifActivity for a result, and that intent is built
        // into the viewer by hand.
        ShadowActivity.IntentForResult gif = shadowOf(newPost).getNextStartedActivityForResult();
        Activity gifViewer = Robolectric.buildActivity(ShowGifActivity.class, gif.intent).setup().get();
        assertTrue(gifViewer.findViewById(R.id.image_delete).isShown());

        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ShadowActivity.IntentForResult still = shadowOf(newPost).getNextStartedActivityForResult();
        Activity viewer = Robolectric.buildActivity(ShowImageActivity.class, still.intent).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.dialogImageview)).getDrawable()).getBitmap();
        // The centre pixel must be red, which proves the viewer decoded the first picture and not
        // the blue one.
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        viewer.findViewById(R.id.image_delete).performClick();
        assertTrue(viewer.isFinishing());
        // The viewer's result code and intent are handed back to the post screen by hand; only
        // then does the grid lose a cell.
        shadowOf(newPost).receiveResult(still.intent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        assertEquals(cells - 1, grid.getAdapter().getCount());
    }

    @Test
    public void aTeachersAlbumOpensInThePager() throws Exception {
        Backend.loggedIn("15020000105");
        // The teacher gets exactly two album pictures, and the grid is awaited until its adapter
        // reports both.
        server.teachers().addTeacher("t2001", "李老师", "2", "2").album.addAll(Arrays.asList(
                "http://www.example/album/1.png", "http://www.example/album/2.png"));
        TeacherDetailNewActivity page = Robolectric.buildActivity(TeacherDetailNewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TeacherDetailNewActivity.class).putExtra("teacher_id", "t2001")).setup().get();
        GridView album = (GridView) page.findViewById(R.id.teacher_poster_girdview);
        Waits.until(() -> album.getAdapter() != null && album.getAdapter().getCount() == 2);
        // Position 1 is the second picture, so the pager is expected to show "2/2" with zero-based
        // item 1 current.
        album.performItemClick(null, 1, 1);
        Activity pager = open(page, ImagePagerActivity.class);
        assertEquals("2/2", text(pager, R.id.image_indicator));
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.image_pager)).getCurrentItem());
    }

    @Test
    public void cropScreenReturnsTheCroppedPicture() throws Exception {
        // External storage is reported as mounted before the crop screen is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class)
                .putExtra("image-path", picture("crop.jpg", Color.GREEN)).putExtra("init_orientation", 0).putExtra("type", 0);
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        CropImageFragment fragment = (CropImageFragment) crop.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The confirm button is clicked only after the fragment has its crop highlight.
        Waits.until(() -> fragment.cropHighlight != null);
        fragment.getView().findViewById(R.id.crop_image_find_answer).performClick();
        Waits.until(crop::isFinishing);
        assertEquals(CropActivity.RESULT_CROPPED, shadowOf(crop).getResultCode());
        // The cropped picture comes back as a path in the result, and the file there must be
        // non-empty.
        assertTrue(new File(shadowOf(crop).getResultIntent().getStringExtra("croppath")).length() > 0);
    }

    @Test
    public void screensNothingStartsShowWhatTheyAreGiven() throws Exception {
        Activity see = Robolectric.buildActivity(CWSeeImageActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CWSeeImageActivity.class).putExtra(CWSeeImageActivity.INTENT_FLAG_PATH, "file://" + picture("see.jpg", Color.BLUE))
                .putExtra(CWSeeImageActivity.INTENT_FLAG_TYPE, CWSeeImageActivity.TYPE_FLAG_NORMAL)).setup().get();
        // Loading has finished once the loading bar is no longer shown.
        Waits.until(() -> !see.findViewById(R.id.lodingbar).isShown());

        Activity support = Robolectric.buildActivity(SurpportDetailActivity.class).setup().get();
        // Built with no intent at all, this screen is expected to show the login string as its
        // title.
        assertEquals(support.getString(R.string.login), text(support, R.id.nav_title_tv));
    }

    @Test
    public void oldHomesFiveButtonsOpenTheirScreens() throws Exception {
        Backend.loggedIn("15020000106");
        HomeActivityOld old = Robolectric.buildActivity(HomeActivityOld.class).setup().get();
        // The two arrays run in parallel: button i must start the screen at index i.
        int[] buttons = {R.id.camera, R.id.histroy, R.id.learn_circle_logo, R.id.knowledge_logo, R.id.me_logo};
        Class<?>[] screens = {CWACCameraActivity.class, HistoryActivity.class,
                com.norletia.picqas.activity.LearnCircleActivity.class, KnowledgePointActivity.class, PersonalSettingActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            LoginAccountTest.tapAfterAPause(old, buttons[i]);
            assertEquals(screens[i].getName(), shadowOf(old).getNextStartedActivity().getComponent().getClassName());
        }
    }

    // ---- the rules these rest on ----------------------------------------------------------------

    @Test
    public void blankFeedbackIsNotSentAndTheUpdateCheckNeedsANetwork() throws Exception {
        SettingActivity settings = settings("15020000107");
        settings.findViewById(R.id.ider_rl).performClick();
        Activity feedback = open(settings, FeedbackActivity.class);
        // Spaces alone count as blank feedback.
        type(feedback, R.id.content_et, "   ");
        feedback.findViewById(R.id.send_btn).performClick();
        assertEquals("您还没有输入反馈哦，请写上您宝贵的意见吧", latestToast());
        assertFalse(feedback.isFinishing());
        // No feedback with this number may reach the server, and the screen stays open.
        assertTrue(server.profile().feedback().stream().noneMatch(f -> f.mobile.equals("15020000107")));

        // A null active network means no connection, so the update check must stop at the toast
        // and leave the counter unchanged.
        shadowOf((ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        int checks = UmengUpdateAgent.checks();
        settings.findViewById(R.id.cell_update_rl).performClick();
        assertEquals("没有网络了，检查一下吧！", latestToast());
        assertEquals(checks, UmengUpdateAgent.checks());
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** Settings, from the mine tab of a user logged in. */
    private static SettingActivity settings(String mobile) throws Exception {
        // Each caller passes its own number, which keeps the shared server's records apart.
        Backend.loggedIn(mobile);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The mine tab helper returns the intent that the settings row starts, and that intent is
        // built into the settings screen.
        Intent next = tapInMineTab(home, R.id.tv_setting);
        return Robolectric.buildActivity(SettingActivity.class, next).setup().get();
    }

    /** The screen the activity started, which must be of this class, opened. */
    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        // Taking the next started intent also consumes it, so a second call sees the following
        // one.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        T opened = Robolectric.buildActivity(screen, next).setup().get();
        // Idling the main looper runs work the new screen posted while starting, before the caller
        // reads its views.
        shadowOf(Looper.getMainLooper()).idle();
        return opened;
    }

    /** A picture in the app's files, as the album leaves one; returns its path. */
    private static String picture(String name, int color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // A 60×40 bitmap is filled entirely with one colour, so any pixel, the centre included,
        // has that colour.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality argument, so the colour is kept exactly
            // whatever the file's extension.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static String text(Activity activity, int id) {
        // The view at that id is assumed to be a TextView, and its text is returned as a String.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
