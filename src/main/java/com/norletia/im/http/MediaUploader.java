/*
 * Sends media files and push device tokens to the IM HTTP host over HttpURLConnection, on the
 * worker threads HttpInitializer provides. A media upload writes the file as a fixed-length POST
 * body and reports progress as it goes. It then stores the returned URLs into the message content
 * before calling back. A token request posts a URL-encoded form; bind and unbind report success to
 * the listener on the main thread, while delete returns it directly. Each request takes the IM uid
 * and token at the moment it is built, and every answer goes through the same JSON status check in
 * readResult.
 */
package com.norletia.im.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.norletia.im.control.HttpClient;
import com.norletia.im.core.im.ABCIMClient;
import com.norletia.im.core.listener.ABCOnPushTokenListener;
import com.norletia.im.core.listener.ABCResultUploadCallback;
import com.norletia.im.core.message.content.ABCMediaContent;
import com.norletia.im.core.message.plug.ABCAudioMessage;
import com.norletia.im.core.message.plug.ABCImageMessage;
import com.norletia.im.core.message.plug.ABCVideoMessage;
import com.norletia.im.core.message.system.ABCMessage;
import com.norletia.im.mo.ABCPostDeviceToken;
import com.norletia.im.util.ABCErrorCode;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Talks to the IM HTTP host (HttpInitializer): uploads the file of a media message and puts the
 * URL the server answers into the content, and binds / unbinds / deletes the push device tokens of
 * the logged-in IM user. Every request carries the IM uid and token; answers are JSON
 * {status, msg, result}, status 0 meaning success.
 * <p>
 * Endpoints (relative to the host): POST im/upload?uid=&amp;token=&amp;name= with the file as the
 * body, answering result.url; POST im/device/bind, im/device/unbind, im/device/delete with the
 * form fields uid, token, xm_token, hw_token, push_key, push_secret.
 */
public class MediaUploader implements HttpClient {

    /**
     * Chunk size for copying a file into the request body and an answer into memory; a 20000-byte
     * file is written in three reads of 8192, 8192 and 3616 bytes.
     */
    private static final int BUFFER_SIZE = 8192;

    /**
     * Bound to the main looper, so token results reach the listener on the UI thread whatever
     * worker ran the request.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because it can be set from any thread and is read on worker threads in
     * notifyPushToken.
     */
    private volatile ABCOnPushTokenListener pushTokenListener;

    private MediaUploader() {
    }

    /**
     * Holder idiom: the JVM creates INSTANCE once, thread-safely, when getInstance first touches
     * this class, with no locking afterwards.
     */
    static class InstanceHolder {
        static final MediaUploader INSTANCE = new MediaUploader();
    }

    public static MediaUploader getInstance() {
        return InstanceHolder.INSTANCE;
    }

    // ---------------------------------------------------------------- media

    public void uploadAudio(final ABCMessage message, final ABCAudioMessage content, final ABCResultUploadCallback<ABCMessage> callback) {
        // Audio and images have no thumbnail, so the one file takes progress 0 to 100.
        uploadMedia(message, content, false, callback);
    }

    public void uploadImage(final ABCMessage message, final ABCImageMessage content, final ABCResultUploadCallback<ABCMessage> callback) {
        uploadMedia(message, content, false, callback);
    }

    /**
     * Uploads the video, then its thumbnail when there is one; progress covers both.
     */
    public void uploadVideo(final ABCMessage message, final ABCVideoMessage content, final ABCResultUploadCallback<ABCMessage> callback) {
        uploadMedia(message, content, true, callback);
    }

