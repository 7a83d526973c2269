package com.norletia.im.util;

import android.content.Context;

import java.io.File;

/**
 * Files in the app's cache folder.
 */
public class ABCFileCacheUtil {

    private ABCFileCacheUtil() {
    }

    /**
     * A file named {@code name} in the "image" folder of the external cache (the internal cache
     * when there is no external storage). The folder is created; the file is not.
     */
    public static File getCacheImageFile(Context context, String name) {
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        File imageDir = new File(cacheDir, "image");
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }
        return new File(imageDir, name);
    }
}
