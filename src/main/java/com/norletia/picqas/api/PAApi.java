/*
 * Fetches the user's question list from the server, stores each entry in the local problem table,
 * and manages question deletion and new-message polling. Every request is posted asynchronously
 * through HttpHelper, and every outcome goes to the apiListener inherited from BaseApi through
 * onSuccess or onFailed. The two list methods share one response path. It parses a PAModel with
 * Gson, clears the table on refresh, and inserts one Problem per usable entry. It then matches the
 * image ids from UploadFilesData against the response and posts an AnswerNotificationEvent for
 * each match. The listener is notified only after that.
 */
package com.norletia.picqas.api;

import android.content.Context;
import android.text.TextUtils;

import com.norletia.net.CheckHttpUtil;
import com.norletia.net.HttpHelper;
import com.norletia.picqas.R;
import com.norletia.picqas.data.ProblemData;
import com.norletia.picqas.data.UnreadData;
import com.norletia.picqas.data.UploadFilesData;
import com.norletia.picqas.event.AnswerNotificationEvent;
import com.norletia.picqas.model.DeletePAModel;
import com.norletia.picqas.model.NewMsgStatusModel;
import com.norletia.picqas.model.PAModel;
import com.norletia.picqas.model.PASingleModel;
import com.norletia.picqas.model.Problem;
import com.norletia.picqas.model.QuestionModel;
import com.norletia.picqas.model.QuestionResult;
import com.norletia.picqas.model.UploadFiles;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Debug;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.XXBHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Extends BaseApi and relies on its inherited mContext, apiListener, getContext() and makeToast().
 * None of these are declared here.
 */
public class PAApi extends BaseApi {
    final static String TAG = PAApi.class.getSimpleName();

    public PAApi(Context cxt) {
        super(cxt);
    }


