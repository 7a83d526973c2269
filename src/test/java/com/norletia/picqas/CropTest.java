/*
 * Robolectric tests drive the camera screen through the album pick, the crop and the send, and
 * check that the file handed to the question screen matches the chosen region of a generated
 * checkerboard. Setup mounts a card, registers a back camera and a gallery for the pick intent,
 * and writes a 480x360 checkerboard to DCIM. Each test opens the camera with openCamera, then pick
 * returns the file as the gallery's result and waits for the crop fragment. drag and onScreen turn
 * bitmap coordinates into touches, and assertRegion compares the decoded sent file pixel by pixel.
 */
package com.norletia.picqas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evmera.education.CropImageFragment;
import com.evmera.education.camera.CameraView;
import com.evmera.education.ocr.crop.CropImageView;
import com.norletia.picqas.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Asking a question from a picture: the camera screen's album pick opens the crop screen, the user
 * moves and resizes the box, and the question screen gets that region of the picture. Then the
 * rules that rests on: the box stays inside the picture, a turned picture is cut as shown, back
 * returns to the camera, no card stops the crop, and the camera's shutter.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land")
public class CropTest {
    private File picture;
    private Bitmap source;

    @Before
    public void deviceWithCameraAndGallery() throws Exception {
        // Mounted by default; only the no-card test removes it, and it does so after the crop is
        // already showing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is registered as back-facing so the camera screen has a camera to open.
        ShadowCamera.addCameraInfo(0, back);
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.Pick";
        // Registers a resolver for ACTION_PICK on external images, so the album button's intent
        // resolves to an activity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery);

        // The squares are 40 px and the greys are 60 and 190, a difference of 130, which the
        // tolerance in assertRegion relies on.
        source = checkerboard(480, 360, 40, 60, 190);
        picture = save(source, "question.png");
    }

