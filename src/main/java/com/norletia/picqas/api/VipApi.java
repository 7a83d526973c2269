/*
 * Sends VIP-related requests to the payment server and reports each outcome through the inherited
 * apiListener: purchase history, total VIP time, evaluation categories, submitting an evaluation,
 * and paying a fee. Every method follows the same path. It builds RequestParams, wraps an
 * anonymous AsyncHttpResponseHandler in an XXBHttpResponseHandler, and posts. When the response
 * arrives, the handler turns the body into a Gson model or a JSONObject and calls onSuccess or
 * onFailed. The history request also writes each returned item into local storage through
 * VipHistoryDate, clearing it when page 1 arrives. The other four methods first check connectivity
 * and show a network error toast instead of posting.
 */
package com.norletia.picqas.api;

import android.content.Context;

import com.norletia.net.CheckHttpUtil;
import com.norletia.net.HttpHelper;
import com.norletia.picqas.R;
import com.norletia.picqas.data.VipHistoryDate;
import com.norletia.picqas.model.EvaluateInfoModel;
import com.norletia.picqas.model.VipHistoryModel;
import com.norletia.picqas.util.Debug;
import com.norletia.picqas.util.Utils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.XXBHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers must set the inherited apiListener before calling a request method, because results are
 * reported only through it; without a listener, only the history request still has an effect,
 * namely its local storage writes.
 */
public class VipApi extends BaseApi {
    final static String TAG = VipApi.class.getSimpleName();

    public VipApi(Context context) {
        super(context);
    }

    /**
     * 获取购买历史记录
     */
    public void getVipHistoryList(boolean sync, final int pageCount, final int pageNo) {
        // Paging values are sent as decimal strings, e.g. pageCount 20 and pageNo 3 become "20"
        // and "3".
        final RequestParams param = new RequestParams();
        param.put("count", pageCount + "");
        param.put("pageno", pageNo + "");

        AsyncHttpResponseHandler aHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A null body leaves the empty string, for which Gson returns a null model, so the
                // else branch reports onFailed(null).
                String resultString = "";
                if (responseBody != null) {
                    resultString = new String(responseBody);
                }
                VipHistoryModel model = new Gson().fromJson(resultString, VipHistoryModel.class);
                if (model != null && model.result != null) {
                    // Page 1 is treated as a fresh listing, so the stored rows are wiped before
                    // inserting; later pages only append, which means pages must be requested in
                    // order starting at 1 to keep the table consistent.
                    if (pageNo == 1) {
                        VipHistoryDate.deleteAll(getContext());
                    }
                    VipHistoryModel.VipItem cur;
                    // Items are stored one by one in server order before the listener is told, so
                    // a listener reading VipHistoryDate in onSuccess already sees this page.
                    for (int i = 0; i < model.result.data.size(); i++) {
                        cur = model.result.data.get(i);
                        VipHistoryDate.insertDB(getContext(), cur);
                    }
                    if (apiListener != null) {
                        // The listener gets the whole parsed model, not only the item list.
                        apiListener.onSuccess(model);
                    }
                } else {
                    if (apiListener != null) {
                        apiListener.onFailed(null);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                apiListener.onFailed(null);
            }
        };
        // aHandler is never handed to a client directly; it always travels inside this wrapper,
        // together with the context.
        XXBHttpResponseHandler handler = new XXBHttpResponseHandler(getContext(),
                aHandler);

        // With sync true, SyncHttpClient runs the request on the calling thread, so the handler
        // has run before this method returns; with false, the call returns at once and the handler
        // runs later. The constructor arguments turn off the no-response workaround and use ports
        // 80 and 443.
        if (sync) {
            SyncHttpClient syncHttpClient = new SyncHttpClient(false, 80, 443);
            // The parameters pass through HttpHelper.addKey together with the same URL before
            // posting; the async branch does the same, so both paths send identical requests.
            syncHttpClient.post(null, "https://pay.edu-app.example/payment/api/vip/tradelist", HttpHelper.addKey(param, true, "https://pay.edu-app.example/payment/api/vip/tradelist"),
                    handler);
        } else {
            AsyncHttpClient httpClient = new AsyncHttpClient(false, 80, 443);
            httpClient.post(null, "https://pay.edu-app.example/payment/api/vip/tradelist", HttpHelper.addKey(param, true, "https://pay.edu-app.example/payment/api/vip/tradelist"),
                    handler);
        }


    }

