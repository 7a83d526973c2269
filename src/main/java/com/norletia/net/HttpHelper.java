/*
 * Routes HTTP calls through one of two shared static clients, one synchronous and one
 * asynchronous, chosen on most methods by the isSync flag. Before a post is sent, addKey can
 * append the stored user agent, token, cookie, channel and package name to its parameters. Headers
 * added with addHeader stay on the chosen client for every later request until removeHeader drops
 * them, so callers must pair the two calls on the same client.
 */
package com.norletia.net;

import android.content.Context;

import com.norletia.picqas.EDUApplication;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Debug;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class HttpHelper {

    /**
     * Shared by every caller in the process, so its headers and cancellations apply to all
     * requests made through it.
     */
    private static AsyncHttpClient asyncClient = new AsyncHttpClient() {
        // Requests run at the same time: each keeps its own connection in its own context, and the
        // client's context (its cookies) is only read through it.
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
            return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
        }
    };
    private static SyncHttpClient syncClient = new SyncHttpClient();


    /**
     * With isSync true, syncClient runs the request and its handler on the calling thread before
     * returning; with false, the call returns at once and the handler is called later.
     */
    public static void post(Context context, boolean isSync, String url, RequestParams params, AsyncHttpResponseHandler responseHandler, boolean hasKey) {
        if(isSync){
            syncClient.post(context, url, addKey(params, hasKey,url), responseHandler);
        }else {
            Debug.e("","url is "+url);
            asyncClient.post(context, url, addKey(params, hasKey,url), responseHandler);
        }

    }

    /**
     * Changes the given params object in place and returns that same object, so the caller's
     * instance gains the five extra keys. Nothing is added when hasKey is false, params is null or
     * the application instance is null.
     */
    public static RequestParams addKey(RequestParams params,boolean hasKey, String url){

        if(hasKey && params != null && EDUApplication.getInstance() != null) {
            Context context = EDUApplication.getInstance();

            if(context != null) {
                final String user_agent = PrefAppStore.getUserAgent(context);
                final String token = PrefAppStore.getToken(context);
                final String cookie= PrefAppStore.getCookie(context);
                params.put("user_agent", user_agent);
                params.put("bid", context.getPackageName());
                params.put("channel", PrefAppStore.getUserChannel(context));
                params.put("cookie", cookie);
                params.put("token", token);
            }
        }

        return params;
    }

    public static void get(boolean isSync,String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        if(isSync){
            syncClient.get(url,params,responseHandler);
        }else {
            asyncClient.get(url,params,responseHandler);

        }
    }

    /**
     * Always goes through the asynchronous client, whatever client the caller uses for other
     * requests.
     */
    public static void head(String url,RequestParams params,ResponseHandlerInterface responseHandler){
        asyncClient.head(url, params, responseHandler);
    }

    public static void get(boolean isSync,String url, ResponseHandlerInterface responseHandler) {
        if(isSync){
            syncClient.get(url,responseHandler);
        }else {
            asyncClient.get(url,responseHandler);

        }
    }

    /**
     * Here isSync does not pick a client: both clients are cancelled, and the flag is passed on as
     * the library's mayInterruptIfRunning argument.
     */
    public static void cancelAllRequests(boolean isSync){
        syncClient.cancelAllRequests(isSync);
        asyncClient.cancelAllRequests(isSync);
    }
    /**
     * Like cancelAllRequests but limited to requests started with this context; the flag again
     * decides whether running requests may be interrupted.
     */
    public static void cancelRequests(Context context,boolean isSync){
        syncClient.cancelRequests(context,isSync);
        asyncClient.cancelRequests(context, isSync);
    }

    /**
     * Sets the cookie header on one client only; removeHeader never clears it.
     */
    public static void addHeader(boolean isSync,String cookie){
        if(isSync){
            syncClient.addHeader("cookie",cookie);
        }else {
            asyncClient.addHeader("cookie",cookie);
        }
    }

    public static void addHeader(boolean isSync,String blur,String visit,String ver){
        if(isSync){
            syncClient.addHeader("blur_val",blur);
            syncClient.addHeader("pushapi",visit);
            syncClient.addHeader("ver_client",ver);
        }else {
            asyncClient.addHeader("blur_val",blur);
            asyncClient.addHeader("pushapi",visit);
            asyncClient.addHeader("ver_client",ver);
        }
    }
    /**
     * Removes only the three headers that the four-argument addHeader sets, and only from the
     * chosen client.
     */
    public static void removeHeader(boolean isSync){
        if(isSync){
            syncClient.removeHeader("blur_val");
            syncClient.removeHeader("pushapi");
            syncClient.removeHeader("ver_client");
        }else {
            asyncClient.removeHeader("blur_val");
            asyncClient.removeHeader("pushapi");
            asyncClient.removeHeader("ver_client");
        }
    }

}
