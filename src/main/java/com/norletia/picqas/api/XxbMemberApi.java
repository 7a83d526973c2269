/*
 * Sends member (VIP) requests to the payment server: charge order history, the user's VIP info,
 * creating a sales code, charge category lists and details, exercise books used during membership,
 * and using a product. It also fills in the payment hooks that BasePayApi expects. Each request
 * builds RequestParams, wraps an anonymous handler in XXBHttpResponseHandler, and posts it
 * synchronously or asynchronously. Most success handlers parse the body with Gson into a model
 * whose status field decides the outcome: 0 goes to apiListener.onSuccess, and any other value
 * usually shows the server msg as a toast before onFailed. The argument passed to onFailed varies
 * by method: null, a model, a message string, a JSONObject, or the raw body text. Listeners must
 * handle each shape.
 */
package com.norletia.picqas.api;

import android.content.Context;

import com.norletia.net.CheckHttpUtil;
import com.norletia.net.HttpHelper;
import com.norletia.picqas.R;
import com.norletia.picqas.model.ChargeCategoriesListModel;
import com.norletia.picqas.model.ChargeCategoryDetailResult;
import com.norletia.picqas.model.ExerciseBookListInMemberTimeResult;
import com.norletia.picqas.model.SalesCodeCreatedModel;
import com.norletia.picqas.model.UseProductModel;
import com.norletia.picqas.model.XxbMemberHistoryModel;
import com.norletia.picqas.model.XxbMemberInfoResult;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.widget.ProgressShow;
import com.norletia.util.AppUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.XXBHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Of the BasePayApi members, getPayRequestInfoUrl, sendFailedPayInfo and getOrderStatus are
 * overridden here, which ties that shared payment flow to the member endpoints.
 */
public class XxbMemberApi extends BasePayApi {
    final static String TAG = XxbMemberApi.class.getSimpleName();

    public XxbMemberApi(Context context) {
        super(context);
    }

    /**
     * This follows the same paging shape as VipApi's history request, but nothing is stored
     * locally. Success depends on the status field, not merely on the result being present.
     */
    public void getXxbMemberHistoryList(boolean sync, final int pageCount, final int pageNo) {
        final RequestParams param = new RequestParams();
        param.put("count", pageCount + "");
        param.put("pageno", pageNo + "");

        AsyncHttpResponseHandler aHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String resultString = "";
                if (responseBody != null) {
                    resultString = new String(responseBody);
                }

                Gson gson = new Gson();
                // A null body becomes "", which Gson turns into a null model, and that reaches the
                // final onFailed(null) branch.
                XxbMemberHistoryModel model = gson.fromJson(resultString, XxbMemberHistoryModel.class);
                if (apiListener != null) {
                    // Status 0 passes the model to onSuccess. Any other status toasts model.msg
                    // and passes the same model to onFailed, so the listener can read its status
                    // and msg.
                    if (model != null && model.status == 0) {
                        apiListener.onSuccess(model);
                    } else if (model != null) {
                        AppUtils.showTextToast(mContext,model.msg);
                        apiListener.onFailed(model);
                    } else if (model == null) {
                        apiListener.onFailed(null);
                    }

                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                apiListener.onFailed(null);
            }
        };
        XXBHttpResponseHandler handler = new XXBHttpResponseHandler(getContext(),
                aHandler);

