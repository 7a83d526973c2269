/*
 * Fetches the audio wallet list and the per-month wallet detail from the payment service. Each
 * method creates a new client and posts the HttpHelper.addKey output through an
 * XXBHttpResponseHandler wrapper. The inner handler parses the reply with Gson. A model with
 * status 0 and a non-null result goes to apiListener.onSuccess. Any other reply, and any transport
 * failure, goes to onFailed(null).
 */
package com.norletia.picqas.api;

import android.content.Context;

import com.norletia.picqas.model.AudioWalletDetailModel;
import com.norletia.picqas.model.AudioWalletModel;
import com.norletia.net.HttpHelper;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.XXBHttpResponseHandler;

import org.apache.http.Header;

public class AudioWalletApi extends BaseApi {
    static final String TAG = AudioWalletApi.class.getSimpleName();

    public AudioWalletApi(Context context) {
        super(context);
    }

    /**
     * @param isAsync 为 true 时同步请求，否则异步请求
     * @param payType 支付类型
     * @param count   条数
     * @param pageNo  页数
     */
    public void getAudioWalletList(boolean isAsync, final int payType, int count, int pageNo) {
        // The server keys are count, pageno and paytype.
        RequestParams requestParams = new RequestParams();
        requestParams.put("count", count);
        requestParams.put("pageno", pageNo);
        requestParams.put("paytype", payType);

        AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {


            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String data = "";
                if (bytes != null) {
                    data = new String(bytes);
                }

                Gson gson = new Gson();
                // An empty body makes Gson return null, which takes the failure branch. So does a
                // status 0 reply whose result is null.
                AudioWalletModel botin = gson.fromJson(data, AudioWalletModel.class);
                if (botin != null && botin.result != null && botin.status == 0) {
                    if (apiListener != null) {
                        apiListener.onSuccess(botin);
                    }
                } else {
                    if (apiListener != null) {
                        apiListener.onFailed(null);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Transport failures also report null, so the listener cannot tell them from a
                // rejected reply.
                apiListener.onFailed(null);
            }
        };
        XXBHttpResponseHandler xxbHttpResponseHandler = new XXBHttpResponseHandler(getContext(), asyncHttpResponseHandler);
        // When isAsync is true a SyncHttpClient is used, which runs the request on the calling
        // thread. That thread therefore cannot be Android's main thread, where network calls are
        // refused. Otherwise an AsyncHttpClient is used.
        if (isAsync) {
            SyncHttpClient syncHttpClient = new SyncHttpClient(false, 80, 443);
            syncHttpClient.post(null, "https://pay.app.example/payment/api/audiowalletlist", HttpHelper.addKey(requestParams, true, "https://pay.app.example/payment/api/audiowalletlist"), xxbHttpResponseHandler);

        } else {
            AsyncHttpClient httpClient = new AsyncHttpClient(false, 80, 443);
            httpClient.post(null, "https://pay.app.example/payment/api/audiowalletlist", HttpHelper.addKey(requestParams, true, "https://pay.app.example/payment/api/audiowalletlist"), xxbHttpResponseHandler);

        }

    }


    /**
     * @param isAsync 为 true 时同步请求，否则异步请求
     * @param payType 支付类型
     * @param month   要查询的月份
     */
    public void getAudioWalletDetail(boolean isAsync, final int payType, long month, final int groupPosition) {
        RequestParams requestParams = new RequestParams();
        // month is sent as a long. groupPosition is not sent; it is copied onto the parsed model
        // instead.
        requestParams.put("month", month);
        requestParams.put("paytype", payType);
        AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {


            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String data = "";
                if (bytes != null) {
                    data = new String(bytes);
                }

                Gson gson = new Gson();
                AudioWalletDetailModel botin = gson.fromJson(data, AudioWalletDetailModel.class);
                if (botin != null && botin.result != null && botin.status == 0) {
                    if (apiListener != null) {
                        // Stamping groupPosition onto the model tells the listener which list
                        // group this detail reply belongs to.
                        botin.groupPosition = groupPosition;
                        apiListener.onSuccess(botin);
                    }
                } else {
                    if (apiListener != null) {
                        apiListener.onFailed(null);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // As in getAudioWalletList, transport failures report null.
                apiListener.onFailed(null);
            }
        };
        XXBHttpResponseHandler xxbHttpResponseHandler = new XXBHttpResponseHandler(getContext(), asyncHttpResponseHandler);
        // The flag picks the client the same way as in getAudioWalletList: true blocks the calling
        // thread.
        if (isAsync) {
            SyncHttpClient syncHttpClient = new SyncHttpClient(false, 80, 443);
            syncHttpClient.post(null, "https://pay.app.example/payment/api/audiowalletdetail", HttpHelper.addKey(requestParams, true, "https://pay.app.example/payment/api/audiowalletdetail"), xxbHttpResponseHandler);
        } else {
            AsyncHttpClient httpClient = new AsyncHttpClient(false, 80, 443);
            httpClient.post(null, "https://pay.app.example/payment/api/audiowalletdetail", HttpHelper.addKey(requestParams, true, "https://pay.app.example/payment/api/audiowalletdetail"), xxbHttpResponseHandler);
        }
    }
}