    /**
     * Requests ten questions per call. isRefresh decides two things: whether id is sent, and
     * whether the local table is wiped on success. A nonzero pageSource switches to the paid-list
     * endpoint and adds a payType parameter. isPay is passed through to HttpHelper.post.
     */
    public void getSolvedProblemList(boolean isPay,final boolean isRefresh,String id,int pageIndex,boolean isAll,int pageSource) {
        RequestParams params = new RequestParams();
        // Only non-refresh calls send id. A refresh sends no id and, on success, empties the
        // stored problems before inserting the new batch.
        if (!isRefresh) {
            params.put("id", id);
        }
        params.put("pageSize", "10");
        // pageSource 0 keeps the default list request. Any other value is sent as payType and also
        // changes the URL chosen below.
        if (pageSource != 0) {
            params.put("payType",pageSource);
        }

        // Everything in onSuccess, including the database writes and event posts, is skipped when
        // no apiListener is set.
        final AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A null body becomes an empty string. Gson parses that to null, so the request
                // takes the failure branch with a null message.
                String response = responseBody == null ? "" : new String(responseBody);
                if (null != apiListener) {
                    Gson gson = new Gson();
                    try {
                        PAModel result = gson.fromJson(response, PAModel.class);
                        // Three cases count as failure: nothing parsed, a nonzero status, or a
                        // missing result list. The listener receives the server's msg when an
                        // object was parsed, otherwise null.
                        if (null == result || 0 != result.status || result.result == null) {
                            Debug.d(TAG, "get problem_answer list failed");
                            apiListener.onFailed(result == null ? null : result.msg);
                        } else {

                            // Wiping before the loop means that after a refresh the table holds
                            // only this response's entries.
                            if (isRefresh) ProblemData.deleteAll(mContext);
                            for (int i = 0; i < result.result.size(); ++i) {
                                QuestionResult model = result.result.get(i);
                                Problem problem = new Problem();
                                // Null entries are skipped before any field is read.
                                if (model == null) continue;
                                // Entries with no question or no image_id fall into the empty
                                // branches and are not stored. Only entries with an image id reach
                                // the database.
                                if (model.question == null);
                                else if (model.question.image_id == null);
                                else {
                                    problem.timeStamp = model.question.create_time;
                                    problem.img_url = model.question.image_path;
                                    problem.imgUuid = model.question.image_id;
                                    // Boolean flags from the server are stored as 1 or 0 ints.
                                    problem.hasAudio = model.question.hasAudio?1:0;
                                    problem.isPay = model.question.isPay?1:0;
                                    problem.audioType = model.question.audioType;
                                    problem.hasNewAudio = model.question.hasNewAudio?1:0;
                                    problem.isNew = model.question.isNew?1:0;
                                    // Only the first reason's detail is kept. A null or empty
                                    // reason list stores an empty string, which the read check
                                    // below relies on.
                                    if(model.question.reason != null && model.question.reason.size() > 0) {
                                        problem.reason = model.question.reason.get(0).detail;
                                    }else{
                                        problem.reason = "";
                                    }
                                    problem.newAudioQuestionId = model.question.newAudioQuestionId;
                                    // An entry is marked read only when its image was read locally
                                    // and it has no reason text. For example, a read image whose
                                    // reason is non-empty is still stored as unread.
                                    if(UnreadData.isImageRead(mContext,model.question.image_id) && TextUtils.isEmpty(problem.reason)){
                                        problem.status = Problem.Columns.STATE_READ;
                                    }else {
                                        problem.status = Problem.Columns.STATE_UNREAD;
                                    }
                                    // With no answers, a fixed placeholder text and kind -1 are
                                    // stored. Otherwise the first answer's body is stored, with
                                    // its subject shifted down by one, so subject 3 becomes kind
                                    // 2.
                                    if (model.answers == null || model.answers.size() == 0) {
                                        problem.content = "没有找到答案";
                                        problem.kind = -1;
                                    } else {
                                        problem.content = model.answers.get(0).question_body;
                                        problem.kind = model.answers.get(0).subject - 1;
                                    }
                                    // The numeric question id is stored as a string by
                                    // concatenating it with an empty string.
                                    problem.id = model.question.id + "";
                                    problem.statusCode = model.question.search_type;
                                    ProblemData.insertIfNotExist(mContext, problem);
                                }
                            }
                            // After every entry is stored, the uploaded image ids are reconciled
                            // with this response. This block runs only when at least one id is
                            // returned.
                            ArrayList<String> imageids = UploadFilesData.queryUploadedImageIds(mContext);
                            if(imageids!=null&&imageids.size()>0)
                            {
                                StringBuilder sb = new StringBuilder();
                                // Builds a debug log line in the form "a , b , ", listing each
                                // uploaded id with a trailing separator.
                                for(String id:imageids) sb.append(id + " , ");
                                Debug.e("未识别的imageid(s)",sb.toString());

                                // length is fixed from the response size before the nested loops.
                                // qm is reused as scratch in both loops.
                                int length = result.result.size(); QuestionModel qm=null;

                                // For each uploaded id, the response is scanned from the last
                                // entry toward index 0, so the highest-index match wins. The break
                                // limits each id occurrence in the list to one status update and
                                // one notification.
                                for(String id:imageids)
                                {
                                    for(int i=length-1;i>=0;i--)
                                    {
                                        // Null response entries yield a null qm and are skipped by
                                        // the check below.
                                        qm = result.result.get(i) == null ? null : result.result.get(i).question;
                                        if(qm != null && id.equals(qm.image_id))
                                        {
                                            // A match marks the upload as recognized and resets
                                            // the stored problem to unread, even if the loop above
                                            // had marked it read.
                                            UploadFilesData.updateStatusByImgId(mContext,id,UploadFiles.Columns.STATE_RECOGNIZED);
                                            ProblemData.updateStatus(mContext,id,Problem.Columns.STATE_UNREAD);

                                            PASingleModel pm = new PASingleModel();
                                            // The event carries a single-entry model: the
                                            // response's msg and status, the matched entry, and
                                            // notifySound set to true.
                                            pm.msg = result.msg;pm.status = result.status;pm.result = result.result.get(i);pm.notifySound=true;
                                            AnswerNotificationEvent evn = new AnswerNotificationEvent();evn.model = pm;
                                            // Posted on the default EventBus, so any registered
                                            // subscriber receives it before the listener's
                                            // onSuccess call below.
                                            EventBus.getDefault().post(evn);

                                            Debug.e("PULL ANSWER","题目识别 响一次 imageId : " + id);
                                            break;
                                        }
                                    }
                                }


                                /*把拉到答案的上传进度设置为PULLED（第0条除外）*/
                                for(int i=length-1;i>0;i--)
                                {
                                    // Runs only inside the uploaded-ids block. It walks indexes
                                    // length-1 down to 1, so with 5 entries it visits 4, 3, 2 and
                                    // 1. Every non-null entry except index 0 is updated, whether
                                    // or not it matched above.
                                    qm = result.result.get(i) == null ? null : result.result.get(i).question;
                                    if(qm != null) UploadFilesData.updateStatusByImgId(mContext,qm.image_id,UploadFiles.Columns.STATE_RECOGNIZED);
                                }

                            }

                            // result is non-null on this branch. The listener gets the full
                            // PAModel only after storage and event posting are done.
                            if (null != result) {
                                apiListener.onSuccess(result);
                            }
                        }
                    } catch (JsonSyntaxException e) {
                        if (apiListener != null) {
                            apiListener.onFailed(e.toString());
                        }
                    }
                }
            }

