/*
 * Static helpers for saving and capturing libGDX pixmaps. savePixmap and loadPixmap keep pixmaps
 * as CIM files named by index under a cache folder in external storage. takeScreenshot reads the
 * current GL frame into a PNG, then re-encodes it as a JPEG at Utils.getScreenShotFilePath().
 * Errors are caught inside each method instead of being thrown.
 */
package com.melravan.whiteboard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.utils.ScreenUtils;
import com.melravan.utils.Utils;

import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class ScreenCapture {
    private static int sessionIndex = 1;

    /**
     * Once writing succeeds, the pixmap is disposed here, so the caller must not use it
     * afterwards.
     */
    public static void savePixmap(int index, Pixmap pixmap) {
        try {
            PixmapIO.writeCIM(new FileHandle(Gdx.files.getExternalStoragePath() + "/Android/data/sampleapp/cache/index" + index + ".cim"),
                    pixmap);
            pixmap.dispose();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the file is missing or cannot be read.
     */
    public static Pixmap loadPixmap(int index) {
        Pixmap map = null;
        try {
            map = PixmapIO.readCIM(new FileHandle(Gdx.files.getExternalStoragePath() + "/Android/data/sampleapp/cache/index" + index + ".cim"));
        } catch (Exception e) {
        }
        return map;
    }

    public static void takeScreenshot() {
        try {
            FileHandle handle = new FileHandle(Gdx.files.getExternalStoragePath() + "screenshot.png");
            Pixmap px = readPixels(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            PixmapIO.writePNG(handle, px);
            px.dispose();

            FileHandle file = Gdx.files.absolute(Utils.getScreenShotFilePath());

            // Re-encode the PNG as a compressed JPEG
            Bitmap bm = BitmapFactory.decodeFile(handle.path());
            try (OutputStream out = file.write(false)) {
                // JPEG quality 30 on the 0 to 100 scale trades image quality for a small file.
                bm.compress(Bitmap.CompressFormat.JPEG, 30, out);
            }
            bm.recycle();
        } catch (Exception e) {
        }
    }

    public static Pixmap captureScreen(int w, int h) {
        return ScreenUtils.getFrameBufferPixmap(0, 0, w, h);
    }

    private static Pixmap readPixels(int width, int height) {
        // RGBA at one byte per channel gives 4 bytes per pixel.
        int pixelSize = width * height * 4;
        // A pack alignment of 1 keeps rows tightly packed, so each row is exactly width * 4 bytes,
        // matching numBytes.
        Gdx.gl.glPixelStorei(3333, 1);
        Pixmap pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
        ByteBuffer pixels = pixmap.getPixels();
        Gdx.gl.glReadPixels(0, 0, width, height, 6408, 5121, pixels);
        byte[] arr = new byte[pixelSize];
        int numBytes = width * 4;
        // Flip rows vertically: GL reads bottom-up
        for (int i = 0; i < height; i++) {
            ((Buffer) pixels).position(((height - i) - 1) * numBytes);
            pixels.get(arr, i * numBytes, numBytes);
        }
        ((Buffer) pixels).clear();
        pixels.put(arr);
        return pixmap;
    }
}
