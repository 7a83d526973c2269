/*
 * Wraps server endpoints for courseware comments, learning-talk messages, teacher details and
 * exercise sets, and delivers every outcome through the inherited apiListener rather than return
 * values. Each public method reads the saved cookie from PrefAppStore, fills RequestParams, and
 * defines an anonymous AsyncHttpResponseHandler. It wraps that handler in XXBHttpResponseHandler
 * and posts only when CheckHttpUtil reports a connection. Replies are decoded with Gson or
 * JSONObject and must pass a per-endpoint success check before onSuccess receives the model; other
 * outcomes go to onFailed, mostly with null or the parse exception text. buyExercises differs: it
 * logs an analytics event, sends no cookie and posts through its own AsyncHttpClient.
 */
package com.norletia.picqas.api;

import android.content.Context;

import com.norletia.net.CheckHttpUtil;
import com.norletia.net.HttpHelper;
import com.norletia.picqas.R;
import com.norletia.picqas.model.BuyModel;
import com.norletia.picqas.model.EvaluateList;
import com.norletia.picqas.model.ExerciseListResultModel;
import com.norletia.picqas.model.ExercisesListModel;
import com.norletia.picqas.model.InteractionStudyDetailWhole;
import com.norletia.picqas.model.InteractionStudyListWhole;
import com.norletia.picqas.model.InteractionStudyMessageUpdate;
import com.norletia.picqas.model.TeacherDetailWhole;
import com.norletia.picqas.prefs.PrefAppStore;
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
import org.json.JSONException;
import org.json.JSONObject;

public class FamousTeacherCoursewareAPI extends BaseApi {

    /**
     * Context held by this class for the connectivity check, the handler wrappers, toasts and the
     * progress dialog; it is the same object handed to super.
     */
    private Context mContext;

