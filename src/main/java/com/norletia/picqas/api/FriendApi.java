/*
 * Sends phone numbers to the server's address endpoints and reports outcomes through the inherited
 * apiListener. Each method passes the saved cookie and the caller's isUserKey flag to
 * HttpHelper.addHeader, wraps an anonymous handler in XXBHttpResponseHandler and posts with the
 * same flag. No connectivity check runs first, so offline errors arrive through onFailure. Each
 * failure path hands the listener the HTTP status code, while success delivers an
 * AddressUploadResult or FriendContactsModel.
 */
package com.norletia.picqas.api;

import android.content.Context;

import com.norletia.net.HttpHelper;
import com.norletia.picqas.model.AddressUploadResult;
import com.norletia.picqas.model.FriendContactsModel;
import com.norletia.picqas.prefs.PrefAppStore;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.XXBHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendApi extends BaseApi {

    public FriendApi(Context context) {
        super(context);
    }

    /**
     * cover picks the complete flag, true sending 1 and false sending 0; mobile goes out as one
     * mobiles string, formatted by the caller.
     */
    public void uploadFriends(boolean isUserKey, final boolean cover, String mobile) {
        final RequestParams params = new RequestParams();
        String cookie = PrefAppStore.getCookie(getContext());
        // The starting 1 is always replaced by the branch below.
        int complete = 1;
        if (cover) {
            complete = 1;
        } else {
            complete = 0;
        }
        params.put("complete", complete);
        params.put("mobiles", mobile);
        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString = "";
                if (responseBody != null) {
                    responseString = new String(responseBody);
                }
                // status is read first with JSONObject, so a body without an integer status fails
                // fast; only when status is 0 is the same text parsed again with Gson into the
                // result model.
                int status = 0;
                try {
                    JSONObject jsonObj = new JSONObject(responseString);
                    status = jsonObj.getInt("status");
                } catch (JSONException e) {
                    // statusCode here belongs to a successful HTTP response, e.g. 200, because the
                    // problem lies in the body, not the transport.
                    apiListener.onFailed(statusCode);
                    e.printStackTrace();
                    return;
                }
                Gson gson = new Gson();
                if (status == 0) {
                    AddressUploadResult result = gson.fromJson(responseString, AddressUploadResult.class);
                    apiListener.onSuccess(result);
                } else {
                    apiListener.onFailed(statusCode);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (responseBody != null) {
                    String responseString = new String(responseBody);
                    try {
                        JSONObject jsonObj = new JSONObject(responseString);
                        apiListener.onFailed(statusCode);
                    } catch (JSONException e) {
                        apiListener.onFailed(statusCode);
                        e.printStackTrace();
                    }
                } else {
                    apiListener.onFailed(statusCode);
                }
            }
        };
        XXBHttpResponseHandler xxbHandler = new XXBHttpResponseHandler(mContext, responseHandler);
        // The same isUserKey flag is passed to addHeader and to post.
        HttpHelper.addHeader(isUserKey, cookie);
        HttpHelper.post(mContext, isUserKey, "http://webapi.tutor.example/api/address/upload", params, xxbHandler, true);
    }


    /**
     * Posts with no parameters; only the cookie header and isUserKey shape the request, and the
     * reply is judged exactly as in uploadFriends.
     */
    public void update(boolean isUserKey) {
        final RequestParams params = new RequestParams();
        String cookie = PrefAppStore.getCookie(getContext());

        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString = "";
                if (responseBody != null) {
                    responseString = new String(responseBody);
                }
                int status = 0;
                try {
                    JSONObject jsonObj = new JSONObject(responseString);
                    status = jsonObj.getInt("status");
                } catch (JSONException e) {
                    apiListener.onFailed(statusCode);
                    e.printStackTrace();
                    return;
                }
                Gson gson = new Gson();
                if (status == 0) {
                    AddressUploadResult result = gson.fromJson(responseString, AddressUploadResult.class);
                    apiListener.onSuccess(result);
                } else {
                    apiListener.onFailed(statusCode);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (apiListener != null) {
                    apiListener.onFailed(statusCode);
                }
            }
        };
        XXBHttpResponseHandler xxbHandler = new XXBHttpResponseHandler(mContext, responseHandler);
        HttpHelper.addHeader(isUserKey, cookie);
        HttpHelper.post(mContext, isUserKey, "http://webapi.tutor.example/api/address/update", params, xxbHandler, true);
    }


    /**
     * Sends the same complete and mobiles pair as uploadFriends to the mobileUser endpoint, but
     * parses the whole body in one Gson step into FriendContactsModel.
     */
    public void mobileUser(boolean isUserKey, final boolean cover, String mobile) {
        final RequestParams params = new RequestParams();
        String cookie = PrefAppStore.getCookie(getContext());
        int complete = 1;
        if (cover) {
            complete = 1;
        } else {
            complete = 0;
        }
        params.put("complete", complete);
        params.put("mobiles", mobile);
        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString = "";
                if (responseBody != null) {
                    responseString = new String(responseBody);
                }
                Gson gson = new Gson();

                try {
                    FriendContactsModel model = gson.fromJson(responseString, FriendContactsModel.class);
                    // An empty body makes model null, so reading status throws
                    // NullPointerException, which the broad catch turns into onFailed(statusCode)
                    // just as it does for malformed JSON.
                    if(model.status==0){
                        apiListener.onSuccess(model);
                    }else {
                        apiListener.onFailed(statusCode);
                    }
                }catch (Exception e){
                    apiListener.onFailed(statusCode);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                apiListener.onFailed(statusCode);
            }
        };
        XXBHttpResponseHandler xxbHandler = new XXBHttpResponseHandler(mContext, responseHandler);
        HttpHelper.addHeader(isUserKey, cookie);
        HttpHelper.post(mContext, isUserKey, "http://webapi.tutor.example/api/address/mobileUser", params, xxbHandler, true);
    }
}