    /**
     * Runs in the background. Progress and the result are reported on the upload thread. A file
     * that was uploaded already (its url is set) is not sent again.
     */
    private void uploadMedia(final ABCMessage message, final ABCMediaContent content, final boolean withThumb,
                             final ABCResultUploadCallback<ABCMessage> callback) {
        // The pool has two threads, so at most two uploads or token requests run at once and the
        // rest queue.
        HttpInitializer.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // A thumbnail is sent only for video, and only when a local thumb path exists and
                // no thumb URL is stored yet; then the main file takes progress 0 to 90 and the
                // thumbnail 90 to 100.
                boolean thumb = withThumb && !TextUtils.isEmpty(content.getThumbPath()) && TextUtils.isEmpty(content.getThumbUrl());
                try {
                    // The URL is stored before the thumbnail goes up, so if the thumbnail then
                    // fails, a retry with the same content skips the main file and sends only the
                    // thumbnail, with progress starting at 90.
                    if (TextUtils.isEmpty(content.getUrl())) {
                        content.setUrl(upload(content.getFilePath(), message, callback, 0, thumb ? 90 : 100));
                    }
                    if (thumb) {
                        content.setThumbUrl(upload(content.getThumbPath(), message, callback, 90, 100));
                    }
                } catch (IOException e) {
                    // Any I/O failure ends in one UPLOAD_FAILED: a missing file, an HTTP error, a
                    // non-zero status or an answer without a url. The return keeps onSuccess from
                    // following.
                    if (callback != null) {
                        callback.onError(ABCErrorCode.UPLOAD_FAILED);
                    }
                    return;
                }
                // Reached only when each needed upload returned a URL; the message is passed back
                // as given, with the URLs already written into content.
                if (callback != null) {
                    callback.onSuccess(message);
                }
            }
        });
    }

    /**
     * Posts one file and returns the URL the server keeps it under. Progress runs from
     * progressFrom to progressTo while the body is written.
     */
    private String upload(String path, ABCMessage message, ABCResultUploadCallback<ABCMessage> callback,
                          int progressFrom, int progressTo) throws IOException {
        // Every failure is thrown as IOException so uploadMedia turns them all into the same error
        // callback.
        if (TextUtils.isEmpty(path)) {
            throw new IOException("no file to upload");
        }
        File file = new File(path);
        // isFile is false both for a directory and for a path that does not exist.
        if (!file.isFile()) {
            throw new IOException("not a file: " + path);
        }
        // The pairs keep insertion order: for uid 7, token ab and a file named my pic.jpg the
        // query is uid=7&token=ab&name=my+pic.jpg, since URLEncoder turns a space into +.
        Map<String, String> query = credentials();
        query.put("name", file.getName());
        HttpURLConnection connection = open("im/upload?" + encode(query));
        try {
            // The type is guessed from the file extension only; an unknown extension falls back to
            // application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(file.getName());
            connection.setRequestProperty("Content-Type", type != null ? type : "application/octet-stream");
            long length = file.length();
            // Streams the body with a known Content-Length instead of buffering the whole file in
            // memory; the bytes written must then add up to exactly length, or the connection
            // fails.
            connection.setFixedLengthStreamingMode(length);
            OutputStream out = connection.getOutputStream();
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                long written = 0;
                // Starts at -1 so the first chunk always reports; after that a callback is made
                // only when the integer percentage changes.
                int lastProgress = -1;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    written += n;
                    // Computed in long so large files cannot overflow the product. From 0 to 90
                    // with length 20000, the first 8192 bytes give 90 * 8192 / 20000 = 36.
                    // Math.max keeps the divisor at least 1.
                    int progress = progressFrom + (int) ((progressTo - progressFrom) * written / Math.max(1, length));
                    if (progress != lastProgress && callback != null) {
                        lastProgress = progress;
                        callback.onProgress(message, progress);
                    }
                }
                out.flush();
            } finally {
                // Both streams are closed before the answer is read, which ends the request body.
                in.close();
                out.close();
            }
            // Throws on any HTTP code other than 200 or on a non-zero status, which aborts this
            // upload.
            JSONObject result = readResult(connection);
            // A missing result object or url is treated as a failed upload, so content never gets
            // an empty URL.
            String url = result != null ? result.optString("url", "") : "";
            if (TextUtils.isEmpty(url)) {
                throw new IOException("upload answered without a url");
            }
            return url;
        } finally {
            // Released in every case, including when writing or reading threw.
            connection.disconnect();
        }
    }

    // ---------------------------------------------------------------- device tokens

    @Override
    public void setPushTokenListener(ABCOnPushTokenListener listener) {
        this.pushTokenListener = listener;
    }

    /**
     * Returns at once; the request runs on a worker and its outcome goes to the listener with bind
     * = true.
     */
    @Override
    public void bindDeviceToken(final ABCPostDeviceToken deviceToken) {
        HttpInitializer.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                notifyPushToken(deviceToken, true, postDeviceToken("im/device/bind", deviceToken));
            }
        });
    }

    /**
     * Same as bindDeviceToken, but against im/device/unbind and reported with bind = false.
     */
    @Override
    public void unbindDeviceToken(final ABCPostDeviceToken deviceToken) {
        HttpInitializer.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                notifyPushToken(deviceToken, false, postDeviceToken("im/device/unbind", deviceToken));
            }
        });
    }

    /**
     * Unlike bind and unbind, runs on the calling thread and blocks until the answer arrives; the
     * outcome is returned and not passed to the listener.
     */
    @Override
    public boolean deleteDeviceToken(ABCPostDeviceToken deviceToken) {
        return postDeviceToken("im/device/delete", deviceToken);
    }

    private void notifyPushToken(final ABCPostDeviceToken deviceToken, final boolean bind, final boolean success) {
        // Read once into a local, so a listener cleared or replaced meanwhile cannot become null
        // between the check and the post; the captured listener gets this result.
        final ABCOnPushTokenListener listener = pushTokenListener;
        if (listener != null) {
            // Posted to the main looper, so the callback runs after the worker has moved on, in
            // posting order with other results.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onPushTokenResult(deviceToken, bind, success);
                }
            });
        }
    }

    private boolean postDeviceToken(String path, ABCPostDeviceToken deviceToken) {
        // A null token object sends nothing and counts as a failure.
        if (deviceToken == null) {
            return false;
        }
        Map<String, String> form = credentials();
        // Null fields go as empty values, so every form key is always present.
        form.put("xm_token", emptyIfNull(deviceToken.xmDeviceToken));
        form.put("hw_token", emptyIfNull(deviceToken.hwDeviceToken));
        form.put("push_key", emptyIfNull(deviceToken.pushKey));
        form.put("push_secret", emptyIfNull(deviceToken.pushSecret));
        HttpURLConnection connection = null;
        try {
            connection = open(path);
            // UTF-8 bytes of the encoded form, such as
            // uid=7&token=ab&xm_token=&hw_token=x&push_key=&push_secret= when only the hw token is
            // set; its length feeds the fixed-length mode below.
            byte[] body = encode(form).getBytes("UTF-8");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            // The result object is ignored: success means HTTP 200 and status 0, since readResult
            // throws otherwise.
            readResult(connection);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    // ---------------------------------------------------------------- plumbing

    private Map<String, String> credentials() {
        // LinkedHashMap keeps uid and token first and later keys in the order they are added,
        // which fixes the order of the encoded pairs.
        Map<String, String> map = new LinkedHashMap<>();
        // Read from the IM client on each call, so a request uses the login that is current when
        // it is built; a null uid or token is sent as an empty value.
        map.put("uid", emptyIfNull(ABCIMClient.getInstance().getCurUid()));
        map.put("token", emptyIfNull(ABCIMClient.getInstance().getToken()));
        return map;
    }

    private HttpURLConnection open(String path) throws IOException {
        // getBaseUrl always ends with '/', so the paths here are written without a leading slash.
        HttpURLConnection connection = (HttpURLConnection) new URL(HttpInitializer.getBaseUrl() + path).openConnection();
        connection.setConnectTimeout(HttpInitializer.getConnectTimeout());
        connection.setReadTimeout(HttpInitializer.getReadTimeout());
        // Every endpoint here is a POST with a body, hence doOutput; caching is off so answers
        // never come from a cache.
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setRequestProperty("User-Agent", HttpInitializer.getUserAgent());
        return connection;
    }

    /**
     * Reads the JSON answer and returns its result object (null when it has none).
     *
     * @throws IOException on an HTTP error, a body that is not JSON, or a status other than 0
     */
    private JSONObject readResult(HttpURLConnection connection) throws IOException {
        // getResponseCode sends the request if needed and waits for the status line; anything but
        // 200, even another 2xx, fails before the body is read.
        int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + code);
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        try {
            // The whole body is decoded as UTF-8 before parsing.
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            // A missing status counts as -1 and fails; for example {"status":3,"msg":"expired"}
            // throws "status 3: expired".
            if (json.optInt("status", -1) != 0) {
                throw new IOException("status " + json.optInt("status", -1) + ": " + json.optString("msg"));
            }
            // optJSONObject gives null when result is missing or is not an object, which callers
            // must allow for.
            return json.optJSONObject("result");
        } catch (JSONException e) {
            throw new IOException("answer is not JSON", e);
        }
    }

    /**
     * Joins the pairs as key=value with '&', both sides URL-encoded in UTF-8; an empty map gives
     * an empty string. URLEncoder rejects null values, hence emptyIfNull in the callers.
     */
    private static String encode(Map<String, String> values) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static String emptyIfNull(String value) {
        return value == null ? "" : value;
    }
}
