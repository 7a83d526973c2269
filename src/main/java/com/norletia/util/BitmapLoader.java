/*
 * Loads bitmaps for a listener: a file already on disk is decoded and returned at once, otherwise
 * the URI is downloaded on an AsyncTask into a cache file named StringUtil.hash(uri) plus .DAT,
 * and that file is decoded when the task finishes. Pending tasks are held per URI as soft
 * references so cancelAll can stop them. The listener hears onStart first on the calling thread,
 * then onProgress and onComplete from the download thread, then onBitmapLoaded. The cache lives in
 * the external "cache" folder when storage is mounted writable, otherwise in internal app files
 * under a "cache_" prefix.
 */
package com.norletia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.norletia.picqas.EDUApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

public class BitmapLoader {

    /**
     * Pending downloads keyed by URI; a second load of the same URI overwrites the entry. Soft
     * references let the task objects be collected, so readers must check get() for null.
     */
    private Map<String, SoftReference<AsyncTask<String, Void, String>>> tasks = new HashMap<String, SoftReference<AsyncTask<String, Void, String>>>();
    private static final String CACHE_EXT = ".DAT";
    /**
     * Internal files directory with a trailing slash. It is prefixed to the bare file name
     * returned by downloadToCache's internal branch to rebuild the full path. It is evaluated per
     * instance, so the application instance must exist before any BitmapLoader is created.
     */
    private final String cacheDir = FileUtils2.getFilesPath(EDUApplication.getInstance(), "/");
    public boolean enabled = true;

    public BitmapLoader() {
        // Creates the external cache folder when storage is mounted; when it isn't, nothing is
        // created and downloads go to internal storage instead.
        FileUtils2.ensureExternalDir("cache");
    }

    /**
     * Returns the bitmap only when uri is itself a decodable local file; otherwise it returns null
     * and the result arrives later via onBitmapLoaded. It creates and executes an AsyncTask, so it
     * is meant to be called on the main thread.
     */
    public Bitmap loadBitmap(final String uri, final String cacheName, final BitmapLoader.BitmapLoadListener listener) {

        listener.onStart();

        if (FileUtils2.isExternalReadable() && FileUtils2.isExternalWritable()) {
        }
        // isRegularFile alone decides here, since isExistingFile only adds an external-storage
        // readability gate. A file that fails to decode falls through to the download path.
        if (FileUtils2.isExistingFile(uri) || FileUtils2.isRegularFile(uri)) {
            Bitmap bitmap = BitmapFactory.decodeFile(uri);
            if (bitmap != null) {
                listener.onBitmapLoaded(bitmap, uri);
                return bitmap;
            }
        }

        AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                // Runs off the main thread. It returns an absolute path on the external branch, a
                // bare file name on the internal branch, or null on failure.
                return downloadToCache(params[0], listener);
            }

