/* Stand-in for the unnamed image-crop library's song.image.crop.CropImageActivity (not served; it
 * looks like a fork of the served com.soundcloud.android:android-crop, whose request code 6709 the
 * callers use). A small working crop screen without interaction: it loads the image, cuts out the
 * largest centred rectangle of the asked aspect (a square when none is given), scales it down to the
 * asked maximum size, writes it as JPEG (PNG when the output name ends in .png) and sets the static
 * flags that the app reads after request 6709.
 *
 * Intent in (the android-crop contract, so Crop.of(src, dst).asSquare().getIntent(ctx)
 * .setClass(ctx, CropImageActivity.class) works):
 *             data = source image Uri (file:// or content://);
 *             extra MediaStore.EXTRA_OUTPUT ("output") = output Uri (without it, a file in the cache
 *             dir is used); optional int extras "aspect_x" / "aspect_y" and "max_x" / "max_y".
 * Result:     RESULT_OK with data and extra "output" = output Uri; on failure 404 (Crop.RESULT_ERROR)
 *             with Throwable extra "error", or RESULT_CANCELED when there is no source. */
package song.image.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    /** Set to true when a crop was written; each reader resets the one it reads. */
    public static boolean cropSucceeded;
    public static boolean isCropped;
    public static boolean isCropDone;

    private static final int RESULT_ERROR = 404;
    private static final int MAX_SIDE = 2048;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cropSucceeded = false;
        isCropped = false;
        isCropDone = false;

        FrameLayout root = new FrameLayout(this);
        ProgressBar progress = new ProgressBar(this);
        root.addView(progress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        final Intent in = getIntent();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri output = null;
                Throwable error = null;
                try {
                    output = crop(in);
                } catch (Exception e) {
                    error = e;
                } catch (OutOfMemoryError e) {
                    error = e;
                }
                final Uri result = output;
                final Throwable failure = error;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finishWith(result, failure);
                    }
                });
            }
        }, "CropImage").start();
    }

    private void finishWith(Uri output, Throwable error) {
        if (output != null) {
            cropSucceeded = true;
            isCropped = true;
            isCropDone = true;
            Intent data = new Intent();
            data.setData(output);
            data.putExtra(MediaStore.EXTRA_OUTPUT, output);
            setResult(RESULT_OK, data);
        } else if (error != null) {
            setResult(RESULT_ERROR, new Intent().putExtra("error", error));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** Does the work; returns the written output Uri, or null when there is no source. */
    private Uri crop(Intent in) throws IOException {
        Uri source = in.getData();
        if (source == null) {
            return null;
        }
        Uri output = in.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output == null) {
            output = Uri.fromFile(new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg"));
        }
        int aspectX = in.getIntExtra("aspect_x", 0);
        int aspectY = in.getIntExtra("aspect_y", 0);
        if (aspectX <= 0 || aspectY <= 0) {
            aspectX = 1;
            aspectY = 1;
        }
        int maxX = in.getIntExtra("max_x", 0);
        int maxY = in.getIntExtra("max_y", 0);

        Bitmap bitmap = decode(source, MAX_SIDE);
        if (bitmap == null) {
            throw new IOException("Cannot decode " + source);
        }
        if ("file".equals(source.getScheme())) {
            bitmap = rotate(bitmap, source.getPath());
        }

        // Largest centred rectangle with the asked aspect.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int cw;
        int ch;
        if ((long) w * aspectY > (long) h * aspectX) {
            ch = h;
            cw = (int) ((long) h * aspectX / aspectY);
        } else {
            cw = w;
            ch = (int) ((long) w * aspectY / aspectX);
        }
        cw = Math.max(1, cw);
        ch = Math.max(1, ch);
        Bitmap cropped = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
        if (maxX > 0 && maxY > 0 && (cw > maxX || ch > maxY)) {
            float scale = Math.min((float) maxX / cw, (float) maxY / ch);
            cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(cw * scale)),
                    Math.max(1, Math.round(ch * scale)), true);
        }

        String outName = output.getPath();
        boolean png = outName != null && outName.toLowerCase().endsWith(".png");
        OutputStream out = null;
        try {
            if ("file".equals(output.getScheme()) || output.getScheme() == null) {
                File file = new File(output.getPath());
                File dir = file.getParentFile();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                out = new FileOutputStream(file);
            } else {
                out = getContentResolver().openOutputStream(output);
            }
            if (out == null) {
                throw new IOException("Cannot open " + output);
            }
            if (!cropped.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("Cannot write " + output);
            }
            out.flush();
        } finally {
            if (out != null) {
                out.close();
            }
        }
        return output;
    }

    /** Decodes the source, sampled down so that its longer side stays near maxSide. */
    private Bitmap decode(Uri source, int maxSide) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(source);
        if (in == null) {
            return null;
        }
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        in = getContentResolver().openInputStream(source);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /** Turns a camera picture upright according to its EXIF orientation (files only). */
    private static Bitmap rotate(Bitmap bitmap, String path) {
        if (path == null) {
            return bitmap;
        }
        int degrees = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            }
        } catch (IOException e) {
            degrees = 0;
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