            // Transport or HTTP errors pass the error's text to the listener. Nothing is logged
            // when no listener is set.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                if (apiListener != null) {
                    apiListener.onFailed(error.toString());
                    Debug.i("Paapi getQuetionList onFailed",error.toString());
                }
            }
        };
        // Chosen after the handler is built. The same nonzero pageSource test as above selects the
        // paid-list endpoint.
        String url = "https://webapi.example/api/question/list_v2";
        if(pageSource!=0)
        {
            url = "https://webapi.example/api/question/payList";
        }
        HttpHelper.post(mContext, isPay, url, params,
                responseHandler, true);

    }
    public static boolean isUpdatingProblemList=false;
    /**
     * Uses the same response handling as getSolvedProblemList but always targets the default list
     * endpoint without payType. It also sends the stored token as a parameter and sets the stored
     * cookie as a header. isRefresh controls id and the wipe exactly as in the other list method.
     */
    public void getShootRecord(boolean isPay,final boolean isRefresh,String id,int pageSource,boolean isAll) {
        RequestParams params = new RequestParams();
        // The cookie is read now and applied to HttpHelper just before posting.
        String cookie = PrefAppStore.getCookie(getContext());
        params.put("token",PrefAppStore.getToken(getContext()));
        if (!isRefresh) {
            params.put("id", id);
        }
        params.put("pageSize", "10");
        final AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A null body becomes an empty string, which Gson parses to null and routes to
                // onFailed(null).
                String response = responseBody == null ? "" : new String(responseBody);
                if (null != apiListener) {
                    Gson gson = new Gson();
                    try {
                        PAModel result = gson.fromJson(response, PAModel.class);
                        // Failure is a missing object, a nonzero status, or a null result list, as
                        // in getSolvedProblemList.
                        if (null == result || 0 != result.status || result.result == null) {
                            Debug.d(TAG, "get problem_answer list failed");
                            apiListener.onFailed(result == null ? null : result.msg);
                        } else {
                            // On refresh, the whole problem table is cleared before this batch is
                            // inserted.
                            if (isRefresh) ProblemData.deleteAll(mContext);
                            for (int i = 0; i < result.result.size(); ++i) {
                                QuestionResult model = result.result.get(i);
                                Problem problem = new Problem();
                                if (model == null) continue;
                                // Entries without a question or an image id are skipped, so they
                                // are never stored.
                                if (model.question == null) ;
                                else if (model.question.image_id == null) ;
                                else {
                                    problem.timeStamp = model.question.create_time;
                                    problem.img_url = model.question.image_path;
                                    problem.imgUuid = model.question.image_id;
                                    problem.hasAudio = model.question.hasAudio?1:0;
                                    problem.isPay = model.question.isPay?1:0;
                                    problem.audioType = model.question.audioType;
                                    problem.hasNewAudio = model.question.hasNewAudio?1:0;
                                    problem.isNew = model.question.isNew?1:0;
                                    // Only the first reason's detail is kept. Otherwise an empty
                                    // string is stored, so the read check can pass.
                                    if(model.question.reason != null && model.question.reason.size() > 0) {
                                        problem.reason = model.question.reason.get(0).detail;
                                    }else{
                                        problem.reason = "";
                                    }
                                    problem.newAudioQuestionId = model.question.newAudioQuestionId;
                                    // Read only if the image is locally read and there is no
                                    // reason text. Any reason keeps the entry unread.
                                    if(UnreadData.isImageRead(mContext,model.question.image_id) && TextUtils.isEmpty(problem.reason)){
                                        problem.status = Problem.Columns.STATE_READ;
                                    }else {
                                        problem.status = Problem.Columns.STATE_UNREAD;
                                    }
                                    // Without answers, the placeholder and kind -1 are stored.
                                    // Otherwise kind is the first answer's subject minus one.
                                    if (model.answers == null || model.answers.size() == 0) {
                                        problem.content = "没有找到答案";
                                        problem.kind = -1;
                                    } else {
                                        problem.content = model.answers.get(0).question_body;
                                        problem.kind = model.answers.get(0).subject - 1;
                                    }
                                    problem.id = model.question.id + "";
                                    problem.statusCode = model.question.search_type;
                                    ProblemData.insertIfNotExist(mContext, problem);


                                }
                            }

                            // Reconciles uploaded image ids with this response, in the same way as
                            // getSolvedProblemList.
                            ArrayList<String> imageids = UploadFilesData.queryUploadedImageIds(mContext);
                            if(imageids!=null&&imageids.size()>0)
                            {
                                StringBuilder sb = new StringBuilder();
                                for(String id:imageids) sb.append(id + " , ");
                                Debug.e("未识别的imageid(s)",sb.toString());

                                int length = result.result.size(); QuestionModel qm=null;

                                // Scans backward per id and stops at the first, highest-index
                                // match. Each id occurrence yields at most one update and one
                                // event.
                                for(String id:imageids)
                                {
                                    for(int i=length-1;i>=0;i--)
                                    {
                                        qm = result.result.get(i) == null ? null : result.result.get(i).question;
                                        if(qm != null && id.equals(qm.image_id))
                                        {
                                            UploadFilesData.updateStatusByImgId(mContext,id,UploadFiles.Columns.STATE_RECOGNIZED);
                                            ProblemData.updateStatus(mContext,id,Problem.Columns.STATE_UNREAD);

                                            PASingleModel pm = new PASingleModel();
                                            // The notification wraps only the matched entry, with
                                            // notifySound set to true.
                                            pm.msg = result.msg;pm.status = result.status;pm.result = result.result.get(i);pm.notifySound=true;
                                            AnswerNotificationEvent evn = new AnswerNotificationEvent();evn.model = pm;
                                            EventBus.getDefault().post(evn);

                                            Debug.e("PULL ANSWER","题目识别 响一次 imageId : " + id);
                                            break;
                                        }
                                    }
                                }


                                /*把拉到答案的上传进度设置为PULLED（第0条除外）*/
                                for(int i=length-1;i>0;i--)
                                {
                                    // Updates indexes length-1 down to 1 only, so entry 0 is
                                    // touched only by the matching loop above.
                                    qm = result.result.get(i) == null ? null : result.result.get(i).question;
                                    if(qm != null) UploadFilesData.updateStatusByImgId(mContext,qm.image_id,UploadFiles.Columns.STATE_RECOGNIZED);
                                }

                            }

                            // The listener is called last, after the database writes and event
                            // posts.
                            if (null != result) {
                                apiListener.onSuccess(result);
                            }
                        }
                    } catch (JsonSyntaxException e) {
                        if (apiListener != null) {
                            apiListener.onFailed(e.toString());
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                if (apiListener != null) {
                    apiListener.onFailed(error.toString());
                    Debug.i("Paapi getQuetionList onFailed",error.toString());
                }
            }
        };
        String url = "https://webapi.example/api/question/list_v2";
        // The cookie header is set before post so that this request carries it.
        HttpHelper.addHeader(isPay, cookie);
        HttpHelper.post(mContext, isPay, url, params,
                responseHandler, true);


    }

    /**
     * Sends one image id as image_ids. The listener gets onSuccess only for status 0, with imageId
     * attached to the model. A nonzero status, a null parse or any exception is only logged, so
     * the listener receives no callback.
     */
    public void doDeletePA(String imageId) {
        RequestParams params = new RequestParams();
        params.put("image_ids", imageId);
        final AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = responseBody == null ? "" : new String(responseBody);
                if (apiListener != null) {
                    try {
                        Gson gson = new Gson();
                        DeletePAModel pAModel = gson.fromJson(response, DeletePAModel.class);
                        // A null parse throws here. The catch below absorbs it and only logs it.
                        pAModel.imageId = imageId;
                        if (pAModel.status == 0) {
                            apiListener.onSuccess(pAModel);
                        }else{
                            Debug.d(TAG,"status = " + pAModel.status);
                        }
                    } catch (Exception e) {
                        Debug.d(TAG,""+e);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                Debug.i(TAG,error.toString());
                if (apiListener != null) {
                    apiListener.onFailed(error.toString());
                }
            }
        };
        XXBHttpResponseHandler xxbResponseHandler = new XXBHttpResponseHandler(mContext, responseHandler);
        // Connectivity is checked first. When offline, a network_error toast is shown, no request
        // is sent and the listener is not called.
        if(CheckHttpUtil.checkHttpState(mContext))
            HttpHelper.post(mContext, false, "https://webapi.example/api/question/delete", params,
                xxbResponseHandler, true);
        else{makeToast(R.string.network_error);}
    }

    /**
     * Passes imagesIds unchanged as image_ids to the same delete endpoint, so joining several ids
     * is the caller's job. A status of 0 calls onSuccess(null), which carries no payload. Any
     * other status, or a missing status field, is only logged.
     */
    public void doBulkDelete(String imagesIds) {
        RequestParams params = new RequestParams();
        params.put("image_ids", imagesIds);
        final AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = responseBody == null ? "" : new String(responseBody);
                if (apiListener != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getInt throws if status is absent or not numeric. The catch below turns
                        // that into a log line only.
                        int status = jsonObject.getInt("status");
                        if (status == 0) {
                            apiListener.onSuccess(null);
                        }
                    } catch (Exception e) {
                        Debug.d(TAG,""+e);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                String response = responseBody == null ? "" : new String(responseBody);
                Debug.i(TAG,error.toString());
                if (apiListener != null) {
                    apiListener.onFailed(error.toString());
                }
            }
        };
        XXBHttpResponseHandler xxbResponseHandler = new XXBHttpResponseHandler(mContext, responseHandler);
        // When offline, only a toast is shown, with no listener callback.
        if(CheckHttpUtil.checkHttpState(mContext))
            HttpHelper.post(mContext, false,  "https://webapi.example/api/question/delete", params,
                xxbResponseHandler, true);
        else{makeToast(R.string.network_error);}
    }

    // 推送提醒
    public void getNewMessageStatus() {
        // Polls for new-message status with no parameters, sending the stored cookie as a header.
        // Unlike the delete methods, every outcome reaches the listener: a status-0 model goes to
        // onSuccess, and everything else goes to onFailed(null).
        RequestParams params = new RequestParams();
        String cookie = PrefAppStore.getCookie(getContext());
        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = responseBody == null ? "" : new String(responseBody);
                if (apiListener != null) {
                    try {
                        Gson gson = new Gson();
                        NewMsgStatusModel model = gson.fromJson(response, NewMsgStatusModel.class);
                        // An empty body parses to null and is reported as failure.
                        if (model != null && model.status == 0) {
                            apiListener.onSuccess(model);
                        } else {
                            apiListener.onFailed(null);
                        }
                    } catch (JsonSyntaxException e) {
                        apiListener.onFailed(null);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                // Reports a transport failure as null, without the error text.
                apiListener.onFailed(null);
            }
        };
        XXBHttpResponseHandler xxbResponseHandler = new XXBHttpResponseHandler(mContext, responseHandler);
        // When offline, failure is reported synchronously through onFailed(null) instead of a
        // toast, and no request is made.
        if(CheckHttpUtil.checkHttpState(mContext)){
            HttpHelper.addHeader(false, cookie);
            HttpHelper.post(mContext, false, "https://webapi.example/api/question/prompt", params,
                xxbResponseHandler, true);
        }else{apiListener.onFailed(null);}

    }

}