        if (sync) {
            SyncHttpClient syncHttpClient = new SyncHttpClient(false, 80, 443);
            syncHttpClient.post(null, "https://pay.edu-app.example/payment/api/vip/chargeOrderDetailList", HttpHelper.addKey(param, true, "https://pay.edu-app.example/payment/api/vip/chargeOrderDetailList"),
                    handler);
        } else {
            AsyncHttpClient httpClient = new AsyncHttpClient(false, 80, 443);
            httpClient.post(null, "https://pay.edu-app.example/payment/api/vip/chargeOrderDetailList", HttpHelper.addKey(param, true, "https://pay.edu-app.example/payment/api/vip/chargeOrderDetailList"),
                    handler);
        }


    }

    /**
     * The charge endpoint supplied to BasePayApi for building pay requests for members.
     */
    @Override
    public String getPayRequestInfoUrl() {
        return "https://pay.edu-app.example/payment/api/charge";
    }

    public void getUserVipInfo() {
        RequestParams param = new RequestParams();
        // The user id comes from stored preferences, not from a caller argument.
        param.put("user_id", PrefAppStore.getUserId(mContext));

        AsyncHttpResponseHandler aHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String resultString = "";
                if (responseBody != null) {
                    resultString = new String(responseBody);
                }

                Gson g = new Gson();
                XxbMemberInfoResult result;

                if (apiListener != null) {
                    try {
                        result = g.fromJson(resultString, XxbMemberInfoResult.class);
                        // Status 0 reports the result and returns. Status -2 reports msg without a
                        // toast. Any other status toasts msg and then reports it. An empty body
                        // gives a null result, and the resulting exception is reported as
                        // onFailed(null).
                        if (result.status == 0) {
                            apiListener.onSuccess(result);
                            return;
                        } else {
                            if (result.status == -2) {
                                apiListener.onFailed(result.msg);
                            } else {
                                AppUtils.showTextToast(mContext ,result.msg);
                                apiListener.onFailed(result.msg);
                            }
                        }

                    } catch (Exception e) {
                        apiListener.onFailed(null);
                    }

                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On HTTP failure the listener gets the raw body text, or "" when there is no
                // body, not a parsed object.
                String resultString = "";
                if (responseBody != null) {
                    resultString = new String(responseBody);
                }
                if (apiListener != null) {
                    apiListener.onFailed(resultString);
                }
            }
        };
        XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext,
                aHandler);

        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.post(mContext, false, "http://webapi.edu-app.example/api/user/getUserVipInfo", param,
                    handler, true);
        } else {
            // Unlike the VipApi requests, being offline here also notifies the listener with
            // onFailed(null) after the toast.
            makeToast(R.string.network_error);
            if (apiListener != null) {
                apiListener.onFailed(null);
            }
        }
    }

    /**
     * The sync flag picks a blocking or non-blocking client, as in the history requests; no
     * connectivity check is made first.
     */
    public void uploadInviteCode(boolean sync, final String code, final String id) {
        final RequestParams param = new RequestParams();
        param.add("salesCode", code);
        param.add("id", id);
        AsyncHttpResponseHandler aHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (apiListener != null) {
                    try {
                        if (apiListener != null) {
                            SalesCodeCreatedModel result = null;
                            String resultString = "";
                            if (responseBody != null) {
                                resultString = new String(responseBody);
                            }

                            Gson g = new Gson();

                            result = g.fromJson(resultString, SalesCodeCreatedModel.class);

                            // Status 0 passes the whole model to onSuccess. Any other status
                            // passes only the msg string, without a toast. Parse errors and empty
                            // bodies go to the catch and give onFailed(null).
                            if (result.status == 0) {
                                apiListener.onSuccess(result);
                            } else {
                                apiListener.onFailed(result.msg);
                            }
                        }
                    } catch (Exception e) {
                        apiListener.onFailed(null);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                String resultString = "";
                if (responseBody != null) {
                    resultString = new String(responseBody);
                }
                if (apiListener != null) {
                    // The raw failure body text is forwarded; "" when the body is null.
                    apiListener.onFailed(resultString);
                }
            }
        };
        XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext,
                aHandler);

        if (sync) {
            SyncHttpClient syncHttpClient = new SyncHttpClient(false, 80, 443);
            syncHttpClient.post(null, "https://pay.edu-app.example/payment/api/vip/createSalesCode", HttpHelper.addKey(param, true, "https://pay.edu-app.example/payment/api/vip/createSalesCode"),
                    handler);
        } else {
            AsyncHttpClient httpClient = new AsyncHttpClient(false, 80, 443);
            httpClient.post(null, "https://pay.edu-app.example/payment/api/vip/createSalesCode", HttpHelper.addKey(param, true, "https://pay.edu-app.example/payment/api/vip/createSalesCode"),
                    handler);
        }
    }

    /**
     * The category list request takes no parameters; only the connectivity check and the sync flag
     * shape it.
     */
    public void getChargeCategoriesList(boolean sync) {
        RequestParams param = new RequestParams();

        AsyncHttpResponseHandler aHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String resultString = "";
                if (responseBody != null) {
                    resultString = new String(responseBody);
                }

                if (apiListener != null) {

                    try {
                        Gson g = new Gson();
                        ChargeCategoriesListModel model = g.fromJson(resultString, ChargeCategoriesListModel.class);

                        // The early return keeps a successful model from also reaching the
                        // trailing onFailed(null). A nonzero status toasts msg and then falls
                        // through to it. A null model from an empty body goes straight to it.
                        if (model != null) {
                            if (model.status == 0) {
                                apiListener.onSuccess(model);
                                return;
                            } else {
                                AppUtils.showTextToast(mContext ,model.msg);
                            }
                        }

                        apiListener.onFailed(null);
                    } catch (Exception e) {
                        apiListener.onFailed(null);
                    }

                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                String resultString = "";
                if (responseBody != null) {
                    resultString = new String(responseBody);
                }
                try {
                    // The failure body is parsed as JSON. A missing body becomes "", which makes
                    // JSONObject throw, so the catch reports onFailed(null).
                    JSONObject object = new JSONObject(resultString);

                    if (apiListener != null) {
                        apiListener.onFailed(object);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                    if (apiListener != null) {
                        apiListener.onFailed(null);
                    }
                }
            }
        };
        XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext,
                aHandler);

        // The connectivity check comes before the client is chosen. When offline, the toast and
        // onFailed(null) replace the request in both sync modes.
        if (CheckHttpUtil.checkHttpState(mContext)) {
            if (sync) {
                SyncHttpClient syncHttpClient = new SyncHttpClient(false, 80, 443);
                syncHttpClient.post(null, "https://pay.edu-app.example/payment/api/vip/chargecatelist", HttpHelper.addKey(param, true, "https://pay.edu-app.example/payment/api/vip/chargecatelist"),
                        handler);
            } else {
                AsyncHttpClient httpClient = new AsyncHttpClient(false, 80, 443);
                httpClient.post(null, "https://pay.edu-app.example/payment/api/vip/chargecatelist", HttpHelper.addKey(param, true, "https://pay.edu-app.example/payment/api/vip/chargecatelist"),
                        handler);
            }
        } else {
            makeToast(R.string.network_error);
            if (apiListener != null) {
                apiListener.onFailed(null);
            }
        }
    }

    /**
     * Same handling as getChargeCategoriesList, with chargeCateId as the only parameter.
     */
    public void getChargeCategoryDetail(boolean sync, String chargeCateId) {
        RequestParams param = new RequestParams();
        param.put("chargeCateId", chargeCateId);
        AsyncHttpResponseHandler aHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String resultString = "";
                if (responseBody != null) {
                    resultString = new String(responseBody);
                }

                if (apiListener != null) {

                    try {
                        Gson g = new Gson();
                        ChargeCategoryDetailResult model = g.fromJson(resultString, ChargeCategoryDetailResult.class);

                        if (model != null) {
                            if (model.status == 0) {
                                // Only status 0 counts as success; the return skips the shared
                                // onFailed(null) below.
                                apiListener.onSuccess(model);
                                return;
                            } else {
                                AppUtils.showTextToast(mContext,model.msg);
                            }
                        }

                        apiListener.onFailed(null);
                    } catch (Exception e) {
                        apiListener.onFailed(null);
                    }

                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                String resultString = "";
                if (responseBody != null) {
                    resultString = new String(responseBody);
                }
                try {
                    // A JSON failure body is forwarded as a JSONObject; a missing or non-JSON body
                    // gives onFailed(null).
                    JSONObject object = new JSONObject(resultString);

                    if (apiListener != null) {
                        apiListener.onFailed(object);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                    if (apiListener != null) {
                        apiListener.onFailed(null);
                    }
                }

            }
        };
        XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext,
                aHandler);

        if (CheckHttpUtil.checkHttpState(mContext)) {
            if (sync) {
                SyncHttpClient syncHttpClient = new SyncHttpClient(false, 80, 443);
                syncHttpClient.post(null, "https://pay.edu-app.example/payment/api/vip/getChargecate", HttpHelper.addKey(param, true, "https://pay.edu-app.example/payment/api/vip/getChargecate"),
                        handler);
            } else {
                AsyncHttpClient httpClient = new AsyncHttpClient(false, 80, 443);
                httpClient.post(null, "https://pay.edu-app.example/payment/api/vip/getChargecate", HttpHelper.addKey(param, true, "https://pay.edu-app.example/payment/api/vip/getChargecate"),
                        handler);
            }
        } else {
            makeToast(R.string.network_error);
            if (apiListener != null) {
                apiListener.onFailed(null);
            }
        }
    }


    @Override
    public void sendFailedPayInfo(String orderno, String reason, String code, int payType) {
        // Forwards to BasePayApi's six-argument version with true and 2 added. The same value 2 is
        // sent as vip in the order status queries below.
        super.sendFailedPayInfo(orderno, reason, code,payType, true, 2);
    }

    @Override
    public void getOrderStatus(String orderNo, int payType) {
        // payType 1 queries the general order status and payType 3 the TenPay status; any other
        // payType sends nothing and produces no callback.
        if (payType == 1) {
            RequestParams param = new RequestParams();
            param.put("orderno", orderNo);
            param.put("vip", 2);
            getOrderStatus(param);
        } else if (payType == 3) {
            getTenPayStatus(orderNo);
        }
    }

    /**
     * Builds the same orderno and vip=2 parameters as the payType 1 branch, then hands them to the
     * inherited getTenPayStatus(RequestParams) overload.
     */
    private void getTenPayStatus(String orderNo) {
        RequestParams param = new RequestParams();
        param.put("orderno", orderNo);
        param.put("vip", 2);
        getTenPayStatus(param);
    }

    /**
     * The argument order is pageNo, then pageCount, which is the reverse of the history methods;
     * both are still sent as strings.
     */
    public void getExerciseBookListInMemberTime(int pageNo, int pageCount) {
        RequestParams param = new RequestParams();
        param.put("pageno", pageNo + "");
        param.put("count", pageCount + "");

        AsyncHttpResponseHandler aHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String resultString = "";
                if (responseBody != null) {
                    resultString = new String(responseBody);
                }

                if (apiListener != null) {

                    try {
                        Gson gson = new Gson();
                        ExerciseBookListInMemberTimeResult result = gson.fromJson(resultString, ExerciseBookListInMemberTimeResult.class);
                        // Only the inner result goes to onSuccess. A nonzero status toasts msg,
                        // while a null result from an empty body skips the toast; both then give
                        // onFailed(null). A JsonSyntaxException is reported as its text.
                        if (result != null && result.status == 0) {
                            apiListener.onSuccess(result.result);
                        } else {
                            if (result != null) {
                                AppUtils.showTextToast(mContext,result.msg);
                            }
                            apiListener.onFailed(null);
                        }
                    } catch (JsonSyntaxException e) {
                        apiListener.onFailed(e.toString());
                    }

                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (apiListener != null) {
                    apiListener.onFailed(null);
                }
            }
        };
        XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext,
                aHandler);

        // When offline, the listener gets onFailed(null) and no toast is shown.
        if (CheckHttpUtil.checkHttpState(mContext)) {
            AsyncHttpClient httpClient = new AsyncHttpClient(false, 80, 443);
            httpClient.post(null, "https://pay.edu-app.example/payment/api/vip/useProductDetailList", HttpHelper.addKey(param, true, "https://pay.edu-app.example/payment/api/vip/useProductDetailList"),
                    handler);
        } else {
            apiListener.onFailed(null);
        }
    }

    /**
     * productType is sent as a decimal string. When showWaitDialog is true, a progress dialog
     * stays open until a callback or the offline branch dismisses it.
     */
    public void useProduct(final String productId, int productType, boolean showWaitDialog) {
        final RequestParams param = new RequestParams();
        param.add("productId", productId);
        param.add("productType", productType + "");

        // Declared final with an explicit null so the anonymous handler can capture it and test it
        // before dismissing.
        final ProgressShow progress;
        if (showWaitDialog) {
            progress = new ProgressShow(mContext);
            progress.show();
        } else {
            progress = null;
        }

        AsyncHttpResponseHandler aHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The dialog is closed before parsing, so a parse error cannot leave it open.
                if (progress != null) {
                    progress.dismiss();
                }
                if (apiListener != null) {
                    try {
                        if (apiListener != null) {
                            String resultString = "";
                            if (responseBody != null) {
                                resultString = new String(responseBody);
                            }
                            UseProductModel result;

                            Gson g = new Gson();

                            result = g.fromJson(resultString, UseProductModel.class);

                            // Status 0 gives onSuccess with the model. Status -2 gives onFailed
                            // with msg. Any other status only toasts msg and the listener hears
                            // nothing. Parse errors are swallowed by the empty catch.
                            if (result.status == 0) {
                                apiListener.onSuccess(result);

                            } else {
                                if (result.status == -2) {
                                    apiListener.onFailed(result.msg);
                                } else {
                                    AppUtils.showTextToast(mContext ,result.msg);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On HTTP failure the dialog is closed, but the listener receives no callback.
                if (progress != null) {
                    progress.dismiss();
                }
                if (responseBody != null) {
                    String str = new String(responseBody);
                }

            }
        };
        // The wrapper handler and client are created only when connectivity is available.
        if (CheckHttpUtil.checkHttpState(mContext)) {
            XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext,
                    aHandler);
            AsyncHttpClient httpClient = new AsyncHttpClient(false, 80, 443);
            httpClient.post(null, "https://pay.edu-app.example/payment/api/vip/useProduct", HttpHelper.addKey(param, true, "https://pay.edu-app.example/payment/api/vip/useProduct"),
                    handler);
        } else {
            // Closes the dialog opened above before showing the toast; in this branch the listener
            // is not called.
            if (progress != null) {
                progress.dismiss();
            }
            makeToast(R.string.network_error);
        }
    }
}
