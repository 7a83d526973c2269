/*
 * Wraps the account-related HTTP calls: login, registration, password changes, verification codes,
 * check-in, invite codes, device binding, reports and uploads. Most public methods build
 * RequestParams and an AsyncHttpResponseHandler that parses the body, either as a JSONObject or
 * through Gson into a model, and report to the listener set with setAPIListener. Most then post
 * through HttpHelper, usually only after CheckHttpUtil reports a network. Login, logout,
 * registration, code-check and bind responses pass through parseHeaders, which stores a session
 * cookie in HttpHelper and PrefAppStore; canUseInvitedCode, bindDevice and uploadImage read that
 * stored cookie back. Some callbacks switch to the UI thread through runOnUiThread, and the static
 * retryCount drives the delayed retries of bindDeviceCyclic.
 */
package com.norletia.picqas.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.norletia.databases.dao.UserInfoDao;
import com.norletia.net.CheckHttpUtil;
import com.norletia.net.HttpHelper;
import com.norletia.picqas.EDUApplication;
import com.norletia.picqas.R;
import com.norletia.picqas.data.CircleData;
import com.norletia.picqas.data.ProblemData;
import com.norletia.picqas.model.BaseModel;
import com.norletia.picqas.model.BindModel;
import com.norletia.picqas.model.CheckInModel;
import com.norletia.picqas.model.CodeUseModel;
import com.norletia.picqas.model.InviteModel;
import com.norletia.picqas.model.IsUserLoginModel;
import com.norletia.picqas.model.ReportListModel;
import com.norletia.picqas.model.UserInfoModel;
import com.norletia.picqas.model.VerifyCodeImageModel;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Debug;
import com.norletia.picqas.util.DeviceUtil;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.widget.ProgressShow;
import com.norletia.util.AppUtils;
import com.amap.api.location.AMapLocation;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.XXBHttpResponseHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户相关(登录,注册)的接口
 *
 */
public class AuthAPI extends BaseApi {
    private static final String TAG = "AuthAPI";

    /**
     * Static, so every AuthAPI instance shares one counter. bindDeviceCyclic raises it after each
     * failed bind that it retries, and resets it to 0 on success or once the retry limit is
     * passed, so getRetryCount reports how many retries the current cycle has scheduled.
     */
    private static int retryCount;

    /**
     * 获取当前重试次数
     */
    public static int getRetryCount() {
        return retryCount;
    }

    public AuthAPI(Context context) {
        super(context);
    }

    /**
     * Deserializes json into clazz with a new Gson and returns null instead of throwing when
     * parsing fails. Gson also returns null for an empty string, and the handlers below turn a
     * null body into "", so callers of this helper need a null check to tell a missing or
     * unreadable body from a real model.
     */
    private <T> T getClassObjFromJson(String json, Class<T> clazz) {
        T model = null;
        try {
            Gson gson = new Gson();
            model = gson.fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * 用户名登录接口
     */
    public void userLogIn(String mobile, String password, String saltcode) {
        // The dialog is shown before any work and is dismissed in both callbacks before the body
        // is parsed, and also in the offline branch.
        final ProgressShow progress = new ProgressShow(mContext);
        progress.show();
        RequestParams params = new RequestParams();
        AsyncHttpResponseHandler handler0 = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                ProgressShow.dismissProgress(progress);
                try {
                    // The session cookie is taken from the headers before the body is parsed, so
                    // it is stored even when the body is not valid JSON.
                    parseHeaders(headers);
                    // A null body becomes "", which JSONObject rejects with JSONException; the
                    // catch only logs it, so in that case the listener gets no callback at all.
                    final JSONObject response_json = new JSONObject(response == null ? "" : new String(response));
                    // The listener is reached through runOnUiThread, which runs the Runnable only
                    // when mContext is an Activity.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            apiListener.onSuccess(response_json);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                ProgressShow.dismissProgress(progress);
                // The failure callback passes the raw body as a String, or "" when there is none.
                String response_str = (response == null ? "" : new String(response));
                if (apiListener != null) {
                    apiListener.onFailed(response_str);
                }
            }
        };
        // handler0 is wrapped in an XXBHttpResponseHandler built with the context, and that
        // wrapper is what HttpHelper.post receives.
        XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext,
                handler0);

        // The plain password is replaced by the result of Utils.toMD5 over it and the salt code,
        // which getSaltcodeByMobile can fetch for a mobile number. When that result is null no
        // request is sent.
        password = Utils.toMD5(password, saltcode);
        if (password != null) {
            params.put("mobile", mobile);
            params.put("password", password);
            // When offline the request is skipped, the dialog is closed and a network-error toast
            // is shown; the listener is not called.
            if (CheckHttpUtil.checkHttpState(mContext)) {
                HttpHelper.post(mContext, false, "https://webapi.example/api/user/login_v2_0", params, handler, true);
            } else {
                ProgressShow.dismissProgress(progress);
                makeToast(R.string.network_error);
            }
        }
    }

