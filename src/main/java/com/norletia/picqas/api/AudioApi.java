/*
 * Sends the app's audio, exercise and payment requests and reports each outcome to the inherited
 * apiListener. Each public method builds RequestParams from its arguments and wraps an inner
 * response handler in XXBHttpResponseHandler. Web-API calls go through HttpHelper.post. Payment
 * calls post through a fresh AsyncHttpClient, with the params passed through HttpHelper.addKey for
 * the same URL. Replies are read either as a raw JSONObject with status and msg, or with Gson into
 * a model class. What reaches onSuccess or onFailed differs per method: a String, the whole model,
 * an Integer status code or null. Each method checks CheckHttpUtil.checkHttpState before sending.
 * apiListener is read inside the callbacks, so the listener set when the response arrives is the
 * one called.
 */
package com.norletia.picqas.api;

import android.content.Context;

import com.norletia.net.CheckHttpUtil;
import com.norletia.net.HttpHelper;
import com.norletia.picqas.R;
import com.norletia.picqas.model.AudioExerciseModel;
import com.norletia.picqas.model.AudioRequestModel;
import com.norletia.picqas.model.AudioSpecialModel;
import com.norletia.picqas.model.BuyModel;
import com.norletia.picqas.model.IsBuyModel;
import com.norletia.picqas.model.QuestionMoreMediasResult;
import com.norletia.picqas.util.Debug;
import com.norletia.picqas.widget.ProgressShow;
import com.norletia.util.AppUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.XXBHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONObject;

public class AudioApi extends BaseApi {


    public AudioApi(Context context) {
        super(context);
    }


    /**
     * 语音点评
     *
     * @param aduioId
     */
    public void commentAudio(String aduioId, int star, String comment) {
        // The star rating is sent under the key type, next to audio_id and comment.
        RequestParams params = new RequestParams();
        params.put("audio_id", aduioId);
        params.put("type", star);
        params.put("comment", comment);
        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // Status 0 sends a fixed thank-you string rather than the server msg, and status
                // -1 forwards msg. Any other status calls neither onSuccess nor onFailed.
                if (apiListener != null) {
                    try {
                        // A null body makes new String throw, and bad JSON or a missing status or
                        // msg key throws JSONException. Both land in the generic catch and are
                        // reported as a parse error.
                        JSONObject result = new JSONObject(new String(bytes));
                        int status = result.getInt("status");
                        String msg = result.getString("msg");
                        if (status == 0) {
                            apiListener.onSuccess("谢谢您的评价！");
                        } else if (status == -1) {
                            apiListener.onFailed(msg);
                        }
                    } catch (JsonSyntaxException e) {
                        apiListener.onFailed("网络解析出错");
                    } catch (Exception e) {
                        apiListener.onFailed("网络解析出错");
                    }

                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (apiListener != null) {
                    apiListener.onFailed("网络连接错误");
                }
            }
        };

        // The response reaches the inner handler above only through this XXBHttpResponseHandler
        // wrapper.
        XXBHttpResponseHandler responseHandler1 = new XXBHttpResponseHandler(mContext, responseHandler);

