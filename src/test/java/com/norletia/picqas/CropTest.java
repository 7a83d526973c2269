package com.norletia.picqas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.evmera.education.CropImageFragment;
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

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Asking a question from a picture: the camera screen's album pick opens the crop screen, the user
 * moves and resizes the box, and the question screen gets that region of the picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land")
public class CropTest {
    /** Checkerboard squares of the picture, in px. */
    private static final int SQUARE = 40;
    private static final int DARK = 60;
    private static final int LIGHT = 190;

    private File picture;
    private Bitmap source;

    @Before
    public void deviceWithCameraAndGallery() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.Pick";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery);

        source = Bitmap.createBitmap(480, 360, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < source.getHeight(); y++) {
            for (int x = 0; x < source.getWidth(); x++) {
                int g = (x / SQUARE + y / SQUARE) % 2 == 0 ? DARK : LIGHT;
                source.setPixel(x, y, Color.rgb(g, g, g));
            }
        }
        picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "question.png");
        picture.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(picture);
        source.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @Test
    public void pickedPictureIsCroppedToTheMovedAndResizedBox() throws Exception {
        CWACCameraActivity camera = openCamera();
        CropImageFragment crop = pick(camera);
        CropImageView view = (CropImageView) crop.getView().findViewById(R.id.img_crop);

        // The user shrinks the box from its bottom right corner, then drags it by its middle.
        Rect chosen = new Rect(60, 40, 300, 200);
        Rect box = crop.cropHighlight.getDisplayRect();
        float[] size = onScreen(view, chosen.width(), chosen.height(), true);
        drag(view, box.right, box.bottom, box.left + size[0], box.top + size[1]);
        box = crop.cropHighlight.getDisplayRect();
        float[] corner = onScreen(view, chosen.left, chosen.top, false);
        drag(view, box.centerX(), box.centerY(), box.centerX() + corner[0] - box.left, box.centerY() + corner[1] - box.top);
        assertEquals(chosen, crop.cropHighlight.getCropRect());

        crop.getView().findViewById(R.id.crop_image_find_answer).performClick();
        // The question screen opens over the history.
        Intent question = shadowOf(camera).getNextStartedActivity();
        assertEquals(QuestionDetailActivity.class.getName(), question.getComponent().getClassName());
        assertEquals(HistoryActivity.class.getName(),
                shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
        assertEquals(5, question.getIntExtra("from", 0));
        assertTrue(camera.isFinishing());

        Bitmap sent = BitmapFactory.decodeFile(question.getStringExtra("string"));
        assertEquals(chosen.width(), sent.getWidth());
        assertEquals(chosen.height(), sent.getHeight());
        assertRegion(chosen, sent);
    }

    /** The camera screen as the camera tab opens it. */
    private CWACCameraActivity openCamera() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Utils.startCameraWithFront(home, false);
        Intent intent = shadowOf(home).getNextStartedActivity();
        CWACCameraActivity camera = Robolectric.buildActivity(CWACCameraActivity.class, intent).setup().get();
        idle(3000);
        return camera;
    }

    /** Album button, the gallery answers with the picture, the crop screen shows it. */
    private CropImageFragment pick(CWACCameraActivity camera) throws Exception {
        camera.findViewById(R.id.open_album_iv).performClick();
        Intent pick = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(camera).clearNextStartedActivities();
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        final CWACCameraActivity c = camera;
        Waits.until(() -> c.cropFragment != null && c.cropFragment.cropHighlight != null);
        idle(0);
        return camera.cropFragment;
    }

    /** A bitmap length or point, in the crop view's pixels. */
    private static float[] onScreen(CropImageView view, float x, float y, boolean vector) {
        Matrix m = new Matrix(view.getImageMatrix());
        float[] p = {x, y};
        if (vector) {
            m.mapVectors(p);
        } else {
            m.mapPoints(p);
        }
        return p;
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        send(view, t, MotionEvent.ACTION_DOWN, fromX, fromY);
        send(view, t, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
        send(view, t, MotionEvent.ACTION_MOVE, toX, toY);
        send(view, t, MotionEvent.ACTION_UP, toX, toY);
    }

    private static void send(View view, long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Every pixel of the sent picture has the grey of the source at the same place in the region (JPEG's error aside). */
    private void assertRegion(Rect region, Bitmap sent) {
        for (int y = 0; y < sent.getHeight(); y++) {
            for (int x = 0; x < sent.getWidth(); x++) {
                int expected = Color.red(source.getPixel(x + region.left, y + region.top));
                int actual = Color.red(sent.getPixel(x, y));
                if (Math.abs(actual - expected) > 8) {
                    throw new AssertionError("at " + x + "," + y + " grey " + actual + ", source " + expected);
                }
            }
        }
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