    /**
     * Logs in with an open id and access token, and type is sent as sysType. Unlike userLogIn, no
     * network check runs first, and the listener is called straight from the response callback
     * instead of through runOnUiThread.
     */
    public void userLogInByThirdParty(String openId, String access_token, String type) {
        new ProgressShow(mContext);
        RequestParams params = new RequestParams();
        params.put("openId", openId);
        params.put("openToken", access_token);
        params.put("sysType", type);
        AsyncHttpResponseHandler handler0 = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    // The session cookie from a third-party login is stored the same way as for a
                    // password login.
                    parseHeaders(headers);
                    JSONObject response_json = new JSONObject(response == null ? "" : new String(response));
                    Debug.e(TAG, "");
                    if (apiListener != null) {
                        apiListener.onSuccess(response_json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                String response_str = (response == null ? "" : new String(response));
                if (apiListener != null) {
                    apiListener.onFailed(response_str);
                }
            }
        };
        XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext,
                handler0);
        HttpHelper.post(mContext, false, "https://webapi.example/api/user/loginByOpenId", params, handler, true);
    }

    /**
     * Sends type as module_code. Only status 0 reaches onSuccess and any other status calls
     * onFailed(null). Transport failures are ignored because onFailure is empty.
     */
    public void doPvUvDataStatistic(String type) {
        RequestParams params = new RequestParams();

        params.put("module_code", type);

        AsyncHttpResponseHandler ahrh = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (response != null) {
                    String resp = new String(response);
                }
                try {
                    final JSONObject response_json = new JSONObject(response == null ? "" : new String(response));
                    // getInt throws JSONException when status is missing or not numeric. The catch
                    // only logs it, so in that case neither callback runs.
                    int status = response_json.getInt("status");
                    if (apiListener != null && status == 0) {
                        apiListener.onSuccess(response_json);
                    } else if (apiListener != null) {
                        apiListener.onFailed(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
            }
        };

        XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext,
                ahrh);

        HttpHelper.post(mContext, false, "https://webapi.example/api/pvuv", params, handler, true);
    }

    /**
     * 查看是否签过到
     */
    public void makeSureWhetherCheckIn() {
        RequestParams params = new RequestParams();
        AsyncHttpResponseHandler handler0 = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String response_str = (response == null ? "" : new String(response));
                // Gson returns null for an empty body, and the check below turns that into
                // onFailed(null). A non-zero status also gives onFailed(null), while status 0
                // passes the whole CheckInModel.
                final CheckInModel checkInModel = new Gson().fromJson(response_str, CheckInModel.class);
                if (checkInModel == null) {
                    if (apiListener != null) {
                        apiListener.onFailed(null);
                    }
                    return;
                }
                int status = checkInModel.status;
                if (apiListener != null && status == 0) {
                    apiListener.onSuccess(checkInModel);
                } else if (apiListener != null) {
                    apiListener.onFailed(null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                // Transport failures only show a toast; the listener is not told.
                AppUtils.showTextToast(getContext(), "网络出现错误");
            }
        };

        XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext,
                handler0);

        HttpHelper.post(mContext, false, "https://webapi.example/api/user/isCheckin", params, handler, true);
    }

    /**
     * 签到
     */
    public void doCheckIn() {
        RequestParams params = new RequestParams();
        AsyncHttpResponseHandler handler0 = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (response != null) {
                    String resp = new String(response);
                }
                try {
                    final JSONObject response_json = new JSONObject(response == null ? "" : new String(response));
                    // Status 0 is success. Any other status gives onFailed(null), and a body
                    // without a numeric status only logs the exception.
                    int status = response_json.getInt("status");
                    if (apiListener != null && status == 0) {
                        apiListener.onSuccess(response_json);
                        // The cast means this success path needs the API to be built with an
                        // Activity context. The toast appears after the listener has already been
                        // called.
                        Utils.showToast((Activity) mContext, "今日签到成功，+1积分，明天继续");
                    } else if (apiListener != null) {
                        apiListener.onFailed(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                AppUtils.showTextToast(getContext(), "网络出现错误");
            }
        };

        XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext,
                handler0);

        HttpHelper.post(mContext, false, "https://webapi.example/api/user/checkin", params, handler, true);
    }


    public void userLogOutApi(final String token) {
        // Logs out the given token. After any success body that parses as JSON, it clears the
        // local login flag, the membership type and expiry, the user preferences, and the cached
        // problem and circle data.
        final ProgressShow progress = new ProgressShow(mContext, "请稍候...");
        progress.show();
        RequestParams params = new RequestParams();
        AsyncHttpResponseHandler handler0 = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    parseHeaders(headers);
                    final JSONObject response_json = new JSONObject(response == null ? "" : new String(response));
                    // Only the listener call and the dialog dismissal go through runOnUiThread.
                    // The local cleanup below runs directly in this callback after that work is
                    // handed over.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            apiListener.onSuccess(response_json);
                            ProgressShow.dismissProgress(progress);
                        }
                    });
                    // The cleanup runs only when the body parses. On a JSONException the catch
                    // skips it, and the local login flag stays as it was.
                    PrefAppStore.setUserLogin(mContext, false);
                    PrefAppStore.setXxbMemberType(mContext, "0");
                    // The member type is reset to "0" and the expiry to 0 before the whole user
                    // preference file is cleared.
                    PrefAppStore.setXxbMemberExpireTime(mContext, 0);
                    PrefAppStore.clearUserSharedPreferences(mContext);
                    ProblemData.deleteAll(mContext);
                    CircleData.deleteAllListType(mContext);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                String response_str = (response == null ? "" : new String(response));
                if (apiListener != null) {
                    // A 401 reaches onFailed as the Integer status code, while other failures pass
                    // the body String, so listeners must check the argument's type.
                    if (statusCode == 401) {
                        apiListener.onFailed(statusCode);
                    } else {
                        apiListener.onFailed(response_str);
                    }
                    ProgressShow.dismissProgress(progress);
                }
            }
        };
        XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext,
                handler0);

        params.put("token", token);
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.post(mContext, false, "https://webapi.example/api/user/logout", params, handler, true);
        } else {
            makeToast(R.string.network_error);
            ProgressShow.dismissProgress(progress);
        }
    }

    /**
     * 获取图形验证码
     */
    public void genVerifyCodeImage() {
        // Uses a GET without the network check or wrapper handler. The success body is the image
        // bytes rather than JSON, and the token that goes with the image comes from a Set-Cookie
        // header. A missing listener raises NullPointerException inside the callback.
        HttpHelper.get(false, "http://teacher.example/teacher/api/smssec/genVerifyCodeImage", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Debug.e("genVerifyCode", "statusCode : " + statusCode + " resoponse : " + new String(response));
                if (null == apiListener) {
                    throw new NullPointerException("genVerifyCodeImage apiListener null");
                }
                // Only HTTP 200 counts as success. BitmapFactory.decodeByteArray returns null for
                // bytes it cannot decode, so model.image can be null even when the listener gets
                // onSuccess.
                if (200 == statusCode) {
                    VerifyCodeImageModel model = new VerifyCodeImageModel();
                    model.image = BitmapFactory.decodeByteArray(response, 0, response.length);
                    // ciphered_code is the value to pass as cipherCode to checkValidVerifyCode,
                    // together with the code the user typed.
                    model.ciphered_code = parseVerifyCodeImageHeaders(headers);
                    apiListener.onSuccess(model);
                } else {
                    apiListener.onFailed(null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                // Failure also requires a listener and always reports onFailed(null), dropping the
                // body.
                if (null == apiListener) {
                    throw new NullPointerException("genVerifyCodeImage apiListener null");
                }

                apiListener.onFailed(null);
            }
        });
    }

    /**
     * Checks the header names ignoring case for set-cookie, splits each value on ';' and returns
     * the text after the verify_code_token name and one separator character. It uses the first
     * segment that contains that name and is longer than the name plus one. For example,
     * 'verify_code_token=abc; Path=/' gives the segment 'verify_code_token=abc', whose length 21
     * is more than 18, so substring(18) returns 'abc'. When nothing matches it returns the empty
     * string.
     */
    private String parseVerifyCodeImageHeaders(Header[] headers) {
        for (int i = 0; i < headers.length; i++) {
            String headerName = headers[i].getName();
            if (!TextUtils.isEmpty(headerName) && headerName.equalsIgnoreCase("set-cookie")) {
                String cookies = headers[i].getValue();
                String[] cookieValues = cookies.split(";");
                for (int j = 0; j < cookieValues.length; j++) {
                    String cookieValue = cookieValues[j];
                    if (!TextUtils.isEmpty(cookieValue) && cookieValue.contains("verify_code_token") && cookieValue.length() > "verify_code_token".length() + 1) {
                        return cookieValue.substring("verify_code_token".length() + 1);
                    }
                }
            }
        }

        return "";
    }

    /**
     * 检测图形验证码输入是否正确
     */
    public void checkValidVerifyCode(String cipherCode, String vCode, int buzType, String mobileNum) {
        // cipherCode comes from the captcha's Set-Cookie token and vCode is what the user typed.
        // ignoreCase and expireTime are fixed values, and buzType and mobileNum are sent as
        // buz_type and mobile_number.
        RequestParams params = new RequestParams();
        params.put("cipherCode", cipherCode);
        params.put("code", vCode);
        params.put("ignoreCase", true);
        params.put("expireTime", "60000");
        params.put("buz_type", buzType);
        params.put("mobile_number", mobileNum);
        AsyncHttpResponseHandler handler0 = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String response_str = (response == null ? "" : new String(response));
                // A body that Gson cannot read gives onFailed with the raw string. A parsed model
                // goes to onSuccess when status is 0 and to onFailed otherwise, with the model
                // itself, so onFailed can receive either a String or a BaseModel.
                BaseModel model = getClassObjFromJson(response_str, BaseModel.class);
                Debug.e("checkValidVerifyCode onSuccess", response_str);
                if (model == null) {
                    apiListener.onFailed(response_str);
                    return;
                }

                if (0 == model.status) {
                    apiListener.onSuccess(model);
                } else {
                    apiListener.onFailed(model);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                String response_str = (response == null ? "" : new String(response));
                if (apiListener != null) {
                    apiListener.onFailed(response_str);
                }
            }
        };

        if (CheckHttpUtil.checkHttpState(mContext)) {
            // handler0 is posted directly, without the XXBHttpResponseHandler wrapper that most
            // calls here use.
            HttpHelper.post(mContext, false, "https://webapi.example/api/user/verifycode_image", params, handler0, true);
        } else {
            makeToast(R.string.network_error);
        }
    }


    /**
     * 获取用户信息
     */
    public void getUserInfoApi(Boolean requestUpdate) {
        RequestParams params = new RequestParams();
        AsyncHttpResponseHandler handler0 = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The body is mapped to UserInfoModel on the callback thread, before any switch to
                // the UI thread.
                final String response_str = (response == null ? "" : new String(response));
                final UserInfoModel infoModle = getClassObjFromJson(response_str, UserInfoModel.class);

                // The user record is saved through UserInfoDao whenever a result is present, even
                // when status is non-zero, and this happens before the UI-thread branch runs.
                if ((null != infoModle) && null != infoModle.result) {
                    UserInfoDao.saveUserInfo(mContext, infoModle.result);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A body that could not be mapped passes the raw string to onFailed.
                        if (infoModle == null) {
                            apiListener.onFailed(response_str);
                        } else if (infoModle.status == 0) {
                            // For status 0, PrefAppStore receives the user id, mobile, login flag,
                            // membership type and expiry before the listener gets the model. If
                            // result or mContext is null, none of this happens and the listener
                            // gets no call.
                            if (infoModle.result != null && mContext != null) {
                                PrefAppStore.setCurrentUserId(mContext, infoModle.result);
                                PrefAppStore.setUserMobile(mContext, infoModle.result.getMobile());
                                PrefAppStore.setUserLogin(mContext, true);
                                PrefAppStore.setXxbMemberType(mContext, infoModle.result.getVipType());
                                PrefAppStore.setXxbMemberExpireTime(mContext, infoModle.result.vip_expire_time);
                                apiListener.onSuccess(infoModle);
                            }

                        } else {
                            // A non-zero status forwards only the server's msg string.
                            apiListener.onFailed(infoModle.msg);
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                String response_str = (response == null ? "" : new String(response));
                if (apiListener != null) {
                    apiListener.onFailed(response_str);
                }
            }
        };
        XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext,
                handler0);
        // The version parameter is fixed at "v2.0.0".
        params.put("version", "v2.0.0");
        HttpHelper.post(mContext, false, "https://webapi.example/api/user/getPerInfo", params, handler, true);
    }

    /**
     * 获取用户积分
     */
    public void getUserScore() {
        RequestParams params = new RequestParams();
        AsyncHttpResponseHandler ahrh = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The body is mapped to InviteModel, the same model inputInviteCode uses.
                String response_str = response == null ? "" : new String(response);
                InviteModel baseModel = getClassObjFromJson(response_str, InviteModel.class);
                if (baseModel != null) {
                    if (baseModel.status == 0 && apiListener != null) {
                        // On status 0 the listener receives baseModel.msg, a String, rather than
                        // the model. Any other status and any unreadable body pass the raw body
                        // string.
                        apiListener.onSuccess(baseModel.msg);
                    } else if (apiListener != null) {
                        apiListener.onFailed(response_str);
                    }
                } else {
                    if (apiListener != null) {
                        apiListener.onFailed(response_str);
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                String response_str = (response == null ? "" : new String(response));
                if (apiListener != null) {
                    apiListener.onFailed(response_str);
                }
            }
        };

        XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext, ahrh);

        // Offline, only the toast appears and the listener is not called.
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.post(mContext, false, "https://webapi.example/api/user/get_score", params, handler, true);
        } else {
            makeToast(R.string.network_error);
        }
    }

    /**
     * @param code 输入邀请码提交接口
     */
    public void inputInviteCode(final String code) {
        RequestParams params = new RequestParams();
        AsyncHttpResponseHandler ahrh = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, final byte[] response) {
                // The whole parse runs inside the UI Runnable, so nothing happens when mContext is
                // not an Activity. Any InviteModel that parses counts as success, whatever its
                // status field holds.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String response_str = response == null ? "" : new String(response);
                        InviteModel baseModel = getClassObjFromJson(response_str, InviteModel.class);
                        if (null != baseModel) {
                            apiListener.onSuccess(baseModel);
                        } else {
                            apiListener.onFailed(response_str);
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                try {
                    // A failure is reported only when the error body parses as JSON. The listener
                    // receives it serialized again by JSONObject.toString, and then a no-network
                    // toast is shown.
                    final JSONObject response_json = new JSONObject(response == null ? "" : new String(response));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            apiListener.onFailed(response_json.toString());
                            AppUtils.showTextToast(getContext(), "没有网络了，检查一下吧！");
                        }
                    });
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        };

        XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext, ahrh);

        // The code is added after the handler is built and before the network check.
        params.put("code", code);

        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.post(mContext, false, "https://webapi.example/api/user/invited_code", params, handler, true);
        } else {
            makeToast(R.string.network_error);
        }
    }

    /**
     * 探测是否能输入邀请码
     */
    public void canUseInvitedCode() {
        AsyncHttpResponseHandler ahrh = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    // The body is parsed twice: first as a JSONObject to read status, then
                    // serialized again and mapped to CodeUseModel. Success passes only
                    // codeUseModel.result. A non-zero status passes the server's msg, and a
                    // missing status or msg raises a JSONException whose text goes to onFailed.
                    final JSONObject response_json = new JSONObject(new String(response));
                    int status = response_json.getInt("status");
                    CodeUseModel codeUseModel = getClassObjFromJson(response_json.toString(), CodeUseModel.class);
                    if (status == 0 && null != codeUseModel) {
                        apiListener.onSuccess(codeUseModel.result);
                    } else {
                        apiListener.onFailed(response_json.getString("msg"));
                    }
                } catch (JSONException e) {
                    Debug.d(TAG, "" + e);
                    apiListener.onFailed(e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                // Transport failures pass the exception's toString, not the body.
                if (apiListener != null) {
                    apiListener.onFailed(e.toString());
                }
            }
        };

        // Skips the network check and the wrapper handler. The cookie saved by parseHeaders is set
        // as a header through HttpHelper.addHeader immediately before the post.
        String cookie = PrefAppStore.getCookie(getContext());
        RequestParams params = new RequestParams();
        HttpHelper.addHeader(false, cookie);
        HttpHelper.post(mContext, false, "https://webapi.example/api/user/canUseInvitedcode", params, ahrh, true);
    }

    /**
     * 获取积分信息
     */
    public void getScoreInfo() {
        AsyncHttpResponseHandler ahrh = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    String response_str = new String(response);
                    // Status 0 hands a newly parsed JSONObject of the same body to the listener,
                    // while other statuses pass the server's msg.
                    int jstatus = new JSONObject(response_str).getInt("status");
                    if (jstatus == 0) {
                        if (apiListener != null) {
                            apiListener.onSuccess(new JSONObject(response_str));
                        }
                    } else {
                        apiListener.onFailed(new JSONObject(response_str).getString("msg"));
                    }
                } catch (JSONException e) {
                    // A body that is not JSON, or that lacks a numeric status or a msg, sends the
                    // exception text to onFailed.
                    apiListener.onFailed(e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                if (apiListener != null) {
                    apiListener.onFailed(e.toString());
                }
            }
        };

        XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext, ahrh);

        RequestParams params = new RequestParams();

        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.post(mContext, false, "https://webapi.example/api/user/get_score_info", params, handler, true);
        } else {
            // Offline, besides the toast, the listener gets onFailed(null) at once, so a waiting
            // caller is answered without any request being made.
            makeToast(R.string.network_error);
            apiListener.onFailed(null);
        }
    }

    /**
     * 检测用户是否登录
     */
    public void isUserLogin() {
        AsyncHttpResponseHandler ahrh = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    final JSONObject response_json = new JSONObject(new String(response));
                    int status = response_json.getInt("status");
                    // The IsUserLoginModel mapping is done from the JSONObject's serialized form.
                    IsUserLoginModel model = getClassObjFromJson(response_json.toString(), IsUserLoginModel.class);

                    if (status == 0 && null != model) {
                        IsUserLoginModel.IsLoginResult isLoginResult = model.result;
                        // The server's is_login flag overwrites the local login preference before
                        // the listener receives the IsLoginResult.
                        PrefAppStore.setUserLogin(mContext, model.result.is_login);
                        if (apiListener != null) {
                            apiListener.onSuccess(isLoginResult);
                        }
                    } else {
                        // A non-zero status, or a body Gson could not map, passes the server's msg
                        // string.
                        apiListener.onFailed(response_json.getString("msg"));
                    }
                } catch (JSONException e) {
                    Debug.d(TAG, "" + e);
                    apiListener.onFailed(e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                if (apiListener != null) {
                    apiListener.onFailed(e.toString());
                }
            }
        };

        XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext, ahrh);

        RequestParams params = new RequestParams();

        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.post(mContext, false, "https://webapi.example/api/user/islogin", params, handler, true);
        } else {
            makeToast(R.string.network_error);
            // Like getScoreInfo, the offline branch answers the listener with onFailed(null) as
            // well as showing the toast.
            apiListener.onFailed(null);
        }
    }


    /**
     * 用户手机获取验证码接口
     */
    public void getVerifyCode(String mobile, final int buzType) {
        RequestParams params = new RequestParams();
        AsyncHttpResponseHandler handler0 = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    // A parsed success body goes to the listener as a JSONObject through
                    // runOnUiThread. A null or non-JSON body is only logged.
                    final JSONObject response_json = new JSONObject(response == null ? "" : new String(response));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            apiListener.onSuccess(response_json);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                try {
                    // An error body that parses is sent as JSON text along with a toast. One that
                    // does not parse is sent raw, and a null body becomes "", which fails JSON
                    // parsing and so reaches the catch as "".
                    final JSONObject response_json = new JSONObject(response == null ? "" : new String(response));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            apiListener.onFailed(response_json.toString());
                            AppUtils.showTextToast(getContext(), "没有网络了，检查一下吧！");
                        }
                    });
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    if (apiListener != null) {
                        apiListener.onFailed(response == null ? "" : new String(response));
                    }
                }
            }
        };
        XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext,
                handler0);

        params.put("mobile_number", mobile);
        // buzType is sent as its decimal string, for example 2 becomes "2".
        params.put("buz_type", String.valueOf(buzType));
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.post(mContext, false, "https://webapi.example/api/user/verifycode", params, handler, true);
        } else {
            makeToast(R.string.network_error);
        }
    }

    /**
     * 根据手机号获取用户
     */
    public void getUserByMobile(String mobile) {
        RequestParams params = new RequestParams();
        AsyncHttpResponseHandler ahrh = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // With no listener or a null body, success is dropped. Any exception while
                // parsing, including one thrown by the listener, is logged and swallowed.
                if (apiListener != null && response != null) {
                    try {
                        JSONObject response_json = new JSONObject(new String(response));
                        if (apiListener != null) {
                            apiListener.onSuccess(response_json);
                        }
                    } catch (Exception e) {
                        Debug.d(TAG, "" + e);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                // On failure a JSON body reaches onFailed as a JSONObject and a null body as null.
                // A body that is not JSON is only logged.
                if (response != null) {
                    try {
                        JSONObject bodyJson = new JSONObject(new String(response));
                        if (apiListener != null) {
                            apiListener.onFailed(bodyJson);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    apiListener.onFailed(null);
                }
            }
        };

        XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext, ahrh);

        // Offline, only the toast appears and the listener is not called.
        params.put("mobile", mobile);
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.post(mContext, false, "https://webapi.example/api/user/getUserByMobile_v2_0", params, handler, true);
        } else {
            makeToast(R.string.network_error);
        }
    }

    /**
     * 根据手机号获取saltcode
     *
     * @param mobile   手机号
     * @param userType 用户类型
     */
    public void getSaltcodeByMobile(String mobile, String userType) {
        // The server's JSON is handed to the listener unchanged. Unlike most calls here, no
        // network check comes before the post, and the version is fixed at "v2.0.0".
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("type", userType);
        params.put("version", "v2.0.0");
        AsyncHttpResponseHandler ahrh = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (apiListener != null && response != null) {
                    try {
                        // Any exception while parsing, or one thrown by the listener, is logged
                        // and swallowed, so the caller gets no callback.
                        JSONObject response_json = new JSONObject(new String(response));
                        Debug.e(TAG, "reponse is " + new String(response));
                        if (apiListener != null) {
                            apiListener.onSuccess(response_json);
                        }
                    } catch (Exception e) {
                        Debug.d(TAG, "" + e);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                // The failure handling matches getUserByMobile: a JSON body goes out as a
                // JSONObject, null as null, and other text is only logged.
                if (response != null) {
                    try {
                        JSONObject bodyJson = new JSONObject(new String(response));
                        if (apiListener != null) {
                            apiListener.onFailed(bodyJson);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    apiListener.onFailed(null);
                }
            }
        };

        XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext, ahrh);

        HttpHelper.post(mContext, false, "https://webapi.example/api/user/getSaltcodeByMobile", params, handler, true);
    }


    public void bindDevice(String devId) {
        // An empty or null devId is logged and the method returns without contacting the server or
        // calling the listener. Inside bindDeviceCyclic this ends the retry cycle, because no
        // onFailed arrives.
        if (TextUtils.isEmpty(devId)) {
            Log.d("empty", "" + devId);
            return;
        }

        final RequestParams params = new RequestParams();
        // isnew is "1" when PrefAppStore.getLoginOutIsNeeded is true and "0" otherwise.
        boolean isNew = PrefAppStore.getLoginOutIsNeeded(mContext);

        params.put("dev_id", devId);
        params.put("isnew", isNew ? "1" : "0");

        String cookie = PrefAppStore.getCookie(getContext());

        AsyncHttpResponseHandler ahrh = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The cookie in the response is stored before the body is examined, whether or not
                // the bind succeeds.
                parseHeaders(headers);
                String response_str = (response == null ? "" : new String(response));
                // Without a listener the body is not processed at all, and that includes the token
                // and JID updates.
                if (apiListener != null) {
                    try {
                        BindModel model = getClassObjFromJson(response_str, BindModel.class);
                        if (null != model && model.status == 0) {
                            Debug.e(TAG, "success bind device");
                            // After a successful bind this preference is set, and isnew is read
                            // from it on the next bind.
                            PrefAppStore.setLoginOutIsNeeded(mContext);
                            // The server's token is stored only when the server reports the device
                            // as not logged in and the local login flag is also false. A logged-in
                            // user's token is therefore kept.
                            if (model.result != null && !model.result.is_login && !PrefAppStore.getUserLogin(mContext)) {
                                PrefAppStore.setToken(getContext(), model.result.token);
                            }
                            if (model.result != null) {
                                // The JID is saved whenever a result is present, whatever its
                                // login state.
                                PrefAppStore.setJID(getContext(), model.result.jid);
                            }
                            apiListener.onSuccess(model);
                        } else {
                            // 如果 devId 生成失败则重试
                            if (TextUtils.isEmpty(PrefAppStore.getDeviceUUID(getContext()))) {
                                // When the bind fails and no device UUID is stored, the
                                // application generates one again. A later bindDeviceCyclic
                                // attempt reads the UUID again and so can send a non-empty devId.
                                EDUApplication.getInstance().initDeviceUUID();
                            }

                            apiListener.onFailed(response_str);
                        }
                    } catch (Exception e) {
                        Debug.d(TAG, "" + e);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                if (apiListener != null && e != null) {
                    // The failure text is the status code followed directly by the exception's
                    // toString. For example, 500 and 'java.io.IOException: x' give
                    // '500java.io.IOException: x'. A null exception produces no callback.
                    apiListener.onFailed(statusCode + e.toString());
                }
            }
        };

        // No network check or wrapper handler is used here. The stored cookie is set as a header
        // right before posting.
        HttpHelper.addHeader(false, cookie);
        HttpHelper.post(mContext, false, "https://webapi.example/api/device/bind", params, ahrh, true);
    }

    /**
     * 循环bindDevice 直到成功
     */
    public void bindDeviceCyclic(final Context context) {
        // A separate AuthAPI with its own listener performs the bind. This instance's apiListener
        // is told of each success and of each failure, including failures that are then retried.
        AuthAPI authAPI = new AuthAPI(context);
        // The devId is derived from the stored UUID on every attempt, so a UUID generated again by
        // bindDevice's failure branch is used on the next retry.
        final String devId = DeviceUtil.encryptionDevId(PrefAppStore.getDeviceUUID(context));
        authAPI.setAPIListener(new APIListener() {
            @Override
            public void onSuccess(Object obj) {
                try {
                    // The result is cast to BindModel, and topic classes are fetched through
                    // ApiCaller before the counter is reset. Any exception in this block is
                    // swallowed, which leaves retryCount unchanged and skips the outer listener.
                    BindModel model = (BindModel) obj;
                    ApiCaller.getTopicClass(context);
                    if (model.result != null && !model.result.is_login) {
                    }
                    retryCount = 0;
                    Debug.e("绑定成功", "绑定成功");
                    if (apiListener != null) {
                        apiListener.onSuccess(obj);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailed(Object obj) {
                Debug.e("绑定失败", "绑定失败");
                if (apiListener != null) {
                    apiListener.onFailed(obj);
                }
                // The cast holds because bindDevice only passes Strings to onFailed. The devId and
                // the failure text are logged through ApiCaller.log4DevBind on every failure.
                ApiCaller.log4DevBind(context, "[devid] = " + devId + " [volley error] " + (String) obj);
                // Starting from 0, each failure that sees retryCount between 0 and 4 schedules
                // another attempt after 8000 ms and raises the counter, giving at most five
                // retries after the first call. The sixth failure sees 5 > 4, resets the counter
                // to 0 and stops.
                if (retryCount > 4) {
                    // 最多尝试5次
                    retryCount = 0;
                } else {
                    // The no-argument Handler binds to the calling thread's Looper, so this
                    // callback must run on a thread that has one.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bindDeviceCyclic(context);
                        }
                    }, 8000);
                    retryCount++;
                }
            }
        });
        authAPI.bindDevice(devId);
    }


    /**
     * Matches only the exact names 'set-cookie' and 'Set-Cookie', unlike
     * parseVerifyCodeImageHeaders, which ignores case. For each matching header it takes the first
     * ';'-separated segment that contains 'liveaa_club', sets it as a header on both HttpHelper
     * variants and saves it with PrefAppStore.setCookie; canUseInvitedCode, bindDevice and
     * uploadImage read it back from there. The break ends only the scan of the current header's
     * segments, so a later matching header replaces the stored value.
     */
    private void parseHeaders(Header[] headers) {
        for (int i = 0; i < headers.length; i++) {
            String headerName = headers[i].getName();
            if ("set-cookie".equals(headerName) || "Set-Cookie".equals(headerName)) {
                String cookies = headers[i].getValue();
                String[] cookieValues = cookies.split(";");
                for (int j = 0; j < cookieValues.length; j++) {
                    String cookieValue = cookieValues[j];
                    if (cookieValue.contains("liveaa_club")) {
                        // Without a context nothing is stored, but the scan of this header still
                        // stops at the first matching segment.
                        if (mContext != null) {
                            HttpHelper.addHeader(false, cookieValue);
                            HttpHelper.addHeader(true, cookieValue);
                            PrefAppStore.setCookie(mContext, cookieValue);
                        }

                        break;
                    }
                }
            }
        }
    }

    /**
     * Checks a verification code for mobile, with mTpye sent as code_type. Success stores any
     * session cookie and passes the parsed JSON straight from the callback. Failure is reported
     * only when the error body is JSON.
     */
    public void testIdentifyCode(String mobile, String identifyCode, String mTpye) {
        new ProgressShow(mContext, "请稍候...");
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("verify_code", identifyCode);
        params.put("code_type", mTpye);
        AsyncHttpResponseHandler handler0 = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    parseHeaders(headers);
                    String response_str = (response == null ? "" : new String(response));
                    final JSONObject response_json = new JSONObject(response_str);
                    Debug.e(TAG, "response is " + response_json);
                    if (apiListener != null) {
                        apiListener.onSuccess(response_json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                try {
                    String response_str = (response == null ? "" : new String(response));
                    final JSONObject response_json = new JSONObject(response_str);
                    // The error body goes to onFailed as JSON text. A null or non-JSON body is
                    // only logged and the listener is not told.
                    apiListener.onFailed(response_json.toString());
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        };
        XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext,
                handler0);

        HttpHelper.post(mContext, false, "https://webapi.example/api/user/checkValidateCode", params, handler, true);
    }

    /**
     * 用户手机注册接口
     */
    public void regMobile(String mobile, String password, String identifyCode, boolean newUser, String saltcode) {
        final ProgressShow progress = new ProgressShow(mContext, "请稍候...");
        progress.show();
        RequestParams params = new RequestParams();

        // The password goes through Utils.toMD5 with the salt code, the same as in userLogIn, but
        // here a null result is still sent.
        password = Utils.toMD5(password, saltcode);

        params.put("mobile", mobile);
        params.put("password", password);
        params.put("verify_code", identifyCode);
        // new_user is "1" for a new user and "0" otherwise.
        params.put("new_user", String.valueOf(newUser ? 1 : 0));
        AsyncHttpResponseHandler handler0 = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // This call is outside the try, so the registration cookie is stored before body
                // parsing can fail.
                parseHeaders(headers);
                try {
                    final JSONObject response_json = new JSONObject(response == null ? "" : new String(response));
                    // The dialog is dismissed inside the same Runnable, after the listener has
                    // run.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            apiListener.onSuccess(response_json);
                            ProgressShow.dismissProgress(progress);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                try {
                    final JSONObject response_json = new JSONObject(response == null ? "" : new String(response));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            apiListener.onFailed(response_json.toString());
                            AppUtils.showTextToast(getContext(), "没有网络了，检查一下吧！");
                            ProgressShow.dismissProgress(progress);
                        }
                    });
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    // When the error body is not JSON, the dialog is closed here and the raw text,
                    // or "" for a null body, goes to onFailed.
                    ProgressShow.dismissProgress(progress);
                    if (apiListener != null) {
                        apiListener.onFailed(response == null ? "" : new String(response));
                    }
                }
            }
        };
        XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext,
                handler0);

        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.post(mContext, false, "https://webapi.example/api/user/register_v2_0", params, handler, true);
        } else {
            makeToast(R.string.network_error);
            ProgressShow.dismissProgress(progress);
        }
    }

    /**
     * Sets a new password for mobile using a verification code, with buz_type fixed at "3". Unlike
     * regMobile, the callbacks call the listener directly instead of through runOnUiThread, and no
     * network check comes before the post.
     */
    public void forgotPwd(String mobile, String password, String identifyCode, String saltcode) {
        final ProgressShow progress = new ProgressShow(mContext, "请稍候...");
        progress.show();

        RequestParams params = new RequestParams();

        password = Utils.toMD5(password, saltcode);

        params.put("mobile", mobile);
        params.put("password", password);
        params.put("verify_code", identifyCode);
        params.put("buz_type", String.valueOf(3));
        AsyncHttpResponseHandler handler0 = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    final JSONObject response_json = new JSONObject(response == null ? "" : new String(response));
                    Debug.e("FogotPwd onSuccess", response == null ? "" : new String(response));
                    // The dialog is closed only after the listener returns.
                    apiListener.onSuccess(response_json);
                    ProgressShow.dismissProgress(progress);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                try {
                    final JSONObject response_json = new JSONObject(response == null ? "" : new String(response));
                    apiListener.onFailed(response_json.toString());
                    AppUtils.showTextToast(getContext(), "没有网络了，检查一下吧！");
                    // A failure that parses as JSON shows the no-network toast after the listener
                    // has been told.
                    ProgressShow.dismissProgress(progress);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    ProgressShow.dismissProgress(progress);
                    if (apiListener != null) {
                        apiListener.onFailed(response == null ? "" : new String(response));
                    }
                }
            }
        };
        XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext,
                handler0);

        HttpHelper.post(mContext, false, "https://webapi.example/api/user/setpassword_v2.0", params, handler, true);
    }

    /**
     * Both the old and new passwords go through Utils.toMD5 with the same salt, and a null from
     * either one skips the request without any callback. oldPassword and password are lower-cased
     * with the default locale, which is why the DefaultLocale lint warning is suppressed.
     */
    @SuppressLint("DefaultLocale")
    public void changePwd(String oldPwd, String newPwd, final String newConfirmPwd, String saltcode) {

        RequestParams params = new RequestParams();

        AsyncHttpResponseHandler handler0 = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    final JSONObject response_json = new JSONObject(response == null ? "" : new String(response));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            apiListener.onSuccess(response_json);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                try {
                    final JSONObject response_json = new JSONObject(response == null ? "" : new String(response));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            apiListener.onFailed(response_json.toString());
                            AppUtils.showTextToast(getContext(), "没有网络了，检查一下吧！");
                        }
                    });
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        };
        XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext,
                handler0);
        String oldPass = Utils.toMD5(oldPwd, saltcode);
        String newPass = Utils.toMD5(newPwd, saltcode);
        if (oldPass != null && newPass != null) {
            params.put("oldPassword", oldPass.toLowerCase());
            params.put("password", newPass.toLowerCase());
            params.put("confirmPassword", newPass);
            if (CheckHttpUtil.checkHttpState(mContext)) {
                HttpHelper.post(mContext, false, "https://webapi.example/api/user/updatepassword_v2_0", params, handler, true);
            } else {
                makeToast(R.string.network_error);
            }
        }

    }

    /**
     * 用户反馈
     */
    public void feedback(String fbContext, String sContactData) {
        // Sends the feedback text and contact details along with the stored device UUID as dev_id.
        RequestParams params = new RequestParams();

        AsyncHttpResponseHandler handler0 = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    final JSONObject response_json = new JSONObject(response == null ? "" : new String(response));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            apiListener.onSuccess(response_json);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                // A transport failure only shows a toast through the UI thread; the listener is
                // not called.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.showTextToast(getContext(), "没有网络了，检查一下吧！");
                    }
                });
            }
        };
        XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext,
                handler0);

        params.put("dev_id", PrefAppStore.getDeviceUUID(getContext()));
        params.put("content", fbContext);
        params.put("contact", sContactData);

        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.post(mContext, false, "https://webapi.example/api/account/question_v2", params, handler, true);
        } else {
            makeToast(R.string.network_error);
        }
    }

    /**
     * Forwards to Activity.runOnUiThread when mContext is an Activity, which runs the Runnable at
     * once on the UI thread and posts it from other threads. For any other context, including
     * null, the Runnable is dropped and the callbacks inside it never run.
     */
    protected void runOnUiThread(Runnable runnable) {
        if (mContext instanceof Activity) {
            ((Activity) mContext).runOnUiThread(runnable);
        }
    }

    /**
     * 更新用户信息接口
     */
    public void updateAccount(RequestParams params) {
        // The caller builds the params and this method adds none. Success needs a non-null JSON
        // body, and a JSONException is only logged.
        AsyncHttpResponseHandler handler0 = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    final JSONObject response_json = new JSONObject(new String(response));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            apiListener.onSuccess(response_json);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                // The failure body, or "" when absent, goes to the listener through the UI thread.
                final String response_str = (response == null ? "" : new String(response));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        apiListener.onFailed(response_str.toString());
                    }
                });
            }
        };
        XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext, handler0);

        if (CheckHttpUtil.checkHttpState(mContext)) {
            Debug.e("params", params.toString());
            HttpHelper.post(mContext, false, "https://webapi.example/api/user/updatePerInfo_v2_0", params, handler, true);
        } else {
            makeToast(R.string.network_error);
        }
    }


    /**
     * 用户信息上传接口
     */
    public void uploadUserInfo() {
        RequestParams params = new RequestParams();

        AsyncHttpResponseHandler handler1 = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String response_str = (response == null ? "" : new String(response));
                try {
                    JSONObject response_json = new JSONObject(response_str);
                    // Status is read with getString, which turns a numeric 0 into "0", so both 0
                    // and "0" count as success. Both callbacks pass null.
                    String status = response_json.getString("status");
                    if ("0".equals(status)) {
                        apiListener.onSuccess(null);
                    } else {
                        apiListener.onFailed(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                apiListener.onFailed(null);
            }
        };

        String latitude = "";
        String longitude = "";
        EDUApplication app = EDUApplication.getInstance();


        // The coordinates come from the application's stored location. For example, a latitude of
        // 31.23 is sent as "31.23" by string concatenation.
        AMapLocation local = EDUApplication.getInstance().getLocation();
        if (app != null && local != null) {
            latitude = local.getLatitude() + "";
            longitude = local.getLongitude() + "";
        }

        // Concatenating a double never gives an empty string, so these fallbacks apply only when
        // no location was available, and both values are then sent as "0".
        if (TextUtils.isEmpty(latitude)) {
            latitude = "0";
        }

        if (TextUtils.isEmpty(longitude)) {
            longitude = "0";
        }

        XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext, handler1);

        params.put("latitude", latitude);
        params.put("longitude", longitude);
        // No network check comes before this post.
        HttpHelper.post(mContext, false, "https://webapi.example/api/user/coordinatesUpdate", params, handler, true);
    }

    /**
     * 日志统计
     */
    public void uploadLog(boolean isStart) {
        // Both callbacks are empty, and nothing is sent when offline. is_launch is "0" when
        // isStart is true and "1" otherwise, so uploadLog(true) sends is_launch=0.
        RequestParams params = new RequestParams();
        AsyncHttpResponseHandler handler0 = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {

            }
        };
        XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext, handler0);
        params.put("is_launch", isStart ? "0" : "1");
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.post(mContext, false, "https://webapi.example/api/boot/log", params, handler, true);
        }
    }

    /**
     * 获取消息推送的url
     */
    public void getPushServerUrl() {
        final RequestParams params = new RequestParams();
        AsyncHttpResponseHandler ahrh = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String response_str = response == null ? "" : new String(response);
                try {
                    String bodyStr = new String(response);
                    JSONObject bodyJson = new JSONObject(bodyStr);
                    int status = bodyJson.getInt("status");
                    // Status 0 passes the whole body string, not a parsed object, and leaves
                    // reading it to the listener. Other statuses pass the same string to onFailed.
                    if (status == 0) {
                        if (apiListener != null) {
                            apiListener.onSuccess(response_str.toString());
                        }
                    } else {
                        if (apiListener != null) {
                            apiListener.onFailed(response_str.toString());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                // Failures log and pass the raw body, or "" when absent.
                Debug.e(TAG, "获取url失败");
                String response_str = response == null ? "" : new String(response);
                if (apiListener != null) {
                    apiListener.onFailed(response_str.toString());
                }
            }
        };

        XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext, ahrh);

        HttpHelper.post(mContext, false, "https://webapi.example/api/push/server", params, handler, true);
    }

    /**
     * 获取举报类型
     */
    public void getReportType(final String topicType) {
        // topicType is sent as topictype. Status 0 with a mapped ReportListModel goes to
        // onSuccess, and anything else goes to onFailed with msg or the exception text. No network
        // check or wrapper handler is used.
        AsyncHttpResponseHandler ahrh = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONObject response_json = new JSONObject(new String(response));
                    int status = response_json.getInt("status");
                    ReportListModel reportListModel = getClassObjFromJson(response_json.toString(), ReportListModel.class);
                    if (status == 0 && null != reportListModel) {
                        apiListener.onSuccess(reportListModel);
                    } else {
                        apiListener.onFailed(response_json.getString("msg"));
                    }
                } catch (JSONException e) {
                    Debug.d(TAG, "" + e);
                    apiListener.onFailed(e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                if (apiListener != null) {
                    apiListener.onFailed(e.toString());
                }
            }
        };


        RequestParams params = new RequestParams();

        params.put("topictype", topicType);

        HttpHelper.post(mContext, false, "https://webapi.example/api/report/list", params, ahrh, true);
    }

    /**
     * Sends configType and configValue as sys_config_type and sys_config_value. Unlike the other
     * calls it builds its own AsyncHttpClient with fixNoHttpResponseException false and ports 80
     * and 443, and passes the params through HttpHelper.addKey with the URL instead of using
     * HttpHelper.post.
     */
    public void getPullAnsterNotification(String configType, String configValue) {
        AsyncHttpResponseHandler ahrh = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONObject response_json = new JSONObject(new String(response));
                    // The status is read only to require that it exists as an int; its value is
                    // ignored. Any body that parses and has one ends with onSuccess(null).
                    response_json.getInt("status");
                    apiListener.onSuccess(null);
                } catch (JSONException e) {
                    Debug.d(TAG, "" + e);
                    apiListener.onFailed(e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                if (apiListener != null) {
                    apiListener.onFailed(e.toString());
                }
            }
        };


        RequestParams params = new RequestParams();

        params.put("sys_config_type", configType);
        params.put("sys_config_value", configValue);


        XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext, ahrh);
        AsyncHttpClient httpClient = new AsyncHttpClient(false, 80, 443);
        httpClient.post(mContext, "https://webapi.example/api/user/userSysConfig", HttpHelper.addKey(params, true, "https://webapi.example/api/user/userSysConfig"), handler);

    }

    /**
     * 举报
     */
    public void reportTopic(String topicId, int reportType, final String topictype) {

        // Any JSON body, whatever its status, is passed as a ReportListModel, which is null when
        // Gson cannot map it.
        RequestParams params = new RequestParams();

        AsyncHttpResponseHandler handler0 = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONObject response_json = new JSONObject(new String(response));

                    ReportListModel reportListModel = getClassObjFromJson(response_json.toString(), ReportListModel.class);
                    apiListener.onSuccess(reportListModel);
                } catch (JSONException e) {
                    Debug.d(TAG, "" + e);
                    apiListener.onFailed(e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                if (apiListener != null) {
                    apiListener.onFailed(e.toString());
                }
            }
        };
        XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext,
                handler0);

        params.put("topictype", topictype);
        params.put("topicid", topicId);
        // reportType is sent as reporttype and topicId as topicid; the topic type goes along as
        // topictype.
        params.put("reporttype", reportType);

        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.post(mContext, false, "https://webapi.example/api/topic/report", params, handler, true);
        } else {
            makeToast(R.string.network_error);
        }
    }

    /**
     * 图片上传接口
     */
    public void uploadImage(Bitmap photo_bmp) {
        // The bitmap is first compressed into an in-memory JPEG stream. Failures are ignored
        // because onFailure is empty.
        InputStream isBm = Bitmap2InputStream(photo_bmp);

        RequestParams params = new RequestParams();

        AsyncHttpResponseHandler ahrh = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String response_str = (response == null ? "" : new String(response));
                if (response_str != null && apiListener != null) {
                    apiListener.onSuccess(response_str);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {

            }
        };

        try {
            // RequestParams.put with an InputStream makes the request multipart, with the image in
            // the userfile field.
            params.put("userfile", isBm);
            params.put("token", PrefAppStore.getToken(mContext));
            params.put("buz", 1);

            // Both the stored token, sent as a parameter, and the stored cookie, set as a header,
            // go with the upload.
            String cookie = PrefAppStore.getCookie(mContext);
            HttpHelper.addHeader(false, cookie);

            if (CheckHttpUtil.checkHttpState(mContext)) {
                HttpHelper.post(mContext, false, "https://webapi.example/api/file/uploadupy_v2", params, ahrh, true);
            } else {
                if (mContext != null) {
                    AppUtils.showTextToast(mContext, "没有网络了，检查一下吧！");
                }
            }
        } catch (Exception e) {
            Debug.d(TAG, "" + e);
        }
    }

    /**
     * Compresses at quality 100, so the whole encoded image sits in memory twice: once in the
     * output stream's buffer and once in the copy that toByteArray returns.
     */
    private InputStream Bitmap2InputStream(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return new ByteArrayInputStream(baos.toByteArray());
    }

    /**
     * Holds the status and msg fields that the handlers here read from responses, with their JSON
     * names bound through SerializedName for Gson.
     */
    public class AuthResult {
        @SerializedName("status")
        public int status;
        @SerializedName("msg")
        public String msg;
    }
}