        // When checkHttpState fails, nothing is posted. The user gets the network_error toast and
        // the listener gets a failure string at once, on the calling thread.
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.post(mContext, false, "http://webapi.app.example/api/audio/comment", params, responseHandler1, true);
        } else {
            makeToast(R.string.network_error);
            if (apiListener != null) {
                apiListener.onFailed("网络连接错误");
            }
        }

    }


    /**
     * 作业点评
     *
     * @param exercisesId 作业id
     * @param teacherId   老师id
     * @param star        星级
     * @param comment     评论内容
     */
    public void commentExercises(String exercisesId, String teacherId, int star, String comment) {
        // The Exer_Evaluate analytics event is logged before the network check, so it is counted
        // even when no request goes out.
        MobclickAgent.onEvent(mContext,"Exer_Evaluate");
        // Request and reply handling match commentAudio, with exercises_id and teacher_id sent in
        // place of audio_id.
        RequestParams params = new RequestParams();
        params.put("exercises_id", exercisesId);
        params.put("teacher_id", teacherId);
        params.put("type", star);
        params.put("comment", comment);
        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                if (apiListener != null) {
                    try {
                        JSONObject result = new JSONObject(new String(bytes));
                        int status = result.getInt("status");
                        String msg = result.getString("msg");
                        if (status == 0) {
                            apiListener.onSuccess("谢谢您的评价！");
                        } else if (status == -1) {
                            apiListener.onFailed(msg);
                        }
                    } catch (JsonSyntaxException e) {
                        apiListener.onFailed("网络解析出错");
                    } catch (Exception e) {
                        apiListener.onFailed("网络解析出错");
                    }

                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (apiListener != null) {
                    apiListener.onFailed("网络连接错误");
                }
            }
        };

        XXBHttpResponseHandler responseHandler1 = new XXBHttpResponseHandler(mContext, responseHandler);

        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.post(mContext, false, "http://webapi.app.example/api/exercises/comment", params, responseHandler1, true);
        } else {
            makeToast(R.string.network_error);
            if (apiListener != null) {
                apiListener.onFailed("网络连接错误");
            }
        }
    }

    /**
     * 购买答案
     *
     * @param audioId
     */
    public void buyAudio(String audioId) {
        // Payment endpoints use camelCase keys such as audioId, while the web API uses snake_case
        // keys.
        RequestParams requestParams = new RequestParams();
        requestParams.put("audioId", audioId);
        AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // A null body leaves json empty, and Gson returns null for empty input. Neither
                // branch below matches a null model, so that case produces no callback.
                String json = "";
                if (bytes != null) {
                    json = new String(bytes);
                }

                if (apiListener != null) {
                    Gson gson = new Gson();
                    try {
                        BuyModel buy = gson.fromJson(json, BuyModel.class);
                        if (buy != null && buy.status == 0) {
                            apiListener.onSuccess(buy.msg);
                        } else if (buy != null) {
                            // On a non-zero status the whole BuyModel is passed rather than a
                            // message, so the listener has to check the argument's type.
                            apiListener.onFailed(buy);
                        }
                    } catch (JsonSyntaxException e) {
                        // Parse failures pass the exception's toString, not the fixed texts used
                        // by the comment calls.
                        apiListener.onFailed(e.toString());

                    } catch (Exception e) {
                        e.printStackTrace();
                        apiListener.onFailed(e.toString());
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (apiListener != null) {
                    // A null throwable becomes an empty string.
                    apiListener.onFailed(throwable == null ? "" : throwable.toString());
                }
            }
        };
        if (CheckHttpUtil.checkHttpState(mContext)) {
            XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext, asyncHttpResponseHandler);
            // A new client is created for each call. It posts directly, not through
            // HttpHelper.post, and is given a null context.
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            client.post(null, "https://pay.app.example/payment/api/buyAudio", HttpHelper.addKey(requestParams, true, "https://pay.app.example/payment/api/buyAudio"), handler);
        } else {
            makeToast(R.string.network_error);
            if (apiListener != null) {
                apiListener.onFailed("网络连接错误");
            }
        }
    }


    /**
     * 请求老师的feud声音
     *
     * @param questionRealId
     */
    public void requestTeacherPay(String questionRealId,String imageId,String teacherId) {
        final RequestParams requestParams = new RequestParams();

        // The progress indicator is dismissed on every exit path: success, failure and the offline
        // branch. Any new path added here needs its own dismiss.
        final ProgressShow progress = new ProgressShow(mContext);
        progress.show();

        // The server keys are teacherId, questRealId and imageId.
        requestParams.put("teacherId", teacherId);
        requestParams.put("questRealId", questionRealId);
        requestParams.put("imageId",imageId);

        AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                progress.dismiss();
                String json = "";
                if (bytes != null) {
                    json = new String(bytes);
                }

                if (apiListener != null) {
                    Gson gson = new Gson();
                    try {
                        BuyModel buy = gson.fromJson(json, BuyModel.class);
                        if (buy != null && buy.status == 0) {
                            apiListener.onSuccess(buy.msg);
                        } else if (buy != null) {
                            // As in buyAudio, a non-zero status passes the whole BuyModel to
                            // onFailed.
                            apiListener.onFailed(buy);
                        }
                    } catch (JsonSyntaxException e) {
                        apiListener.onFailed(e.toString());

                    } catch (Exception e) {
                        e.printStackTrace();
                        apiListener.onFailed(e.toString());
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                progress.dismiss();
                if (apiListener != null) {
                    apiListener.onFailed(throwable == null ? "" : throwable.toString());
                }

            }
        };

        if (CheckHttpUtil.checkHttpState(mContext)) {
            XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext, asyncHttpResponseHandler);
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            // Unlike buyAudio and isBuy, this post passes mContext as the request context.
            client.post(mContext, "https://pay.app.example/payment/api/studentFeudQuestToTeacherPay", HttpHelper.addKey(requestParams, true, "https://pay.app.example/payment/api/studentFeudQuestToTeacherPay"), handler);
        } else {
            // The indicator was shown before the network check, so the offline branch must dismiss
            // it too.
            progress.dismiss();
            makeToast(R.string.network_error);
            if (apiListener != null) {
                apiListener.onFailed("网络连接错误");
            }
        }
    }


    /**
     * 报错
     *
     * @param imageId
     * @param quesionId
     */
    public void reportError(String imageId, String quesionId) {
        // The image and question ids are sent as image_id and question_id.
        RequestParams params = new RequestParams();
        params.put("image_id", imageId);
        params.put("question_id", quesionId);
        AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {

                if (apiListener != null) {
                    try {
                        JSONObject result = new JSONObject(new String(bytes));
                        int status = result.getInt("status");
                        String msg = result.getString("msg");
                        // Status 0 and status -1 both go to onSuccess with the server msg, so the
                        // listener shows the server's text either way. Other statuses produce no
                        // callback.
                        if (status == 0) {
                            apiListener.onSuccess(msg);
                        } else if (status == -1) {
                            apiListener.onSuccess(msg);
                        }
                    } catch (JsonSyntaxException e) {
                        apiListener.onFailed("网络解析出错");
                    } catch (Exception e) {
                        e.printStackTrace();
                        apiListener.onFailed("网络解析出错");
                    }

                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (apiListener != null) {
                    apiListener.onFailed("网络连接错误");
                }
            }
        };

        XXBHttpResponseHandler responseHandler = new XXBHttpResponseHandler(mContext, asyncHttpResponseHandler);

        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.post(mContext, false, "http://webapi.app.example/api/question/report", params, responseHandler, true);
        } else {
            makeToast(R.string.network_error);
            if (apiListener != null) {
                // The offline failure text here is "network error", not the message used by the
                // comment calls.
                apiListener.onFailed("network error");
            }
        }

    }

    /**
     * 查询是否已购买该声音
     *
     * @param audioid
     */
    public void isBuy(String audioid) {
        RequestParams requestParams = new RequestParams();
        // The key is the all-lower-case audioid.
        requestParams.put("audioid", audioid);
        AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                if (apiListener != null) {
                    Gson gson = new Gson();
                    try {
                        // A null body, an empty body (which makes the model null) or a missing
                        // result all throw NullPointerException. The generic catch below only
                        // prints it.
                        IsBuyModel model = gson.fromJson(new String(bytes), IsBuyModel.class);
                        // Success needs status 0 and result.buy true. A valid reply saying the
                        // audio is not bought arrives through onFailed, carrying the full
                        // IsBuyModel.
                        if (model.status == 0 && model.result.buy) {
                            apiListener.onSuccess(model);
                        } else {
                            apiListener.onFailed(model);
                        }
                    } catch (JsonSyntaxException e) {
                        apiListener.onFailed(e.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (apiListener != null) {
                    apiListener.onFailed(throwable == null ? "" : throwable.toString());
                }

            }
        };
        // Unlike buyAudio, the wrapper is built before the network check.
        XXBHttpResponseHandler responseHandler = new XXBHttpResponseHandler(mContext, asyncHttpResponseHandler);
        if (CheckHttpUtil.checkHttpState(mContext)) {
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            client.post(null, "https://pay.app.example/payment/api/isBuyAudio", HttpHelper.addKey(requestParams, true, "https://pay.app.example/payment/api/isBuyAudio"), responseHandler);
        } else {
            makeToast(R.string.network_error);
            if (apiListener != null) {
                apiListener.onFailed("network error");
            }
        }

    }

    /**
     * Asks for the answer audio of a question and image. Status 0 passes the whole
     * AudioRequestModel to onSuccess; any other status passes it to onFailed.
     */
    public void requestAudio(String questionId, final String imageId) {
        RequestParams params = new RequestParams();
        params.put("question_id", questionId);
        params.put("image_id", imageId);

        AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {

                if (apiListener != null) {
                    try {
                        String json = new String(bytes);
                        Gson gson = new Gson();
                        AudioRequestModel requestModel = gson.fromJson(json, AudioRequestModel.class);
                        // A null body or null model throws here. Except for JsonSyntaxException,
                        // such errors are only printed.
                        if (requestModel.status == 0) {
                            apiListener.onSuccess(requestModel);
                        } else {
                            apiListener.onFailed(requestModel);
                        }
                    } catch (JsonSyntaxException e) {

                        apiListener.onFailed(e.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                if (apiListener != null) {
                    // HTTP 401 and 403 are passed as an Integer status code, so the listener can
                    // tell an authorization refusal from other failures, which arrive as text.
                    if (i == 401 || i == 403) {
                        apiListener.onFailed(i);
                    } else {
                        apiListener.onFailed(throwable == null ? "" : throwable.toString());
                    }
                }
            }
        };

        XXBHttpResponseHandler responseHandler = new XXBHttpResponseHandler(mContext,
                asyncHttpResponseHandler);
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.post(mContext, false, "http://webapi.app.example/api/audio/quest", params, responseHandler, true);
        } else {
            makeToast(R.string.network_error);
            if (apiListener != null) {
                apiListener.onFailed("network error");
            }
        }

    }


    /**
     * 获取作业
     *
     * @param audioIds
     */
    public void getAudioExerciseSets(String audioIds) {

        // Several ids travel as one audio_ids string, and the server splits them.
        RequestParams params = new RequestParams();
        params.put("audio_ids", audioIds);

        AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                APIListener listener = apiListener;
                try {
                    if (listener != null) {
                        String json = "";
                        if (bytes != null) {
                            json = new String(bytes);
                        }
                        Gson gson = new Gson();
                        AudioExerciseModel exerciseModel = gson.fromJson(json, AudioExerciseModel.class);
                        // An empty or null body gives a null model, which matches neither branch
                        // and produces no callback. A non-zero status passes only msg.
                        if (exerciseModel != null && exerciseModel.status == 0) {
                            apiListener.onSuccess(exerciseModel);
                        } else if (exerciseModel != null) {
                            apiListener.onFailed(exerciseModel.msg);
                        }
                    }
                } catch (JsonSyntaxException e) {
                    apiListener.onFailed(e.toString());
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (apiListener != null) {
                    apiListener.onFailed(throwable == null ? "" : throwable.toString());
                }
            }
        };
        XXBHttpResponseHandler responseHandler = new XXBHttpResponseHandler(mContext, asyncHttpResponseHandler);
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.post(mContext, false, "http://webapi.app.example/api/exercises/exerciseInfosOfaudios", params, responseHandler, true);
        } else {
            // The offline branch here shows no toast and only notifies the listener.
            if (apiListener != null) {
                apiListener.onFailed("network error");
            }
        }

    }


    /**
     * 获取专辑列表
     *
     * @param mediaIds
     */
    public void getAudioSpecialList(String mediaIds) {
        RequestParams params = new RequestParams();
        // The ids are sent as one media_ids string.
        params.put("media_ids", mediaIds);


        AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                APIListener listener = apiListener;
                try {
                    if (listener != null) {
                        String json = "";
                        if (bytes != null) {
                            json = new String(bytes);
                        }
                        Gson gson = new Gson();
                        // Parsed into AudioSpecialModel and handled as in getAudioExerciseSets.
                        // Unexpected exceptions are also logged through Debug.e.
                        AudioSpecialModel exerciseModel = gson.fromJson(json, AudioSpecialModel.class);
                        if (exerciseModel != null && exerciseModel.status == 0) {
                            apiListener.onSuccess(exerciseModel);
                        } else if (exerciseModel != null) {
                            apiListener.onFailed(exerciseModel.msg);
                        }
                    }
                } catch (JsonSyntaxException e) {
                    apiListener.onFailed(e.toString());
                } catch (Exception e) {

                    e.printStackTrace();
                    Debug.e("ex", e.toString());
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (apiListener != null) {
                    apiListener.onFailed(throwable == null ? "" : throwable.toString());
                }
            }
        };
        XXBHttpResponseHandler responseHandler = new XXBHttpResponseHandler(mContext, asyncHttpResponseHandler);
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.post(mContext, false, "http://webapi.app.example/api/question/specialList", params, responseHandler, true);
        } else {
            makeToast(R.string.network_error);
            if (apiListener != null) {
                apiListener.onFailed("network error");
            }
        }
    }


    /**
     * 获取更多的答案的声音或者视频
     *
     * @param questionId
     * @param mediaIds
     * @param pageNo
     * @param pageCount
     */
    public void getMoreMedias(String questionId, String mediaIds, int pageNo, int pageCount) {
        // mediaIds travel under audio_ids. pageNo and pageCount become page_no and page_size.
        RequestParams params = new RequestParams();
        params.put("question_id", questionId);
        params.put("audio_ids", mediaIds);
        params.put("page_no", pageNo);
        params.put("page_size", pageCount);

        AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                APIListener listener = apiListener;
                try {
                    if (listener != null) {
                        String json = "";
                        if (bytes != null) {
                            json = new String(bytes);
                        }

                        Gson gson = new Gson();
                        QuestionMoreMediasResult result = gson.fromJson(json, QuestionMoreMediasResult.class);
                        // There are three outcomes. Status 0 passes the result; a non-zero status
                        // toasts the server msg and passes msg; a null result from an empty body
                        // passes null.
                        if (result != null && result.status == 0) {
                            apiListener.onSuccess(result);
                        } else if (result != null) {
                            AppUtils.showTextToast(mContext, result.msg);
                            apiListener.onFailed(result.msg);
                        } else {
                            apiListener.onFailed(null);
                        }
                    }
                } catch (JsonSyntaxException e) {
                    apiListener.onFailed(e.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    // Unexpected exceptions report null, the same as the empty-body case.
                    apiListener.onFailed(null);
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (apiListener != null) {
                    apiListener.onFailed(throwable == null ? "" : throwable.toString());
                }
            }
        };

        XXBHttpResponseHandler responseHandler = new XXBHttpResponseHandler(mContext, asyncHttpResponseHandler);
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.post(mContext, false, "http://webapi.app.example/api/question/moreMedias", params, responseHandler, true);
        } else {
            if (apiListener != null) {
                // Offline, the listener gets the localized network_error text and no toast is
                // shown.
                apiListener.onFailed(mContext.getResources().getString(R.string.network_error));
            }
        }

    }
}