            @Override
            protected void onPostExecute(String fileName) {
                super.onPostExecute(fileName);
                // A null name means the request failed or did not return 200, so nothing is
                // decoded and no onBitmapLoaded follows.
                if (fileName != null) {
                    Bitmap bitmap = null;
                    // Repeats downloadToCache's storage test so the returned name is read the same
                    // way it was written: used as is when absolute, or prefixed with cacheDir when
                    // it is a bare internal name.
                    if (FileUtils2.isExternalReadable() && FileUtils2.isExternalWritable()) {
                        bitmap = BitmapFactory.decodeFile(fileName);
                        if (bitmap != null) {
                            listener.onBitmapLoaded(bitmap, uri);
                        }
                    } else {
                        bitmap = BitmapFactory.decodeFile(cacheDir + fileName);
                        if (bitmap != null) {
                            listener.onBitmapLoaded(bitmap, uri);
                        }
                    }
                    tasks.remove(uri);
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }
        };
        // Registered before execute so cancelAll can reach the task while it runs; removed again
        // if execute throws.
        tasks.put(uri, new SoftReference<AsyncTask<String, Void, String>>(task));
        try {
            task.execute(uri);
        } catch (Exception e) {
            e.printStackTrace();
            task.cancel(true);
            tasks.remove(uri);
        }
        return null;
    }

    /**
     * Unlike loadBitmap, this looks for the cached download rather than for uri itself. It decodes
     * both the cached and the fresh file with inSampleSize; for example, sampleSize 4 turns a
     * 2000x1600 image into 500x400, a sixteenth of the pixels.
     */
    public Bitmap loadSampledBitmap(final String uri, final String cacheName, final BitmapLoader.BitmapLoadListener listener, final int sampleSize) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;

        listener.onStart();

        String file;
        if (FileUtils2.isExternalReadable() && FileUtils2.isExternalWritable()) {
            // Must match the names downloadToCache writes. Externally that is the cache folder
            // plus hash and .DAT; internally it is cacheDir plus "cache_", hash and .DAT, which is
            // where openFileOutput places the file.
            file = FileUtils2.getAppExternalPath("cache") + File.separatorChar + StringUtil.hash(uri) + CACHE_EXT;
        } else {
            file = cacheDir + "cache_" + StringUtil.hash(uri) + CACHE_EXT;
        }
        if (FileUtils2.isExistingFile(file) || FileUtils2.isRegularFile(file)) {
            Bitmap bitmap = BitmapFactory.decodeFile(file, options);
            if (bitmap != null) {
                listener.onBitmapLoaded(bitmap, uri);
                return bitmap;
            }
        }

        AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                return downloadToCache(params[0], listener);
            }

            @Override
            protected void onPostExecute(String fileName) {
                super.onPostExecute(fileName);
                if (fileName != null) {
                    Bitmap bitmap = null;
                    if (FileUtils2.isExternalReadable() && FileUtils2.isExternalWritable()) {
                        bitmap = BitmapFactory.decodeFile(fileName, options);
                        if (bitmap != null) {
                            listener.onBitmapLoaded(bitmap, uri);
                        }
                    } else {
                        bitmap = BitmapFactory.decodeFile(cacheDir + fileName, options);
                        if (bitmap != null) {
                            listener.onBitmapLoaded(bitmap, uri);
                        }
                    }
                    tasks.remove(uri);
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }
        };
        tasks.put(uri, new SoftReference<AsyncTask<String, Void, String>>(task));
        try {
            task.execute(uri);
        } catch (Exception e) {
            e.printStackTrace();
            task.cancel(true);
            tasks.remove(uri);
        }
        return null;
    }

    /**
     * Performs a blocking HTTP GET and streams a 200 response body to the cache file, reporting
     * percentage progress to the listener on the calling thread. A non-200 status yields null, and
     * so does any exception, which also aborts the request.
     */
    static String downloadToCache(final String uri, BitmapLoader.BitmapLoadListener listener) {

        String fileName = null;
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpProtocolParams.setUserAgent(httpClient.getParams(), "bitbao-Android");
        HttpResponse response;
        HttpEntity entity;
        InputStream is = null;
        HttpGet httpGet = new HttpGet(uri);
        FileOutputStream fileOutputStream = null;
        try {
            response = httpClient.execute(httpGet);
            int rc = response.getStatusLine().getStatusCode();
            if (rc == HttpStatus.SC_OK) {
                entity = response.getEntity();
                //获取文件总大小
                float max = entity.getContentLength();

                if (entity != null) {
                    try {
                        is = entity.getContent();
                        if (FileUtils2.isExternalReadable() && FileUtils2.isExternalWritable()) {
                            // The name comes only from the URI hash, so repeated downloads of one
                            // URI overwrite the same file.
                            File file = new File(FileUtils2.getAppExternalPath("cache"), StringUtil.hash(uri) + CACHE_EXT);
                            fileOutputStream = new FileOutputStream(file);
                            fileName = file.getAbsolutePath();
                        } else {
                            String cacheName = "cache_" + StringUtil.hash(uri) + CACHE_EXT;
                            File file = new File(FileUtils2.getFilesPath(EDUApplication.getInstance().getApplicationContext(), "cache"), StringUtil.hash(uri) + CACHE_EXT);
                            // Writes to the app's internal files directory under cacheName. Only
                            // that bare name is returned, and the load methods prepend cacheDir.
                            fileOutputStream = EDUApplication.getInstance().getApplicationContext().openFileOutput(cacheName, Context.MODE_PRIVATE);
                            fileName = cacheName;
                        }

                        byte[] buf = new byte[1024];
                        int progress = 0;
                        int ch;
                        float sum = 0;

                        while ((ch = is.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, ch);
                            sum += ch;
                            // Worked case: max 2048 and two 1024-byte reads give 50, then 100.
                            // onProgress fires only when the whole percent rises, so several reads
                            // within one percent report once.
                            int progress1 = (int) (100 * sum / max);
                            if (progress1 > progress) {
                                listener.onProgress(progress1);
                            }
                            progress = progress1;
                        }
                        // Called after the last byte is written but before the streams are closed
                        // in the finally block.
                        listener.onComplete();

                        if (is != null) {
                            is.close();
                            is = null;
                        }

                    } finally {
                        if (is != null)
                            is.close();
                        if (fileOutputStream != null)
                            fileOutputStream.close();
                        // Releases whatever remains of the entity before the client's connection
                        // manager is shut down.
                        entity.consumeContent();
                    }
                }
            }
        } catch (Exception e) {
            httpGet.abort();
            e.printStackTrace();
            return null;
        } finally {
            // Each call builds its own client, so its connection manager is shut down on every
            // exit path.
            httpClient.getConnectionManager().shutdown();
        }
        return fileName;
    }

    /**
     * Cancels with interruption every task still referenced, then empties the map; cleared soft
     * references are skipped. A cancelled AsyncTask runs onCancelled instead of onPostExecute, so
     * no onBitmapLoaded follows.
     */
    public void cancelAll() {
        for (String key : tasks.keySet()) {
            SoftReference<AsyncTask<String, Void, String>> sr = tasks.get(key);
            if (sr.get() != null) {
                sr.get().cancel(true);
            }
        }
        tasks.clear();
    }


    /**
     * onStart comes first on the caller's thread. onProgress and onComplete occur only on the
     * download path, on its background thread. onBitmapLoaded comes either synchronously from the
     * load call or on the main thread after a download, always with the originally requested URI.
     */
    public interface BitmapLoadListener {
        public void onStart();

        public void onProgress(final int progress);

        public void onBitmapLoaded(final Bitmap bmp, final String uri);

        public void onComplete();
    }
}
