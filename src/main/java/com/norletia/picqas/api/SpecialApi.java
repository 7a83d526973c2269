/*
 * Sends the two collection requests for a special item: one asks whether it is already collected,
 * the other collects it with a given mode. Each method builds form parameters and wraps an
 * anonymous response handler in an XXBHttpResponseHandler. It then passes the stored cookie to
 * HttpHelper.addHeader and posts only after CheckHttpUtil reports a usable network. Results reach
 * the caller through the apiListener inherited from BaseApi, so a listener must be set before
 * either call.
 */
package com.norletia.picqas.api;

import android.content.Context;

import com.norletia.net.CheckHttpUtil;
import com.norletia.net.HttpHelper;
import com.norletia.picqas.R;
import com.norletia.picqas.model.BaseModel;
import com.norletia.picqas.model.CollectResultModel;
import com.norletia.picqas.prefs.PrefAppStore;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.XXBHttpResponseHandler;

import org.apache.http.Header;

public class SpecialApi extends BaseApi {
    /**
     * Set in the constructor and used for the handler wrapper, the cookie lookup and the network
     * check.
     */
    private Context mContext;

    public SpecialApi(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * 获取收藏相关信息
     */
    public void hasCollect(boolean flag, int specialId) {
        RequestParams params = new RequestParams();
        params.put("special_id", specialId);
        AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] data) {
                String stringResponse = data == null ? "" : new String(data);
                Gson gson = new Gson();
                CollectResultModel resultModel = gson.fromJson(stringResponse, CollectResultModel.class);
                // Success needs all three: a parsed model, status 0 and a non-null result. A model
                // with any other status goes to onFailed with the model itself, so the caller can
                // still read its fields. An empty body makes Gson return null, which reaches
                // onFailed as null.
                if (resultModel != null && resultModel.status == 0 && resultModel.result != null) {
                    apiListener.onSuccess(resultModel);
                } else {
                    apiListener.onFailed(resultModel);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable error) {
                apiListener.onFailed(null);
            }
        };
        XXBHttpResponseHandler responseHandler = new XXBHttpResponseHandler(mContext, asyncHttpResponseHandler);
        String cookie = PrefAppStore.getCookie(mContext);
        HttpHelper.addHeader(flag, cookie);
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.post(null, false, "https://webapi.example/api/collection/hasCollect",
                    params, responseHandler, true);
        } else {
            apiListener.onFailed(null);
        }
    }

    /**
     * 收藏视频或者作业
     */
    public void specialCollect(boolean flag, int specialId, int mode) {
        RequestParams params = new RequestParams();
        params.put("special_id", specialId);
        params.put("collect_type", mode);
        AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] data) {
                String stringResponse = data == null ? "" : new String(data);
                Gson gson = new Gson();
                BaseModel baseModel = gson.fromJson(stringResponse, BaseModel.class);
                // Unlike hasCollect, the status is not checked here. Any parsed model goes to
                // onSuccess, or null for an empty body, and the caller must read its status.
                apiListener.onSuccess(baseModel);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable error) {
                apiListener.onFailed(null);
            }
        };
        XXBHttpResponseHandler responseHandler = new XXBHttpResponseHandler(mContext, asyncHttpResponseHandler);
        String cookie = PrefAppStore.getCookie(mContext);
        HttpHelper.addHeader(flag, cookie);
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.post(null, false, "https://webapi.example/api/collection/specialCollect",
                    params, responseHandler, true);
        } else {
            apiListener.onFailed(null);
            // Without a network the caller gets onFailed(null), and only this method shows a
            // network error toast as well.
            makeToast(R.string.network_error);
        }
    }

}
