/*
 * Each ACTION_CONNECT start queues one attempt on a single worker thread, and that attempt stops
 * its own start id on the main thread when it ends, whatever the outcome. An attempt reads the
 * login state from PrefAppStore and fetches the token over HTTP on the worker, then posts the
 * client calls to the main thread. A failed request is logged and dropped; nothing retries it, and
 * START_NOT_STICKY keeps a killed service from being restarted.
 */
package com.norletia.chat.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.norletia.chat.IMUtil;
import com.norletia.im.core.im.ABCIMClient;
import com.norletia.im.mo.ABCConnectState;
import com.norletia.picqas.BuildConfig;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Connects the logged-in user to the IM server (started by PrefAppStore.setUserLogin(true)): asks
 * the IM HTTP host for an IM token with the user's uid, their login token and the device id,
 * stores it (PrefAppStore.setIMToken) and connects ABCIMClient with it. Nothing happens while the
 * uid or the login token is not known yet, or when the user is already connected.
 * <p>
 * Request: POST {IM_DO_MAIN}im/token with the form fields uid, token, device_id; answer
 * {status, msg, result: {token}}, status 0 meaning success.
 */
public class IMClientService extends Service {

    /**
     * Intents without this action, a null intent included, are stopped at once without work.
     */
    private static final String ACTION_CONNECT = "com.norletia.chat.service.IM_CONNECT";
    /**
     * Both timeouts make a host that stops answering fail the attempt with an IOException instead
     * of holding up the attempts queued behind it on the single worker.
     */
    private static final int CONNECT_TIMEOUT_MILLIS = 15000;
    private static final int READ_TIMEOUT_MILLIS = 15000;

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static void startConnect(Context context) {
        Intent intent = new Intent(context, IMClientService.class);
        intent.setAction(ACTION_CONNECT);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent == null || !ACTION_CONNECT.equals(intent.getAction())) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final Context context = getApplicationContext();
        // Requests run one after another, so two logins in a row never race.
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // In a finally, so the start id is stopped even when connect throws a runtime
                    // exception.
                    connect(context);
                } finally {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // stopSelf(startId) stops the service only when startId is the latest
                            // one delivered, so an attempt still queued keeps it running until its
                            // own turn ends.
                            stopSelf(startId);
                        }
                    });
                }
            }
        });
        return START_NOT_STICKY;
    }

    private void connect(final Context context) {
        if (!ABCIMClient.isInit() || !PrefAppStore.getUserLogin(context)) {
            return;
        }
        final String uid = PrefAppStore.getUserId(context);
        String loginToken = PrefAppStore.getToken(context);
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(loginToken)) {
            return;
        }
        // A different uid, or the same uid while connecting or disconnected, goes on to fetch a
        // new token.
        if (uid.equals(ABCIMClient.getInstance().getCurUid())
                && ABCIMClient.getInstance().getConnectState() == ABCConnectState.STATE_CONNECTED) {
            return;
        }
        // The same encoded value is posted to the server and passed to connectWithToken.
        final String deviceId = StringUtil.encode(PrefAppStore.getDeviceUUID(context));
        final String imToken;
        try {
            imToken = fetchToken(uid, loginToken, deviceId);
        } catch (IOException e) {
            Log.w("IMClientService", "IM token request failed", e);
            return;
        }
        PrefAppStore.setIMToken(context, imToken);
        main.post(new Runnable() {
            @Override
            public void run() {
                // The user who logged in is who the messages sent from now on come from.
                IMUtil.getInstance().setUserInfo(PrefAppStore.getCurrentUserInfo(context));
                // Runs on the main thread, after setUserInfo, with the token just stored.
                ABCIMClient.getInstance().connectWithToken(context, uid, imToken, deviceId);
            }
        });
    }

    private String fetchToken(String uid, String loginToken, String deviceId) throws IOException {
        // With or without a trailing slash on IM_DO_MAIN, the URL gets exactly one slash before
        // im/token.
        String base = BuildConfig.IM_DO_MAIN.endsWith("/") ? BuildConfig.IM_DO_MAIN : BuildConfig.IM_DO_MAIN + "/";
        // Each field is URL-encoded as UTF-8, so a uid "a b" goes out as uid=a+b; a null device id
        // is sent as an empty field.
        byte[] body = ("uid=" + URLEncoder.encode(uid, "UTF-8")
                + "&token=" + URLEncoder.encode(loginToken, "UTF-8")
                + "&device_id=" + URLEncoder.encode(deviceId != null ? deviceId : "", "UTF-8")).getBytes("UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(base + "im/token").openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
            connection.setReadTimeout(READ_TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The body length is known, so it is streamed with a Content-Length instead of being
            // buffered or chunked.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            // Any status but 200 fails the attempt; connect logs it and gives up.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            try {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    answer.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            JSONObject json = new JSONObject(answer.toString("UTF-8"));
            JSONObject result = json.optJSONObject("result");
            String token = result != null ? result.optString("token", "") : "";
            // A missing status reads as -1 and a missing result or token as empty, so either fails
            // just like a nonzero status.
            if (json.optInt("status", -1) != 0 || TextUtils.isEmpty(token)) {
                throw new IOException("no IM token: " + json.optString("msg"));
            }
            return token;
        } catch (JSONException e) {
            // Turning parse errors into IOException leaves connect a single failure path.
            throw new IOException("answer is not JSON", e);
        } finally {
            connection.disconnect();
        }
    }

    @Override
    public void onDestroy() {
        // Tasks already queued still run after shutdown; a later start gets a new instance with
        // its own worker.
        worker.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
