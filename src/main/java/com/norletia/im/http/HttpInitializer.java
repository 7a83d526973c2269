package com.norletia.im.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.norletia.picqas.BuildConfig;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sets up the HTTP side of the IM client once per process: the IM HTTP host (BuildConfig
 * IM_DO_MAIN), the User-Agent sent with each request (app package and version) and the worker
 * threads the requests run on.
 */
public class HttpInitializer {

    private static final int CONNECT_TIMEOUT_MILLIS = 15000;
    private static final int READ_TIMEOUT_MILLIS = 30000;

    private static String baseUrl = BuildConfig.IM_DO_MAIN;
    private static String userAgent = BuildConfig.APPLICATION_ID;
    private static ExecutorService executor;

    private HttpInitializer() {
    }

    public static synchronized void init(Context context) {
        baseUrl = BuildConfig.IM_DO_MAIN;
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String version = "";
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            version = info.versionName != null ? info.versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            // the package always knows itself; leave the version out
        }
        userAgent = app.getPackageName() + (version.length() > 0 ? "/" + version : "");
        getExecutor();
    }

    /**
     * The IM HTTP host, ending with "/".
     */
    static String getBaseUrl() {
        return baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }

    static String getUserAgent() {
        return userAgent;
    }

    static int getConnectTimeout() {
        return CONNECT_TIMEOUT_MILLIS;
    }

    static int getReadTimeout() {
        return READ_TIMEOUT_MILLIS;
    }

    static synchronized ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(2, new ThreadFactory() {
                private int count;

                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "abc-im-http-" + (++count));
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        return executor;
    }
}