    @Test
    public void pickedPictureIsCroppedToTheMovedAndResizedBox() throws Exception {
        CWACCameraActivity camera = openCamera();
        CropImageFragment crop = pick(camera, picture);
        CropImageView view = cropView(crop);

        // The user shrinks the box from its bottom right corner, then drags it by its middle.
        Rect chosen = new Rect(60, 40, 300, 200);
        Rect box = crop.cropHighlight.getDisplayRect();
        // The size is mapped as a vector with no translation, since it is a length; 240x160 bitmap
        // pixels become the screen length the corner must end at from the box's top left.
        float[] size = onScreen(view, chosen.width(), chosen.height(), true);
        drag(view, box.right, box.bottom, box.left + size[0], box.top + size[1]);
        box = crop.cropHighlight.getDisplayRect();
        // Mapped as a point, with translation, so the box's top left can be dragged onto bitmap
        // point (60, 40).
        float[] corner = onScreen(view, chosen.left, chosen.top, false);
        // Dragging by the centre moves the box without resizing it; the offset corner minus
        // box.left carries its left edge exactly to the target.
        drag(view, box.centerX(), box.centerY(), box.centerX() + corner[0] - box.left, box.centerY() + corner[1] - box.top);
        // An exact match means the screen-to-bitmap rounding lands on whole pixels.
        assertEquals(chosen, crop.cropHighlight.getCropRect());

        crop.getView().findViewById(R.id.crop_image_find_answer).performClick();
        // The question screen opens over the history.
        Intent question = shadowOf(camera).getNextStartedActivity();
        assertEquals(QuestionDetailActivity.class.getName(), question.getComponent().getClassName());
        assertEquals(HistoryActivity.class.getName(),
                shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
        assertEquals(5, question.getIntExtra("from", 0));
        assertTrue(camera.isFinishing());

        // The "string" extra holds the path of the written file.
        assertRegion(source, chosen, BitmapFactory.decodeFile(question.getStringExtra("string")));
    }

    @Test
    public void cropBoxStaysInsideThePictureAndNoSmallerThanAFingertip() throws Exception {
        CWACCameraActivity camera = openCamera();
        CropImageFragment crop = pick(camera, picture);
        CropImageView view = cropView(crop);
        Rect start = crop.cropHighlight.getCropRect();

        Rect box = crop.cropHighlight.getDisplayRect();
        // A drag 1000 px up and left is clamped at the origin while the size is kept.
        drag(view, box.centerX(), box.centerY(), box.centerX() - 1000, box.centerY() - 1000);
        assertEquals(new Rect(0, 0, start.width(), start.height()), crop.cropHighlight.getCropRect());
        box = crop.cropHighlight.getDisplayRect();
        // Pulling the right edge far out stops at the bitmap width of 480, with the left edge
        // staying at 0.
        drag(view, box.right, box.centerY(), box.right + 1000, box.centerY());
        assertEquals(new Rect(0, 0, 480, start.height()), crop.cropHighlight.getCropRect());
        box = crop.cropHighlight.getDisplayRect();
        // Pushing the bottom edge far up shrinks the height only to 32 dp on screen; for example
        // 48 px at a density of 1.5, with 1 px allowed for rounding.
        drag(view, box.centerX(), box.bottom, box.centerX(), box.bottom - 1000);
        float density = view.getResources().getDisplayMetrics().density;
        assertEquals(32 * density, crop.cropHighlight.getDisplayRect().height(), 1);

        // Whatever rect the clamping left is the one that must be sent.
        Rect chosen = crop.cropHighlight.getCropRect();
        crop.getView().findViewById(R.id.crop_image_find_answer).performClick();
        assertRegion(source, chosen, sentPicture(camera));
    }

    @Test
    public void rotatedPictureIsCroppedAsShown() throws Exception {
        CWACCameraActivity camera = openCamera();
        CropImageFragment crop = pick(camera, picture);
        crop.getView().findViewById(R.id.crop_image_rotate).performClick();
        // Runs the work posted by the rotate click before the drawable is read.
        idle(0);
        Bitmap shown = ((BitmapDrawable) cropView(crop).getDrawable()).getBitmap();
        // A quarter turn swaps the sides: 480x360 becomes 360x480.
        assertEquals(360, shown.getWidth());
        assertEquals(480, shown.getHeight());

        Rect chosen = crop.cropHighlight.getCropRect();
        crop.getView().findViewById(R.id.crop_image_find_answer).performClick();
        // Turned a quarter to the left: (x, y) shows the source's (width - 1 - y, x).
        Bitmap turned = Bitmap.createBitmap(360, 480, Bitmap.Config.ARGB_8888);
        // Builds the expected turned picture; for example turned (0, 0) takes source (479, 0), the
        // source's top-right corner.
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 360; x++) {
                turned.setPixel(x, y, source.getPixel(479 - y, x));
            }
        }
        assertRegion(turned, chosen, sentPicture(camera));
    }

    @Test
    public void backFromTheCropGoesToTheCameraWhoseNextPickIsCroppedInstead() throws Exception {
        CWACCameraActivity camera = openCamera();
        pick(camera, picture);
        // Back while the crop is showing empties the crop container and unhides the camera's
        // current fragment, without finishing.
        camera.onBackPressed();
        idle(0);
        assertEquals(0, ((ViewGroup) camera.findViewById(R.id.crop_image)).getChildCount());
        assertFalse(camera.getCurrent().isHidden());
        assertFalse(camera.isFinishing());

        // A second picture with other greys and size, so a stale first picture would fail the
        // comparison.
        Bitmap second = checkerboard(400, 300, 40, 200, 40);
        CropImageFragment crop = pick(camera, save(second, "second.png"));
        Rect chosen = crop.cropHighlight.getCropRect();
        // The default box is 360x120 centred: (400 - 360) / 2 = 20 and (300 - 120) / 2 = 90.
        assertEquals(new Rect(20, 90, 380, 210), chosen);
        crop.getView().findViewById(R.id.crop_image_find_answer).performClick();
        assertRegion(second, chosen, sentPicture(camera));

        // Without the camera screen's crop showing, back leaves it.
        CWACCameraActivity again = openCamera();
        // A fresh camera screen has no crop showing, so back finishes it.
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void withoutACardTheCropOnlyAsksForOne() throws Exception {
        CWACCameraActivity camera = openCamera();
        CropImageFragment crop = pick(camera, picture);
        // Removed only now, so just the send step sees a missing card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        crop.getView().findViewById(R.id.crop_image_find_answer).performClick();
        assertEquals("请插入内存卡再拍题", ShadowToast.getTextOfLatestToast());
        // Nothing is started and the camera stays open.
        assertNull(shadowOf(camera).getNextStartedActivity());
        assertFalse(camera.isFinishing());
    }

    @Test
    public void shutterWithACameraThatGivesNoPictureClosesTheCameraWithAMessage() {
        CWACCameraActivity camera = openCamera();
        CameraView preview = find(camera.getWindow().getDecorView(), CameraView.class);
        // Reports a 470x320 surface so the preview's surface callbacks run before the shutter is
        // pressed.
        shadowOf(preview).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 470, 320);
        camera.findViewById(R.id.take_photo_iv).performClick();
        idle(0);
        // Robolectric's camera hands the JPEG callback an empty picture.
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text_only_tv);
        assertEquals("图片获取失败，请重新拍摄", toast.getText().toString());
        assertTrue(camera.isFinishing());
    }

    /** The camera screen as the camera tab opens it. */
    private CWACCameraActivity openCamera() {
        // A plain host activity captures the intent Utils.startCameraWithFront sends, so the
        // camera gets the same extras the tab would give it.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Utils.startCameraWithFront(home, false);
        Intent intent = shadowOf(home).getNextStartedActivity();
        CWACCameraActivity camera = Robolectric.buildActivity(CWACCameraActivity.class, intent).setup().get();
        // Lets delayed main-looper work run for 3 s before the screen is touched.
        idle(3000);
        return camera;
    }

    /** Album button, the gallery answers with the picture, the crop screen shows it. */
    private CropImageFragment pick(CWACCameraActivity camera, File file) throws Exception {
        camera.findViewById(R.id.open_album_iv).performClick();
        Intent pick = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Clears the pick intent so that later getNextStartedActivity calls see only what the crop
        // starts.
        shadowOf(camera).clearNextStartedActivities();
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        final CWACCameraActivity c = camera;
        // Polls until the fragment has a view and exactly one highlight, since the picture may
        // load asynchronously.
        Waits.until(() -> c.cropFragment != null && c.cropFragment.getView() != null
                && cropView(c.cropFragment).highlightViews.size() == 1);
        idle(0);
        return camera.cropFragment;
    }

    private static CropImageView cropView(CropImageFragment crop) {
        return (CropImageView) crop.getView().findViewById(R.id.img_crop);
    }

    /** The picture the crop sent to the question screen. */
    private static Bitmap sentPicture(CWACCameraActivity camera) {
        Intent question = shadowOf(camera).getNextStartedActivity();
        assertEquals(QuestionDetailActivity.class.getName(), question.getComponent().getClassName());
        return BitmapFactory.decodeFile(question.getStringExtra("string"));
    }

    /**
     * Depth-first search that returns the first view of the type, or null if none is found.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A grey checkerboard picture. */
    private static Bitmap checkerboard(int width, int height, int square, int dark, int light) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Square parity picks the grey; for example (45, 10) gives 1 + 0, odd, so light.
                int g = (x / square + y / square) % 2 == 0 ? dark : light;
                bitmap.setPixel(x, y, Color.rgb(g, g, g));
            }
        }
        return bitmap;
    }

    /** Saves the picture where the gallery keeps it. */
    private static File save(Bitmap bitmap, String name) throws Exception {
        // Saved in public DCIM; mkdirs is needed because the folder may not exist yet in the test
        // file system.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the source file matches the bitmap exactly; the quality argument has
        // no effect for PNG.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** A bitmap length or point, in the crop view's pixels. */
    private static float[] onScreen(CropImageView view, float x, float y, boolean vector) {
        Matrix m = new Matrix(view.getImageMatrix());
        float[] p = {x, y};
        if (vector) {
            // mapVectors applies only scale and rotation, while mapPoints below also adds the
            // translation.
            m.mapVectors(p);
        } else {
            m.mapPoints(p);
        }
        return p;
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // Every event shares one down time, so the view sees a single gesture; the midpoint move
        // gives it two move steps.
        long t = SystemClock.uptimeMillis();
        send(view, t, MotionEvent.ACTION_DOWN, fromX, fromY);
        send(view, t, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
        send(view, t, MotionEvent.ACTION_MOVE, toX, toY);
        send(view, t, MotionEvent.ACTION_UP, toX, toY);
    }

    private static void send(View view, long downTime, int action, float x, float y) {
        // Built with metaState 0 and recycled after dispatch, since obtain takes it from a pool.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * The sent picture is the region of the source: same size, every pixel of the same grey. It
     * goes as a JPEG of quality 60, up to about 30 greys off beside a square's edge; the squares
     * differ by at least 130, so a region off by one pixel fails.
     */
    private static void assertRegion(Bitmap source, Rect region, Bitmap sent) {
        assertEquals(region.width(), sent.getWidth());
        assertEquals(region.height(), sent.getHeight());
        for (int y = 0; y < sent.getHeight(); y++) {
            for (int x = 0; x < sent.getWidth(); x++) {
                // The pixels are grey, so red stands for all three channels; the sent picture's
                // (0, 0) maps to the region's top left.
                int expected = Color.red(source.getPixel(x + region.left, y + region.top));
                int actual = Color.red(sent.getPixel(x, y));
                // A tolerance of 40 sits between the JPEG error of about 30 and the 130 difference
                // between squares.
                if (Math.abs(actual - expected) > 40) {
                    throw new AssertionError("at " + x + "," + y + " grey " + actual + ", source " + expected);
                }
            }
        }
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs the tasks that come due; idle(0) runs
        // only the ready ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
