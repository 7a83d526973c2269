/*
 * Wraps the question-and-answer endpoints for grade and subject lists, accepting an answer,
 * creating a post, and creating a post with a local image. Each method builds RequestParams and an
 * AsyncHttpResponseHandler whose callbacks parse the body and report to the inherited apiListener,
 * then posts through HttpHelper. sendPostWithLocalPic chains two requests: it uploads the file
 * first, and only a successful upload leads to sendPost with the returned url as image_url. The
 * context field holds the constructor's Context and is used for the toasts in acceptAnswer and
 * sendPost.
 */
package com.norletia.picqas.api;

import android.content.Context;

import com.norletia.net.CheckHttpUtil;
import com.norletia.net.HttpHelper;
import com.norletia.picqas.HomeActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.model.BindModel;
import com.norletia.picqas.model.GradeWhole;
import com.norletia.picqas.model.SubjectWhole;
import com.norletia.picqas.util.Debug;
import com.norletia.util.AppUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.XXBHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GetGradeSubjectApi extends BaseApi {

    private final String TAG = GetGradeSubjectApi.class.getName();

    private Context context;

    public GetGradeSubjectApi(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * 获得年级列表
     */
    public void getGradeList(final int type) {
        // No parameters are sent; type only selects the endpoint and is copied onto the result.
        RequestParams params = new RequestParams();

        AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String response = responseBody == null ? "" : new String(responseBody);

                if (apiListener != null) {
                    Gson gson = new Gson();
                    try {
                        GradeWhole wholes = gson.fromJson(response, GradeWhole.class);
                        // A GradeWhole with a null result gives no callback at all. Gson returns
                        // null for an empty body, so an empty answer also ends with neither
                        // onSuccess nor onFailed.
                        if (wholes != null && wholes.result != null) {
                            // Stamping the type lets one listener that asks for both lists tell
                            // the grade tag list (1) from the user's grade list (0).
                            wholes.type = type;
                            apiListener.onSuccess(wholes);
                        }
                    } catch (JsonSyntaxException e) {
                        apiListener.onFailed(e.toString());
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                apiListener.onFailed(null);
            }
        };



        // Only types 1 and 0 map to an endpoint; any other value sends no request, and the
        // listener never hears back.
        if (type == 1) {
            HttpHelper.post(mContext, false, "https://webapi.example/api/tag/gradelist", params,
                    httpHandler, true);
        } else if (type == 0) {
            HttpHelper.post(mContext, false, "https://webapi.example/api/user/getUserGradeList", params, httpHandler, true);
        }
    }

    /**
     * 获得科目列表
     */
    public void getSubjectList() {
        RequestParams params = new RequestParams();

        AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = responseBody == null ? "" : new String(responseBody);
                if (apiListener != null) {
                    Gson gson = new Gson();
                    try {
                        SubjectWhole wholes = gson.fromJson(response, SubjectWhole.class);
                        // As with grades, a null result or an empty body reaches neither onSuccess
                        // nor onFailed.
                        if (wholes != null && wholes.result != null) {
                            apiListener.onSuccess(wholes);
                        }
                    } catch (JsonSyntaxException e) {
                        apiListener.onFailed(e.toString());
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        };

        HttpHelper.post(mContext, false, "https://webapi.example/api/dic/getSubjects", params,
                httpHandler, true);
    }

    /**
     * 采纳
     */
    public void acceptAnswer(String userId, String itemId) {
        RequestParams params = new RequestParams();
        params.put("user_id", userId);
        params.put("topic_id", itemId);

        AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = responseBody == null ? "" : new String(responseBody);
                if (apiListener != null) {
                    Gson gson = new Gson();
                    try {

						JSONObject jObj;
						try {
							// The status is read as a string and compared with "0". Any other
							// status toasts the server msg and leaves the listener uncalled. A
							// non-JSON body, or one missing status or msg, throws JSONException,
							// which is only printed, so again no callback.
							jObj = new JSONObject(response);
							String status = jObj.getString("status");
							String msg = jObj.getString("msg");
							if(status.equals("0")){
								// The listener is told first, then the success toast is shown;
								// onSuccess carries null because nothing from the body is passed
								// on.
								apiListener.onSuccess(null);
								AppUtils.showTextToast(context, "采纳成功");
							}else{
								AppUtils.showTextToast(context, msg);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

                    } catch (JsonSyntaxException e) {
                        apiListener.onFailed(e.toString());
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A transport failure both notifies the listener with onFailed(null) and shows a
                // network-error toast.
                apiListener.onFailed(null);
                Debug.e(TAG, "failed......");
                AppUtils.showTextToast(context, "网络异常");
            }
        };

        HttpHelper.post(mContext, false, "https://webapi.example/api/studytopic/accept", params,
                httpHandler, true);
    }

    /**
     * 发帖
     */
    public void sendPost(String content, String image_url, String image_id, String grade_id, String subject_id) {
        RequestParams params = new RequestParams();
        params.put("content", content);
        params.put("image_url", image_url);
        // The server keys differ from the argument names: grade_id is sent as "grade" and
        // subject_id as "subject".
        params.put("grade", grade_id);
        params.put("subject", subject_id);
        params.put("image_id", image_id);


        AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String response = responseBody == null ? "" : new String(responseBody);

                if (apiListener != null) {
                    try {

						JSONObject jObj;
						try {
							jObj = new JSONObject(response);
							String status = jObj.getString("status");
							String msg = jObj.getString("msg");
							// This follows the acceptAnswer flow, except that success shows no
							// toast; a non-zero status toasts msg, and a JSON error is only
							// printed.
							if(status.equals("0")){
								apiListener.onSuccess(null);
							}else{
								AppUtils.showTextToast(context, msg);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

                    } catch (JsonSyntaxException e) {
                        apiListener.onFailed(e.toString());
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                apiListener.onFailed(null);
                AppUtils.showTextToast(context, "网络异常");
            }
        };

        //提交内容
        HttpHelper.post(mContext, false, "https://webapi.example/api/studytopic/create", params,
                httpHandler, true);

    }

    /**
     * Uploads the image at localPicPath, then creates the post with the uploaded url; the listener
     * hears only from the second step, through sendPost.
     */
    public void sendPostWithLocalPic(final String msgToSend, String localPicPath, final String image_id, final String grade_id, final String subject_id) {
        try {

            RequestParams params = new RequestParams();
            File file2Upload = new File(localPicPath);
            // RequestParams.put with a File throws FileNotFoundException when the path does not
            // exist, which the outer catch turns into a toast before any request is made.
            params.put("userfile", file2Upload);
            final int BIND_ICON_TYPE = 2;
            params.put("buz", BIND_ICON_TYPE);

            AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String response = responseBody == null ? "" : new String(responseBody);
                    // A body that isn't JSON, such as an error page, fails like an empty one.
                    BindModel eduBindModel = parseModel(response, BindModel.class);

                    // The post is sent only when the upload returns status 0 and a non-null
                    // result.url. Otherwise the server message (or, for an empty or non-JSON
                    // answer, the network error) is toasted and nothing is posted.
                    if (eduBindModel == null || eduBindModel.status != 0 || eduBindModel.result == null || eduBindModel.result.url == null) {
                        AppUtils.showTextToast(HomeActivity.getInstance(), eduBindModel == null ? getContext().getString(R.string.network_error) : eduBindModel.msg);
                        return;
                    }

                    // The uploaded url replaces the image_url argument of sendPost, while image_id
                    // is still the caller's value.
                    String icon_id = eduBindModel.result.url; //上传成功的地址

                    //上传成功 ，发送提问
                    GetGradeSubjectApi.this.sendPost(msgToSend, icon_id, image_id, grade_id, subject_id);

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // An upload transport failure only toasts; apiListener is not notified.
                    AppUtils.showTextToast(getContext(), getContext().getString(R.string.network_error));
                }
            };

            XXBHttpResponseHandler httpResponseHandler = new XXBHttpResponseHandler(getContext(), httpHandler);

            // When CheckHttpUtil reports no connection, nothing is sent and there is neither a
            // toast nor a callback.
            if (CheckHttpUtil.checkHttpState(getContext())) {
                HttpHelper.post(mContext, false, "https://webapi.example/api/file/uploadupy_v2", params, httpResponseHandler, true);
            }
        } catch (FileNotFoundException e) {
            AppUtils.showTextToast(getContext(), "无法找到本地文件");
        }
    }


}