    public FamousTeacherCoursewareAPI(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Requests courseware comments; acur is sent under the time key and count under count, and a
     * parsed EvaluateList reaches onSuccess.
     */
    public void getCoursewareEvaluateList(String coursewareId, String acur, String count) {
        final RequestParams params = new RequestParams();
        // The cookie is read once, when the call is made, and used for the request header below.
        String cookie = PrefAppStore.getCookie(getContext());

        params.put("course_ware_id", coursewareId);
        params.put("count", count);
        params.put("time", acur);

        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Starts empty so a null body becomes an empty string; Gson returns null for an
                // empty string, and that null takes the onFailed(null) branch instead of throwing.
                String responseString = "";
                // Decoded with the platform default charset.
                if (responseBody != null) {
                    responseString = new String(responseBody);
                }
                // Parsing runs only when a listener is set, since the result has nowhere else to
                // go.
                if (apiListener != null) {
                    try {
                        Gson gson = new Gson();
                        EvaluateList wholelist = gson.fromJson(responseString, EvaluateList.class);
                        // A body that parses but has no result field is reported as
                        // onFailed(null), the same value onFailure sends for transport errors.
                        if (wholelist != null && wholelist.result != null) {
                            apiListener.onSuccess(wholelist);
                        } else {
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
        // The wrapper is built before the connectivity check, so it exists even on the offline
        // path, where it is not used for a request.
        XXBHttpResponseHandler xxbHandler = new XXBHttpResponseHandler(mContext, responseHandler);
        if (CheckHttpUtil.checkHttpState(mContext)) {
            // The cookie goes to HttpHelper.addHeader before the post so it is in place when the
            // request is sent; the same false flag is passed to both calls.
            HttpHelper.addHeader(false, cookie);
            HttpHelper.post(mContext, false, "http://webapi.tutor.example/api/course_ware/comment_list", params, xxbHandler, true);
        } else {
            // Offline, no request is made and onFailed(null) runs synchronously, before this
            // method returns, while every other result arrives later through a handler callback.
            apiListener.onFailed(null);
        }

    }


    /**
     * Posts a rating and comment text; score is sent as star and condment as content, and the
     * server's msg is toasted whether it accepts or rejects the comment.
     */
    public void coursewareComent(String coursewareId, String score, String condment) {
        final RequestParams params = new RequestParams();
        String cookie = PrefAppStore.getCookie(getContext());

        params.put("course_ware_id", coursewareId);
        params.put("star", score);
        params.put("content", condment);

        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String responseString = "";
                if (bytes != null) {
                    responseString = new String(bytes);
                }

                if (apiListener != null) {
                    try {
                        // Decoded with JSONObject rather than Gson; getString throws JSONException
                        // when status or msg is missing, which lands in the catch and reports
                        // failure without any toast.
                        JSONObject o = new JSONObject(responseString);
                        String status = o.getString("status");
                        String msg = o.getString("msg");
                        // status is compared as text; getString also turns a numeric 0 into "0",
                        // so both forms count as success.
                        if ("0".equals(status)) {
                            // The listener is told first and the toast follows, both on the
                            // response callback.
                            apiListener.onSuccess(null);
                            AppUtils.showTextToast(mContext, msg);
                        } else {
                            AppUtils.showTextToast(mContext, msg);
                            apiListener.onFailed(null);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        apiListener.onFailed(null);
                    }
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Reports failure and then shows a fixed toast, whatever the HTTP status code was.
                apiListener.onFailed(null);
                AppUtils.showTextToast(mContext, "网络异常");

            }


        };
        XXBHttpResponseHandler xxbHandler = new XXBHttpResponseHandler(mContext, responseHandler);
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.addHeader(false, cookie);
            HttpHelper.post(mContext, false, "http://webapi.tutor.example/api/course_ware/comment", params, xxbHandler, true);
        } else {
            apiListener.onFailed(null);
        }
    }


    /**
     * Fetches the messages of one teacher offer; id and type identify the offer, teacherId the
     * teacher, and timestamp, resultType and dialogType go out under timestamp, type and
     * dialogType.
     */
    public void getInteractionStudyDetail(String id, String type, String teacherId, String timestamp, String resultType, String dialogType) {
        final RequestParams params = new RequestParams();
        String cookie = PrefAppStore.getCookie(getContext());

        params.put("teacherOfferId", id);
        params.put("teacherOfferType", type);
        params.put("teacherId", teacherId);
        params.put("timestamp", timestamp);
        params.put("type", resultType);
        params.put("dialogType", dialogType);


        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString = "";
                if (responseBody != null) {
                    responseString = new String(responseBody);
                }
                if (apiListener != null) {
                    try {
                        Gson gson = new Gson();
                        InteractionStudyDetailWhole wholelist = gson.fromJson(responseString, InteractionStudyDetailWhole.class);
                        // Stricter than the other endpoints: result must also carry a non-null
                        // learnMessages, so a reply lacking that list is reported as a failure.
                        if (wholelist != null && wholelist.result != null && wholelist.result.learnMessages != null) {
                            apiListener.onSuccess(wholelist);
                        } else {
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
        XXBHttpResponseHandler xxbHandler = new XXBHttpResponseHandler(mContext, responseHandler);
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.addHeader(false, cookie);
            HttpHelper.post(mContext, false, "http://webapi.tutor.example/teacher/api/learnTalk/learnTalkStudentDetail", params, xxbHandler, true);
        } else {
            apiListener.onFailed(null);
        }
    }


    /**
     * Fetches one page of learning-talk entries; page passes through as pageNo and
     * groupByDialogType is always 1.
     */
    public void getInteractionStudyList(String page) {
        final RequestParams params = new RequestParams();
        String cookie = PrefAppStore.getCookie(getContext());

        params.put("pageNo", page);
        params.put("groupByDialogType", "1");
        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString = "";
                if (responseBody != null) {
                    responseString = new String(responseBody);
                }
                if (apiListener != null) {
                    try {
                        Gson gson = new Gson();
                        InteractionStudyListWhole wholelist = gson.fromJson(responseString, InteractionStudyListWhole.class);
                        if (wholelist != null && wholelist.result != null) {
                            apiListener.onSuccess(wholelist);
                        } else {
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
        XXBHttpResponseHandler xxbHandler = new XXBHttpResponseHandler(mContext, responseHandler);
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.addHeader(false, cookie);
            HttpHelper.post(mContext, false, "http://webapi.tutor.example/teacher/api/learnTalk/learnTalkStudentList", params, xxbHandler, true);
        } else {
            apiListener.onFailed(null);
        }
    }

    /**
     * The type argument is sent as teacherIds, so callers pass teacher ids here.
     */
    public void getTeacherDetail(String type) {
        final RequestParams params = new RequestParams();
        String cookie = PrefAppStore.getCookie(getContext());

        params.put("teacherIds", type);

        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString = "";
                if (responseBody != null) {
                    responseString = new String(responseBody);
                }
                if (apiListener != null) {
                    try {
                        Gson gson = new Gson();
                        TeacherDetailWhole wholelist = gson.fromJson(responseString, TeacherDetailWhole.class);
                        // This endpoint signals success with a success value equal to the text
                        // true plus a non-null data field, not with status and result as
                        // elsewhere.
                        if (wholelist != null && wholelist.data != null && "true".equals(wholelist.success)) {
                            apiListener.onSuccess(wholelist);
                        } else {
                            apiListener.onFailed(null);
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
        XXBHttpResponseHandler xxbHandler = new XXBHttpResponseHandler(mContext, responseHandler);
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.addHeader(false, cookie);
            HttpHelper.post(mContext, false, "http://webapi.tutor.example/teacher/api/student/queryTeacherWithFollow", params, xxbHandler, true);
        } else {
            apiListener.onFailed(null);
        }

    }

    /**
     * Posts an update for the offer named by id, type and teacherId.
     */
    public void messageUpdate(String id, String type, String teacherId) {
        final RequestParams params = new RequestParams();
        String cookie = PrefAppStore.getCookie(getContext());

        params.put("teacherOfferId", id);
        params.put("teacherOfferType", type);
        params.put("teacherId", teacherId);

        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString = "";
                if (responseBody != null) {
                    responseString = new String(responseBody);
                }
                if (apiListener != null) {
                    try {
                        Gson gson = new Gson();
                        InteractionStudyMessageUpdate wholelist = gson.fromJson(responseString, InteractionStudyMessageUpdate.class);
                        // Success depends only on status being "0"; no other field of the model is
                        // checked before it reaches the listener.
                        if (wholelist != null && "0".equals(wholelist.status)) {
                            apiListener.onSuccess(wholelist);
                        } else {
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
        XXBHttpResponseHandler xxbHandler = new XXBHttpResponseHandler(mContext, responseHandler);
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.addHeader(false, cookie);
            HttpHelper.post(mContext, false, "http://webapi.tutor.example/teacher/api/learnTalk/learnTalkStudentUpdate", params, xxbHandler, true);
        } else {
            apiListener.onFailed(null);
        }
    }


    /**
     * pageNo is final so the anonymous handler can copy it onto the parsed model, letting the
     * listener match each response to the page it asked for when requests overlap.
     */
    public void getTeacherExercisesList(String teacherId, final int pageNo) {
        final RequestParams params = new RequestParams();
        String cookie = PrefAppStore.getCookie(getContext());

        params.put("teacherId", teacherId);
        // Concatenation turns the int into text, e.g. 3 is sent as "3".
        params.put("pageNo", "" + pageNo);
        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString = "";
                if (responseBody != null) {
                    responseString = new String(responseBody);
                }
                if (apiListener != null) {
                    try {
                        Gson gson = new Gson();
                        ExercisesListModel wholelist = gson.fromJson(responseString, ExercisesListModel.class);
                        // All three conditions must hold: a parsed model, a non-null result and
                        // status "0".
                        if (wholelist != null && wholelist.result != null && "0".equals(wholelist.status)) {
                            wholelist.pageNo = pageNo;
                            apiListener.onSuccess(wholelist);
                        } else {
                            // A parsed but rejected reply has its server msg toasted before
                            // failing; a null model skips the toast.
                            if (wholelist != null) {
                                AppUtils.showTextToast(mContext, wholelist.msg);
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
        XXBHttpResponseHandler xxbHandler = new XXBHttpResponseHandler(mContext, responseHandler);
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.addHeader(false, cookie);
            HttpHelper.post(mContext, false, "http://webapi.tutor.example/teacher/api/student/listAllAudioSet", params, xxbHandler, true);
        } else {
            apiListener.onFailed(null);
        }
    }


    /**
     * Loads the items of one exercise set by id while a ProgressShow dialog is on screen.
     */
    public void getExercisesList(String id) {
        final RequestParams params = new RequestParams();
        String cookie = PrefAppStore.getCookie(getContext());

        params.put("id", id);

        // Created up front so both callbacks can reach it; each callback dismisses it first,
        // before and regardless of the listener check.
        final ProgressShow progress = new ProgressShow(mContext);
        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progress.dismiss();
                String responseString = "";
                if (responseBody != null) {
                    responseString = new String(responseBody);
                }
                if (apiListener != null) {
                    try {
                        Gson gson = new Gson();
                        ExerciseListResultModel result = gson.fromJson(responseString, ExerciseListResultModel.class);
                        // Requires both a non-null result and status "0", like the exercise-list
                        // call above.
                        if (result != null && result.result != null && "0".equals(result.status)) {
                            apiListener.onSuccess(result);
                        } else {
                            apiListener.onFailed(null);
                        }
                    } catch (JsonSyntaxException e) {
                        apiListener.onFailed(e.toString());
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progress.dismiss();
                if (apiListener != null) {
                    apiListener.onFailed(null);
                }
            }
        };
        XXBHttpResponseHandler xxbHandler = new XXBHttpResponseHandler(mContext, responseHandler);
        if (CheckHttpUtil.checkHttpState(mContext)) {
            // Shown only after the connectivity check passes, so the offline branch never opens a
            // dialog it would have to close.
            progress.show();
            HttpHelper.addHeader(false, cookie);
            HttpHelper.post(mContext, false, "http://webapi.tutor.example/teacher/api/student/listAudioBySetId", params, xxbHandler, true);
        } else {
            apiListener.onFailed(null);
        }
    }


    /**
     * Buys an exercise set from a separate payment host over HTTPS; the Exer_Buy analytics event
     * is logged first, even when offline.
     */
    public void buyExercises(String exercisesId) {
        MobclickAgent.onEvent(mContext, "Exer_Buy");
        final RequestParams params = new RequestParams();
        // No cookie is read or attached here; only exercisesId is sent, after HttpHelper.addKey
        // processes the params.
        params.put("exercisesId", exercisesId);
        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString = "";
                if (responseBody != null) {
                    responseString = new String(responseBody);
                }

                if (apiListener != null) {
                    Gson gson = new Gson();
                    try {
                        BuyModel model = gson.fromJson(responseString, BuyModel.class);

                        // status is compared numerically; on success the listener receives only
                        // the msg text, not the model.
                        if (model != null && model.status == 0) {
                            apiListener.onSuccess(model.msg);
                        } else {
                            // On rejection the model itself is passed, and when parsing gave null
                            // the listener gets null, so onFailed here may receive a BuyModel, a
                            // String or null.
                            apiListener.onFailed(model);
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
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (apiListener != null) {
                    // Passes the Throwable's text, where the other methods send null from
                    // onFailure.
                    apiListener.onFailed(error.toString());
                }
            }

        };
        if (CheckHttpUtil.checkHttpState(mContext)) {
            // Unlike the other methods, the wrapper is built only on the online path.
            XXBHttpResponseHandler xxbHandler = new XXBHttpResponseHandler(mContext, responseHandler);
            // A fresh client for each purchase; false leaves loopj's no-response workaround off
            // and 80 and 443 are the standard HTTP and HTTPS ports.
            AsyncHttpClient httpClient = new AsyncHttpClient(false, 80, 443);
            // A null context means this request cannot be cancelled by context; HttpHelper.addKey
            // receives the params, the flag true and the same URL before the post.
            httpClient.post(null, "https://pay.tutor.example/payment/api/buyExercises", HttpHelper.addKey(params, true, "https://pay.tutor.example/payment/api/buyExercises"), xxbHandler);
        } else {
            // Offline, the network_error resource is toasted and the listener gets a fixed message
            // string rather than null.
            makeToast(R.string.network_error);
            if (apiListener != null) {
                apiListener.onFailed("网络连接错误");
            }
        }
    }


}