    /**
     * 获取VIP总时间
     */
    public void getTotalFee() {
        // No request parameters are set for this call.
        final RequestParams param = new RequestParams();
        AsyncHttpResponseHandler aHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The three Debug.e timestamps bracket the callback and the JSON parse, so their
                // differences give the wait and the parse time.
                Debug.e("网络回调时间", System.currentTimeMillis() + "");
                // Nothing is reported when the listener is absent or the body is null.
                if (apiListener != null && responseBody != null) {
                    try {
                        Debug.e("开始解析", System.currentTimeMillis() + "");
                        JSONObject json = new JSONObject(new String(responseBody));
                        Debug.e("解析完成", System.currentTimeMillis() + "");
                        if (apiListener != null) {
                            apiListener.onSuccess(json);
                        }
                    } catch (Exception e) {
                        Debug.d(TAG, e + "");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failure body that parses as JSON is forwarded as a JSONObject. A body that is
                // not JSON only prints a stack trace, and no listener call follows. A null body
                // gives onFailed(null).
                if (responseBody != null) {
                    try {
                        JSONObject json = new JSONObject(new String(responseBody));
                        if (apiListener != null) {
                            apiListener.onFailed(json);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    apiListener.onFailed(null);
                }
            }
        };
        XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext,
                aHandler);
        // When offline, only a toast is shown; the listener is never called, so callers waiting on
        // it get no callback.
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.post(mContext, false, "https://pay.edu-app.example/payment/api/vip/total_fee", param,
                    handler, true);

        } else {
            makeToast(R.string.network_error);
        }
    }

    /**
     * 请求测评信息
     */
    public void getEvaluateInfo() {

        final RequestParams param = new RequestParams();
        AsyncHttpResponseHandler aHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The try also covers the model.result access. A null body becomes "", Gson
                // returns null, reading model.result throws, and the catch reports onFailed(null).
                try {
                    if (apiListener != null) {
                        String resultString = "";
                        if (responseBody != null) {
                            resultString = new String(responseBody);
                        }

                        EvaluateInfoModel model = new Gson().fromJson(resultString, EvaluateInfoModel.class);
                        if (apiListener != null) {
                            // Only the model's result field is passed on, not the wrapper model.
                            apiListener.onSuccess(model.result);
                        }
                    }
                } catch (Exception e) {
                    Debug.d(TAG, e + "");
                    if (apiListener != null) {
                        apiListener.onFailed(null);
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (responseBody != null) {
                    try {
                        JSONObject json = new JSONObject(new String(responseBody));
                        if (apiListener != null) {
                            apiListener.onFailed(json);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    apiListener.onFailed(null);
                }
            }
        };
        XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext,
                aHandler);

        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.post(mContext, false, "https://pay.edu-app.example/payment/api/vip/scorecatelist", param,
                    handler, true);

        } else {
            makeToast(R.string.network_error);
        }
    }

    /**
     * 提交评价结果
     */
    public void evaluateCourse(String typeId, String desc) {
        // Both values are added as given; the handler does not use them.
        RequestParams param = new RequestParams();
        param.add("typeid", typeId);
        param.add("desc", desc);
        AsyncHttpResponseHandler aHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A valid JSON body goes to onSuccess as a JSONObject. A parse failure becomes
                // onFailed(null). A null body leads to no callback at all.
                if (apiListener != null) {
                    try {
                        if (apiListener != null && responseBody != null) {
                            JSONObject json = new JSONObject(new String(responseBody));
                            if (apiListener != null) {
                                apiListener.onSuccess(json);
                            }
                        }
                    } catch (Exception e) {
                        if (apiListener != null) {
                            apiListener.onFailed(null);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (responseBody != null) {
                    try {
                        JSONObject json = new JSONObject(new String(responseBody));
                        if (apiListener != null) {
                            apiListener.onFailed(json);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    apiListener.onFailed(null);
                }
            }

        };
        XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext,
                aHandler);

        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.post(mContext, false, "https://pay.edu-app.example/payment/api/vip/pay_score", param,
                    handler, true);

        } else {
            makeToast(R.string.network_error);
        }
    }

    /**
     * 支付
     */
    public void payFee(String mobile, String name, String orderno, String password, String feePerHour, String duration, String code) {
        RequestParams params = new RequestParams();
        // The password is never sent as typed. The value from Utils.toMD5, which combines it with
        // code, is sent under "password", and code itself is not a request parameter.
        String realPassword = Utils.toMD5(password, code);
        params.put("mobile", mobile);
        params.put("name", name);
        params.put("orderno", orderno);
        params.put("password", realPassword);
        params.put("feePerHour", feePerHour);
        params.put("duration", duration);

        AsyncHttpResponseHandler aHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Unlike evaluateCourse, a body that cannot be parsed here is dropped without any
                // listener call.
                if (apiListener != null) {
                    try {
                        if (apiListener != null && responseBody != null) {
                            JSONObject json = new JSONObject(new String(responseBody));
                            if (apiListener != null) {
                                apiListener.onSuccess(json);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The failure path is the same as in the other methods: a JSON body goes to
                // onFailed as a JSONObject, a null body gives onFailed(null), and a non-JSON body
                // only prints.
                if (responseBody != null) {
                    try {
                        JSONObject json = new JSONObject(new String(responseBody));
                        if (apiListener != null) {
                            apiListener.onFailed(json);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    apiListener.onFailed(null);
                }
            }
        };
        XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext,
                aHandler);

        // Offline payment attempts only toast; the listener is not notified.
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.post(mContext, false, "https://pay.edu-app.example/payment/api/vip/pay_fee", params,
                    handler, true);

        } else {
            makeToast(R.string.network_error);
        }


    }


}
