/*
 * Loads bitmaps from local file paths in the background and serves repeat loads from an in-memory
 * LRU cache sized at a quarter of the heap. On a cache miss, loadBitmap queues an ImageRequest in
 * pendingQueue, and dispatch starts up to the pool's core size of requests on a fixed three-thread
 * pool, newest first. Each worker decodes a downsampled RGB_565 bitmap, leaves runningQueue, posts
 * the result to a ResultHandler and caches it. The handler runs on the thread that created it; it
 * calls onRequestFinished, which drops the request and dispatches more, and then calls the
 * caller's callback.
 */
package com.galleno.imagechooser.loader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.norletia.util.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class ImageLoader {

    /**
     * 实例
     */
    private static ImageLoader instance = new ImageLoader();

    /**
     * 上下文
     */
    private static Context appContext = null;

    /**
     * 获取实例
     */
    public static ImageLoader getInstance(Context context) {
        // Only the first non-null context is kept, as its application context, and later contexts
        // are ignored. appContext supplies the default decode size for requests that carry no
        // size.
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext();
        }
        return instance;
    }

    /**
     * 缓存
     */
    private LruCache<String, Bitmap> memoryCache = null;

    /**
     * 线程池
     */
    private ThreadPoolExecutor threadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(3);

    /**
     * 请求列表
     */
    private ArrayList<ImageRequest> pendingQueue = new ArrayList<ImageRequest>();

    /**
     * 执行列表
     */
    private ArrayList<ImageRequest> runningQueue = new ArrayList<ImageRequest>();

    /**
     * 执行请求
     */
    private boolean dispatching = false;

    /**
     * <ul>
     * 加载Bitmap:
     * <li>从本地缓存拿Bitmap
     * <li>若没有，则开启线程加载Bitmap，加载Bitmap的回调中，缓存Bitmap
     * </ul>
     * 
     * @param path bitmap的路径 必传
     * @param callback 回调
     * @return 如果之前缓存过则直接返回，如果没有，则会执行回调，并返回null
     */
    public Bitmap loadBitmap(String path, LoadCallback callback) {
        // A null size makes execute fall back to the display default size.
        return loadBitmap(path, null, callback);
    }

    /**
     * <ul>
     * 加载Bitmap:
     * <li>从本地缓存拿Bitmap
     * <li>若没有，则开启线程加载Bitmap，加载Bitmap的回调中，缓存Bitmap
     * </ul>
     * 
     * @param path bitmap的路径 必传
     * @param size 期望加载的大小，不传表示原图大小
     * @param callback 回调 必传
     * @return 如果之前缓存过则直接返回，如果没有，则会执行回调，并返回null
     */
    @SuppressLint("HandlerLeak")
    public Bitmap loadBitmap(String path, Point size, LoadCallback callback) {
        // On a hit the bitmap comes back at once and the callback is never called. On a miss this
        // returns null, and the callback gets the result later.
        Bitmap data = getCachedBitmap(path);
        if (data == null) {
            enqueue(new ImageRequest(path, size, callback));
        }
        return data;
    }

    /**
     * 插入执行队列
     * 
     * @param request 请求
     */
    private void enqueue(ImageRequest request) {
        // 合法性检查
        if (request == null || TextUtils.isEmpty(request.getPath())) {
            return;
        }
        // 移除已存在的请求
        synchronized (pendingQueue) {
            // ImageRequest.equals compares only paths, so this drops an older request for the same
            // path, along with its callback. Re-adding moves the request to the end, where
            // dispatch picks it first.
            pendingQueue.remove(request);
            // 插入队里
            pendingQueue.add(request);
        }
        // A new dispatch starts only when none is in progress. Otherwise the request waits until
        // onRequestFinished dispatches again.
        if (!dispatching) {
            // 开始执行
            dispatch();
        }
    }

    /**
     * 请求完成回调
     */
    private void onRequestFinished(ImageRequest request) {
        // Runs on the ResultHandler's thread after a worker posts its result.
        if (request == null || TextUtils.isEmpty(request.getPath())) {
            return;
        }
        synchronized (pendingQueue) {
            // 移除请求
            pendingQueue.remove(request);
            // 是否需要继续请求
            if (pendingQueue.size() > 0) {
                // 继续
                dispatch();
            } else {
                // Clearing the flag lets the next enqueue start dispatching again.
                dispatching = false;
            }
        }
    }

    /**
     * 执行
     */
    private void dispatch() {
        // Free slots = core size - running requests. Example: core 3, 1 running, 5 pending gives 2
        // slots, so indices 4 and 3 run. With fewer pending than slots, all of them run.
        dispatching = true;
        int running;
        synchronized (runningQueue) {
            running = runningQueue.size();
        }
        // 保证池中维持 threadPool.getCorePoolSize() 个请求正在执行
        if (running < threadPool.getCorePoolSize()) {
            // 还需要执行多少个请求
            int result = threadPool.getCorePoolSize() - running;
            synchronized (pendingQueue) {
                if (pendingQueue.size() < result) {
                    // execute skips requests that are still running, so a pass can start fewer
                    // requests than there are free slots.
                    for (ImageRequest request : pendingQueue) {
                        // 执行
                        execute(request);
                    }
                } else {
                    // 从后往前取
                    for (int i = pendingQueue.size() - 1; i >= pendingQueue.size() - result; i--) {
                        ImageRequest request = pendingQueue.get(i);
                        // 执行
                        execute(request);
                    }
                }
            }
        }
    }

    /**
     * 线程执行
     * 
     * @param request 请求
     */
    private void execute(final ImageRequest request) {
        // Skips a path already submitted and not yet finished. Requests stay in pendingQueue until
        // finished, so dispatch can pick them again.
        synchronized (runningQueue) {
            if (runningQueue.contains(request)) {
                return;
            }
            // 开始执行
            runningQueue.add(request);
        }
        // The no-argument Handler constructor binds to the calling thread's Looper. A thread that
        // calls loadBitmap with no Looper gets a RuntimeException here.
        final Handler handler = new ResultHandler(this, request);
        threadPool.execute(new Runnable() {
            public void run() {
                Point size = request.getSize();
                // A null size, or one with a zero side, uses the default size derived from
                // appContext. appContext comes from getInstance.
                if (size == null || size.x == 0 || size.y == 0) {
                    size = DisplaySizeHelper.getDefaultSize(appContext);
                }
                // 获取Bitmap
                Bitmap bitmap = decodeSampled(request.getPath(), size.x, size.y, false);
                synchronized (runningQueue) {
                    // The request leaves runningQueue before the message is posted, so the
                    // dispatch in onRequestFinished already sees the freed slot.
                    runningQueue.remove(request);
                }
                Message message = handler.obtainMessage();
                // bitmap is null when the file is missing or decoding fails, and the callback
                // receives that null.
                message.obj = bitmap;
                handler.sendMessage(message);
                // 缓存起来
                cacheBitmap(request.getPath(), bitmap);
            }
        });
    }

    /**
     * 缓存bitmap
     * 
     * @param key key
     * @param bitmap bitmap
     */
    private void cacheBitmap(String key, Bitmap bitmap) {
        // An existing entry for the key is kept and not replaced.
        if (getCachedBitmap(key) == null && bitmap != null) {
            synchronized (memoryCache) {
                memoryCache.put(key, bitmap);
            }
        }
    }

    /**
     * 获取缓存的bitmap
     * 
     * @param key key
     * @return bitmap
     */
    private Bitmap getCachedBitmap(String key) {
        // The memoryCache monitor is shared with cacheBitmap, which runs on worker threads while
        // lookups run on the caller's thread.
        synchronized (memoryCache) {
            Bitmap bitmap = memoryCache.get(key);
            if (bitmap != null) {
                // make this bitmap most recently used
                memoryCache.remove(key);
                memoryCache.put(key, bitmap);
            }
            return bitmap;
        }
    }

    private ImageLoader() {
        // Sizes are in KB to match sizeOf. For example, a 64 MB heap gives 65536 KB, so the cache
        // holds 16384 KB.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = maxMemory / 4;
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmapSize(key, bitmap);
            }

            protected int bitmapSize(String url, Bitmap bitmap) {
                // Pixel bytes are row bytes times height, in KB. For example, a 1000x800 RGB_565
                // bitmap has 2000 * 800 = 1,600,000 bytes, which counts as 1562 KB. A bitmap under
                // 1 KB counts as 0.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
    }

    /**
     * Holds the loader and request only weakly. If the request has been collected, the message is
     * ignored and no callback runs.
     */
    private static class ResultHandler extends Handler {
        private final WeakReference<ImageLoader> loaderRef;
        private final WeakReference<ImageRequest> requestRef;

        public ResultHandler(ImageLoader loader, ImageRequest request) {
            loaderRef = new WeakReference<ImageLoader>(loader);
            requestRef = new WeakReference<ImageRequest>(request);
        }

        @Override
        public void handleMessage(Message msg) {
            ImageRequest request = requestRef.get();
            if (request != null) {
                ImageLoader loader = loaderRef.get();
                if (loader != null) {
                    // The request is finished before the callback runs, so the next dispatch
                    // starts first. The callback is required, because it is called without a null
                    // check.
                    loader.onRequestFinished(request);
                }
                request.getCallback().onBitmapLoaded((Bitmap) msg.obj, request.getPath());
            }
        }
    }

    /**
     * 图片加载完毕的回调
     */
    public interface LoadCallback {
        /**
         * bitmap is null when the file did not exist or could not be decoded.
         */
        void onBitmapLoaded(Bitmap bitmap, String path);
    }

    /**
     * 从目标地址获取缩放图片
     */
    private Bitmap decodeSampled(String dest, int width, int height, boolean subResolution)
    {
        Bitmap bitmap = null;
        BitmapFactory.Options opts = null;
        File target = new File(dest);
        // The first decode reads bounds only, filling outWidth and outHeight for computeSampleSize
        // without allocating pixels.
        if(!target.exists()) return null;
        opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(dest, opts);
        opts.inSampleSize = computeSampleSize(opts, width, height);
        // Adds half the sample size plus 2. For example, a sample size of 2 becomes 2 + 1 + 2 = 5,
        // and a sample size of 1 becomes 1 + 0 + 2 = 3.
        if(!subResolution)
            opts.inSampleSize += (opts.inSampleSize/2+2);
        // RGB_565 uses 2 bytes per pixel and keeps no alpha.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inJustDecodeBounds = false;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(target);
            bitmap = BitmapFactory.decodeStream(inputStream, null, opts);

        } catch (Exception e) {
            // Any failure is printed and leaves bitmap null. The stream is closed in every case.
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
        return bitmap;
    }

    /**
     * Example: a 4000x3000 image with a 1080x1920 request gives heightRatio round(1.5625) = 2 and
     * widthRatio round(3.70) = 4, so the start value is 2. The pixel check gives 12,000,000 / 4 =
     * 3,000,000, which is not above the cap of 1080 * 1920 * 2 = 4,147,200, so the result is 2. An
     * image within both bounds gets 1.
     */
    private int computeSampleSize(BitmapFactory.Options options,
            int reqWidth, int reqHeight)
    {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

            final float totalPixels = width * height;

            final float totalReqPixelsCap = reqWidth * reqHeight * 2;

            // The loop raises the sample size until the decoded pixel count is no more than twice
            // the requested area.
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }
}
