/*
 * Loads a paged list of replies on a special item, posts a new reply, and deletes a reply, passing
 * results to the apiListener from BaseApi. Each method builds form parameters, wraps its handler
 * in an XXBHttpResponseHandler and posts through HttpHelper. doComment and doDeleteReply first
 * check the network and show a network error toast instead of posting when it is down, while
 * getCommentList posts without checking. Status is compared with the string "0" for the list and
 * the new reply but with the int 0 for a delete.
 */
package com.norletia.picqas.api;

import android.content.Context;

import com.norletia.net.CheckHttpUtil;
import com.norletia.net.HttpHelper;
import com.norletia.picqas.R;
import com.norletia.picqas.model.DeleteReplyModel;
import com.norletia.picqas.model.SpecialCommentListMode;
import com.norletia.picqas.model.StudentSendMessageWhole;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Debug;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.XXBHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoCommentApi extends BaseApi {
    /**
     * Log tag holding the fully qualified class name, used by the debug output in doDeleteReply.
     */
    public String TAG = VideoCommentApi.class.getName();

    public VideoCommentApi(Context context) {
        super(context);
    }

    /**
     * Only this method sets the cookie header, through addHeader(false, cookie); the other two
     * methods post without setting it here.
     */
    public void getCommentList(String specialId,String pageNo,String count){
        RequestParams params = new RequestParams();
        String cookie = PrefAppStore.getCookie(getContext());
        params.put("specialId", specialId);
        params.put("pageNo", pageNo);
        params.put("count", count);
        AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] data) {
                String stringResponse = data == null ? "" : new String(data);
                Gson gson = new Gson();
                SpecialCommentListMode baseModel = gson.fromJson(stringResponse, SpecialCommentListMode.class);
                if(apiListener!= null) {
                    // The listener gets the model only when status is the string "0". Any other
                    // status, or an empty body, gives onFailed(null).
                    if(baseModel != null && "0".equals(baseModel.status)) {
                        apiListener.onSuccess(baseModel);
                    } else {
                        apiListener.onFailed(null);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable error) {
                if(apiListener!= null) {
                    apiListener.onFailed(null);
                }
            }
        };
        XXBHttpResponseHandler responseHandler = new XXBHttpResponseHandler(mContext, asyncHttpResponseHandler);
        HttpHelper.addHeader(false, cookie);
        HttpHelper.post(mContext, false,"https://webapi.example/api/special/getReplyList",
                params, responseHandler, true);
    }

    public void doComment(String specialId, String specialContent){
        RequestParams params = new RequestParams();
        params.put("specialId", specialId);
        params.put("specialContent", specialContent);
        AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] data) {
                if(apiListener != null) {
                    String stringResponse = data == null ? "" : new String(data);
                    Gson gson = new Gson();
                    StudentSendMessageWhole baseModel = gson.fromJson(stringResponse, StudentSendMessageWhole.class);
                    // Every outcome goes to onSuccess: the model when status is "0", and null for
                    // any other status or a transport failure. Callers must therefore test for
                    // null rather than wait for onFailed.
                    if ("0".equals(baseModel.status)) {
                        apiListener.onSuccess(baseModel);
                    } else {
                        apiListener.onSuccess(null);
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable error) {
                if(apiListener != null){
                    apiListener.onSuccess(null);
                }
            }
        };
        XXBHttpResponseHandler responseHandler = new XXBHttpResponseHandler(mContext, asyncHttpResponseHandler);
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.post(mContext, false, "https://webapi.example/api/special/replySpecial",
                    params, responseHandler, true);
        } else {
            // Without a network only the toast appears, and the listener is not called.
            makeToast(R.string.network_error);
        }
    }

    /**
     * postId is sent as reply_id and copied into the result's topicId, so the caller learns which
     * reply was removed.
     */
    public void doDeleteReply(final String postId){
        RequestParams params = new RequestParams();
            AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] data) {
                if(apiListener != null){
                    // The catch also covers a null body, a null parse result and exceptions thrown
                    // by the listener, turning each of them into onFailed(null).
                    try{
                        Gson gson = new Gson();
                        DeleteReplyModel model = gson.fromJson(new String(data),DeleteReplyModel.class);
                        model.topicId = postId;
                        if(model.status == 0){
                            apiListener.onSuccess(model);
                        }else{
                            Debug.d(TAG,"status = "+model.status);
                            apiListener.onFailed(null);
                        }
                    }catch (Exception e){
                        Debug.d(TAG,""+e);
                        apiListener.onFailed(null);
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable throwable) {
              // A JSON error body goes to onFailed as a JSONObject; any other body, or none, goes
              // as null.
              if(responseBytes != null){
                    try {
                        JSONObject jsonObject = new JSONObject(new String(responseBytes));

                        if(apiListener != null){
                            apiListener.onFailed(jsonObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if(apiListener != null){
                            apiListener.onFailed(null);
                        }
                    }
                } else if(apiListener != null){
                    apiListener.onFailed(null);
                }
            }


        };


        XXBHttpResponseHandler asyncHttpResponseHandler = new XXBHttpResponseHandler(mContext, handler);

        params.put("reply_id",""+postId);

        if(CheckHttpUtil.checkHttpState(mContext)){

            HttpHelper.post(mContext, false,"https://webapi.example/api/enterreply/delete",params,asyncHttpResponseHandler,true);

        }else{
            // As in doComment, no listener call happens without a network, only the toast.
            makeToast(R.string.network_error);
        }
    }
}
