/*
 * Sends the app's question-search requests and related web requests, and reports each result later
 * through the inherited apiListener instead of a return value. Each public method builds form
 * parameters, wraps an AsyncHttpResponseHandler in an XXBHttpResponseHandler, and starts an
 * asynchronous post or get. Search replies come either from getSearchQuestion's local image cache
 * or from the two search-request methods. In both cases they go to handleContentString, which
 * checks the payload and updates the image cache and the problem, upload and answer tables before
 * calling onSuccess. Each anonymous handler reads the apiListener field only when the response
 * arrives, so changing the listener while a request is running sends that result to the new
 * listener.
 */
package com.norletia.picqas.api;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.norletia.net.CheckHttpUtil;
import com.norletia.net.HttpHelper;
import com.norletia.picqas.R;
import com.norletia.picqas.data.AnswerData;
import com.norletia.picqas.data.AudioAndBoardData;
import com.norletia.picqas.data.AudioBuyData;
import com.norletia.picqas.data.ImageCacheData;
import com.norletia.picqas.data.ProblemData;
import com.norletia.picqas.data.UploadFilesData;
import com.norletia.picqas.model.Answer;
import com.norletia.picqas.model.AnswerModel;
import com.norletia.picqas.model.AudioAndBoardModel;
import com.norletia.picqas.model.AudioModel;
import com.norletia.picqas.model.MediaV2DataModel;
import com.norletia.picqas.model.PASingleModel;
import com.norletia.picqas.model.Problem;
import com.norletia.picqas.model.SubjectModel;
import com.norletia.picqas.model.UploadFiles;
import com.norletia.picqas.model.WBDownLoadModel;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Debug;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.widget.ProgressShow;
import com.norletia.util.AppUtils;
import com.norletia.util.IoUtils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.XXBHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class EducationAPI extends BaseApi {

    public EducationAPI(Context context) {
        super(context);
    }

    /**
     * Asks the server for answers to an uploaded image and skips the local cache. A status of 0
     * passes the whole body to handleContentString with needupdate true, so the cache and tables
     * are refreshed. Any other status calls onFailed with an empty string. JSON that cannot be
     * parsed calls onFailed with the raw body text kept in result.
     */
    public void getSearchQuestionNoCache(boolean isShowProgressDialog, String image_id) {

        RequestParams param = new RequestParams();
        param.put("image_id", image_id);

        AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] response) {
                if (apiListener != null) {
                    String result = response == null ? "" : new String(response);
                    try {
                        JSONObject json = new JSONObject(new String(response));
                        int status = json.getInt("status");
                        if (status == 0) {
                            // 命中结果
                            handleContentString(result, apiListener, true);
                        } else {
                            // 未命中
                            apiListener.onFailed("");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        apiListener.onFailed(result);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable e) {
                String result = responseBody == null ? "" : new String(responseBody);
                if (apiListener != null) apiListener.onFailed(result);
            }

        };

        XXBHttpResponseHandler responseHandler = new XXBHttpResponseHandler(mContext, httpHandler);

        // When the device is offline, no request is sent. The listener gets a ConnectException
        // object instead of text, and a network-error toast is shown.
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.post(mContext, isShowProgressDialog, "https://webapi.example/api/question/answers_v2", param, responseHandler, true);
        } else {
            apiListener.onFailed(new ConnectException());
            makeToast(R.string.network_error);
        }
    }

    /**
     * Sends the same request as getSearchQuestionNoCache but turns the reply into one of two
     * marker strings for onFailed, "noanswer" and "pullagain". The caller can tell these apart
     * from an empty-string failure or a raw-body failure.
     */
    public void getSearchQuestionPullAnswer(boolean isShowProgressDialog, String image_id) {

        RequestParams param = new RequestParams();
        param.put("image_id", image_id);

        AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] response) {
                if (apiListener != null) {
                    String result = response == null ? "" : new String(response);
                    try {
                        JSONObject json = new JSONObject(new String(response));
                        int status = json.getInt("status");
                        if (status == 0) {
                            // Status 0 counts as a hit only when result has an answers key whose
                            // value is not JSON null. A missing key and an explicit null both give
                            // "noanswer".
                            if (json.getJSONObject("result").has("answers")) {
                                if (!json.getJSONObject("result").isNull("answers")) {
                                    // 命中结果
                                    handleContentString(result, apiListener, true);
                                } else {
                                    apiListener.onFailed("noanswer");
                                }
                            } else {
                                apiListener.onFailed("noanswer");
                            }
                        } else if (-1 == status) {
                            if (json.getJSONObject("result").has("record")) {
                                if (json.getJSONObject("result").getInt("record") == 0) {
                                    apiListener.onFailed("pullagain");
                                }
                            } else {
                                apiListener.onFailed("pullagain");
                            }
                        } else {
                            apiListener.onFailed("pullagain");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        apiListener.onFailed(result);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable e) {
                String result = responseBody == null ? "" : new String(responseBody);
                if (apiListener != null) apiListener.onFailed(result);
            }

        };

        XXBHttpResponseHandler responseHandler = new XXBHttpResponseHandler(mContext, httpHandler);

        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.post(mContext, isShowProgressDialog, "https://webapi.example/api/question/answers_v2", param, responseHandler, true);
        } else {
            // Offline, the listener gets an empty string and a network-error toast is shown. No
            // request is made.
            if (apiListener != null) apiListener.onFailed("");
            makeToast(R.string.network_error);
        }
    }

    /**
     * Serves a search result from ImageCacheData when an entry exists for image_id. It decodes the
     * entry with Utils.decodeUTF8String and passes needupdate false, so the cached text is not
     * written again, although the database tables are still updated. An empty or missing entry
     * falls back to getSearchQuestionPullAnswer with no progress dialog. The cache path calls the
     * listener before this method returns; the network path calls it later.
     */
    public void getSearchQuestion(String image_id) {
        String cachedata = ImageCacheData.getImageCacheData(mContext, image_id);
        if (TextUtils.isEmpty(cachedata)) {
            getSearchQuestionPullAnswer(false, image_id);
        } else {
            handleContentString(Utils.decodeUTF8String(cachedata), apiListener, false);
        }
    }

    /**
     * Parses a search reply into PASingleModel. Only when status is 0 and search_type is 200, 400
     * or 500 does it write the reply to local storage and report success. A reply missing
     * question, image_id or image_path, or with any other search_type, gets onFailed(""). A
     * non-zero status also shows the server msg as a toast first. Every callback here goes to the
     * listener parameter, not the field.
     */
    protected void handleContentString(String content, APIListener apiListener, boolean needupdate) {

        Gson gson = new Gson();
        PASingleModel pasingle = gson.fromJson(content, PASingleModel.class);

        if (pasingle != null && pasingle.result != null && pasingle.result.question != null
                && pasingle.result.question.image_id != null
                && pasingle.result.question.image_path != null) {

            int status = pasingle.status;
            String msg = pasingle.msg;
            String image_id = pasingle.result.question.image_id;
            String image_path = pasingle.result.question.image_path;

            if (status == 0) {
                int search_type = pasingle.result.question.search_type;
                ArrayList<AnswerModel> result = pasingle.result.answers;

                if (search_type == 200 || search_type == 500 || search_type == 400) {
                    // The stored per-answer request bits are read first and passed back into the
                    // cache insert, so rewriting the cached reply keeps them.
                    int requestAudioRecord = ImageCacheData.getIsRequest(mContext, image_id);
                    if (needupdate) {

                        // isGold is stored with the cached text as 1 when the reply has is_ask
                        // set, and 0 otherwise.
                        int isGold = 0;
                        if (pasingle.result.is_ask) {
                            isGold = 1;
                        }
                        ImageCacheData.insert(mContext, image_id, content, isGold, requestAudioRecord);
                    }

                    // Both values are read before the upload row is marked recognized. When the
                    // problem is not in the recognizing state, exceptCode is written back as its
                    // status code.
                    int exceptCode = ProblemData.getStatusCode(mContext, image_id);
                    int nowstatus = ProblemData.getStatus(mContext, image_id);
                    UploadFilesData.updateStatusByImgId(getContext(), image_id, UploadFiles.Columns.STATE_RECOGNIZED);
                    // A problem still in STATE_RECOGNIZING moves to STATE_READ, and only this
                    // transition sets notifySound true. With answers, it stores STATE_CODE_OK and
                    // the first answer's subject minus one (server subject 3 becomes 2). With no
                    // answers, it stores search_type as the code, -1 as the subject, and a fixed
                    // no-answer text as the body.
                    if (nowstatus == Problem.Columns.STATE_RECOGNIZING) {
                        if (pasingle.result.answers != null && pasingle.result.answers.size() > 0) {
                            ProblemData.updateDB(mContext, image_id, image_path, pasingle.result.question.from, Problem.Columns.STATE_READ, Problem.Columns.STATE_CODE_OK,
                                    pasingle.result.answers.get(0).subject - 1, true, pasingle.result.answers.get(0).question_body, String.valueOf(pasingle.result.question.id));

                        } else {
                            ProblemData.updateDB(mContext, image_id, image_path, pasingle.result.question.from, Problem.Columns.STATE_READ, search_type,
                                    -1, true, "没有找到答案", String.valueOf(pasingle.result.question.id));
                        }
                        pasingle.notifySound = true;
                    } else {
                        // In any other state, the current status is kept. With answers, exceptCode
                        // is kept as the code and an empty body is written with the flag false.
                        // With no answers, the same search_type, -1 and no-answer values as above
                        // are written.
                        if (pasingle.result.answers != null && pasingle.result.answers.size() > 0) {
                            ProblemData.updateDB(mContext, image_id, image_path, pasingle.result.question.from, nowstatus, exceptCode,
                                    pasingle.result.answers.get(0).subject - 1, false, "", String.valueOf(pasingle.result.question.id));
                        } else {
                            ProblemData.updateDB(mContext, image_id, image_path, pasingle.result.question.from, nowstatus, search_type,
                                    -1, true, "没有找到答案", String.valueOf(pasingle.result.question.id));
                        }
                        pasingle.notifySound = false;
                    }

                    // hasAudioId becomes true once any stored answer has a non-empty audio url.
                    // isPay becomes true once any audio id is found bought for the current token.
                    // After that, AudioBuyData is not queried again.
                    boolean hasAudioId = false;
                    boolean isPay = false;

                    if (result != null) {
                        int size = result.size();
                        AnswerModel model;
                        int questionIndex = 0;
                        for (int i = 0; i < size; i++) {
                            model = result.get(i);
                            // An answer whose answer text and analysis are both empty is skipped
                            // before any other field is copied and does not use up a
                            // questionIndex. So indexes count only stored answers: for answers A
                            // (both empty), B and C, B gets index 0 and C gets index 1.
                            Answer answerModel = new Answer();
                            //解析可能为空
                            answerModel.questionAnswer = model.quesiton_answer.replace("学习宝", "笔声错题本");
                            answerModel.quesitonAnalysis = model.answer_analysis.replace("学习宝", "笔声错题本");
                            if (TextUtils.isEmpty(answerModel.questionAnswer) && TextUtils.isEmpty(answerModel.quesitonAnalysis)) {
                                continue;
                            }
                            // The same fixed-phrase replacement is applied to the answer,
                            // analysis, body and html text. Tags are copied unchanged. kind uses
                            // the same subject minus one mapping as the problem row.
                            answerModel.questionBody = model.question_body.replace("学习宝", "笔声错题本");
                            answerModel.questionHtml = model.question_html.replace("学习宝", "笔声错题本");
                            answerModel.questionTags = model.question_tag;
                            answerModel.kind = model.subject - 1;
                            answerModel.questionId = model.question_id;
                            answerModel.imgUuid = image_id;
                            answerModel.imgUrl = image_path;
                            answerModel.questionIndex = questionIndex;
                            answerModel.updateTimestamp = System.currentTimeMillis();

                            AudioModel audioModel = model.audio;
                            if (audioModel != null) {
                                answerModel.audio_duration = audioModel.duration;
                                answerModel.audio_gold = audioModel.gold;
                                answerModel.audio_url = audioModel.url;
                                answerModel.audio_has_comment = audioModel.hasCommentAudio ? 1 : 0;
                                if (!TextUtils.isEmpty(audioModel.url) && !hasAudioId)
                                    hasAudioId = true;
                                answerModel.audio_id = audioModel.id;

                                if (!TextUtils.isEmpty(audioModel.id) && !isPay) {
                                    String token = PrefAppStore.getToken(mContext);
                                    isPay = AudioBuyData.isAudioBuy(mContext, token, audioModel.id);
                                }
                            }

                            // audio_status is 2 when the answer has new audio and 3 when it has a
                            // non-empty audio id. Otherwise it is 1 or 0, taken from the cached
                            // request bits.
                            int statusgold = 0;
                            if (audioModel != null && audioModel.hasNewAudio) {
                                statusgold = 2;
                            } else if (model.audio != null && !TextUtils.isEmpty(audioModel.id)) {
                                statusgold = 3;
                            } else {
                                // bit questionIndex of the cached request record marks an audio request
                                if ((1 << questionIndex & requestAudioRecord) > 0) {
                                    statusgold = 1;
                                } else {
                                    statusgold = 0;
                                }
                            }
                            answerModel.audio_status = statusgold;
                            AnswerData.insertIfNotExist(mContext, answerModel);
                            questionIndex++;
                        }

                    }
                    //这里是解析的结果
                    apiListener.onSuccess(pasingle);
                    // The has-audio and paid flags are written after onSuccess. A listener that
                    // reads the problem row straight away still sees the old flag values.
                    if (hasAudioId)
                        ProblemData.updateHasAudio(mContext, image_id, 1);
                    if (isPay)
                        ProblemData.updateIsPay(mContext, image_id, 1);

                } else {
                    apiListener.onFailed("");
                }
            } else {
                AppUtils.showTextToast(mContext, msg);
                apiListener.onFailed("");
            }

        } else {
            apiListener.onFailed("");
        }
    }

    /**
     * Fetches the subject dictionary with no parameters. Status 0 delivers the SubjectModel, and
     * any other status delivers its msg. A null parse result gives no callback. A transport
     * failure gives the localized network-error text. Offline, only a toast is shown.
     */
    public void getSubjects() {
        RequestParams param = new RequestParams();
        AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] response) {
                String result = response == null ? "" : new String(response);
                Gson gson = new Gson();
                SubjectModel subject = gson.fromJson(result, SubjectModel.class);
                if (subject != null && apiListener != null) {
                    if (subject.status == 0) {
                        apiListener.onSuccess(subject);
                    } else {
                        apiListener.onFailed(subject.msg);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // The context is checked because the error text is loaded from resources only when
                // the response arrives.
                if (apiListener != null && getContext() != null) {
                    apiListener.onFailed(getContext().getString(R.string.network_error));
                }
            }
        };

        XXBHttpResponseHandler responseHandler = new XXBHttpResponseHandler(mContext, httpHandler);

        if (CheckHttpUtil.checkHttpState(mContext))
            HttpHelper.post(mContext, false, "https://webapi.example/api/dic/getSubjects", param, responseHandler, true);
        else
            makeToast(R.string.network_error);
    }

    /**
     * Requests media data for one question. A ProgressShow is created on every call but shown only
     * after the post is started, when the device is online and isProgressShow is true. Both
     * callbacks dismiss it under the same flag. Offline, nothing is shown and no callback is made.
     */
    public void getMedisV2Data(String question_id, boolean isProgressShow) {
        RequestParams param = new RequestParams();
        param.put("question_id", question_id);
        final ProgressShow progress = new ProgressShow(mContext);
        AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] response) {
                if (isProgressShow)
                    progress.dismiss();
                String result = response == null ? "" : new String(response);
                Gson gson = new Gson();
                MediaV2DataModel model = gson.fromJson(result, MediaV2DataModel.class);
                if (model != null && apiListener != null) {
                    if (model.status == 0) {
                        apiListener.onSuccess(model);
                    } else {
                        apiListener.onFailed(model.msg);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (isProgressShow)
                    progress.dismiss();
                if (apiListener != null && getContext() != null) {
                    apiListener.onFailed(getContext().getString(R.string.network_error));
                }
            }
        };

        XXBHttpResponseHandler responseHandler = new XXBHttpResponseHandler(mContext, httpHandler);

        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.post(mContext, false, "https://webapi.example/api/question/mediasV2", param, responseHandler, true);
            if (isProgressShow)
                progress.show();
        }
    }

    /**
     * Fetches audio and board details for one question. It copies the reply's result into a new
     * AudioAndBoardInfo, reports it, then stores it with insertIfNotExist. question_id must be a
     * decimal number, because Long.parseLong converts it for the stored info.
     */
    public void getAudioAndBoardInfo(final String question_id) {

        RequestParams param = new RequestParams();
        param.put("question_id", question_id);

        AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] response) {
                String result = response == null ? "" : new String(response);
                Gson gson = new Gson();
                AudioAndBoardModel model = gson.fromJson(result, AudioAndBoardModel.class);
                // A reply without a result object produces no callback. onSuccess runs before the
                // database insert, so the listener gets the info before it is stored.
                if (model != null && model.result != null) {
                    AudioAndBoardModel.AudioAndBoardInfo info = new AudioAndBoardModel.AudioAndBoardInfo();
                    info.duration = model.result.duration;
                    info.gold = model.result.gold;
                    info.hasCommentAudio = model.result.hasCommentAudio;
                    info.hasNewAudio = model.result.hasNewAudio;
                    info.id = model.result.id;
                    info.is_pay = model.result.is_pay;
                    info.name = model.result.name;
                    info.order_id = model.result.order_id;
                    info.question_id = Long.parseLong(question_id);
                    info.teacher_id = model.result.teacher_id;
                    info.type = model.result.type;
                    info.url = model.result.url;

                    apiListener.onSuccess(info);
                    AudioAndBoardData.insertIfNotExist(mContext, info);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (apiListener != null && getContext() != null) {
                    apiListener.onFailed(getContext().getString(R.string.network_error));
                }
            }
        };
        XXBHttpResponseHandler responseHandler = new XXBHttpResponseHandler(mContext, httpHandler);
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.post(mContext, false, "https://webapi.example/api/question/audio", param, responseHandler, true);
        } else {
            makeToast(R.string.network_error);
        }
    }

    /**
     * Tells the server which question an image was matched to. Status 0 produces no callback. Only
     * a non-zero status (with the server msg), a parse error, a transport failure or an offline
     * device (with null) reaches onFailed.
     */
    public void chooseQuestion(String questionId, String imageId) {

        AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(bytes));
                    if (jsonObject.getInt("status") != 0) {
                        if (apiListener != null)
                            apiListener.onFailed(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    if (apiListener != null)
                        apiListener.onFailed(e.toString());
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (apiListener != null)
                    apiListener.onFailed(throwable.toString());
            }
        };

        XXBHttpResponseHandler responseHandler = new XXBHttpResponseHandler(mContext, httpHandler);
        RequestParams requestParams = new RequestParams();
        requestParams.put("question_id", questionId);
        requestParams.put("image_id", imageId);

        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.post(mContext, false, "https://webapi.example/api/question/questionChoose", requestParams, responseHandler, true);
        } else {
            if (apiListener != null)
                apiListener.onFailed(null);
        }

    }

    /**
     * Asks for download addresses for the board item wbId. The reply is parsed once with
     * JSONObject to check status, then turned back into a string for Gson to fill WBDownLoadModel.
     * A non-zero status passes msg to onFailed. Offline, onFailed receives the string resource id
     * instead of text.
     */
    public void queryWbDownloadUrl(String wbId) {
        AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(bytes));
                    if (jsonObject.getInt("status") == 0) {
                        Gson gson = new Gson();
                        WBDownLoadModel model = gson.fromJson(jsonObject.toString(), WBDownLoadModel.class);
                        if (model != null) {
                            apiListener.onSuccess(model);
                        } else {
                            apiListener.onFailed(jsonObject.getString("msg"));
                        }
                    } else {
                        apiListener.onFailed(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    apiListener.onFailed(e.toString());
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (apiListener != null)
                    apiListener.onFailed(throwable == null ? "" : throwable.toString());
            }
        };

        XXBHttpResponseHandler responseHandler = new XXBHttpResponseHandler(mContext, httpHandler);
        RequestParams requestParams = new RequestParams();
        requestParams.put("wbId", wbId);

        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.post(mContext, false, "https://webapi.example/teacher/api/learnTalk/queryWbDownloadUrlsForStudent", requestParams, responseHandler, true);
        } else {
            apiListener.onFailed(R.string.network_error);
        }

    }

    /**
     * Fetches the student's gold total from the payment service using a newly created
     * AsyncHttpClient. The parameters pass through HttpHelper.addKey with the same address. Unlike
     * most methods here, it makes no connectivity check. On success, the whole parsed JSON goes to
     * onSuccess. On failure, a JSON body goes to onFailed as a JSONObject and no body gives
     * onFailed(null). A parse error in either callback produces no callback.
     */
    public void getTotalGold() {
        RequestParams params = new RequestParams();
        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                if (apiListener != null && bytes != null) {
                    try {
                        JSONObject json = new JSONObject(new String(bytes));
                        if (apiListener != null) apiListener.onSuccess(json);
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (bytes != null) {
                    try {
                        JSONObject json = new JSONObject(new String(bytes));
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
        XXBHttpResponseHandler responseHandler1 = new XXBHttpResponseHandler(mContext, responseHandler);
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.post(mContext, "https://pay.example/payment/api/student_total_gold", HttpHelper.addKey(params, true, "https://pay.example/payment/api/student_total_gold"), responseHandler1);
    }

    /**
     * Downloads one board file from downurl. It saves the whole body as a file named type inside a
     * wbId folder under a fixed folder on external storage, creating the folders when needed. Then
     * it reports onSuccess(null).
     */
    public void downLoadWB(String downurl, String type, final String wbId) {

        AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                File baseDir = new File(Environment.getExternalStorageDirectory() + File.separator + "xuexibaoWB");
                File file = new File(Environment.getExternalStorageDirectory() + File.separator + "xuexibaoWB" + File.separator + wbId);
                File target = new File(Environment.getExternalStorageDirectory() + File.separator + "xuexibaoWB" + File.separator + wbId + File.separator + type);
                // Both checks compare canonical paths. A wbId or type that climbs out of its
                // parent is rejected with onFailed("") before anything is created. For example,
                // wbId ".." resolves above the base folder, and an empty type resolves to the wbId
                // folder itself.
                if (!isInsideDir(baseDir, file) || !isInsideDir(file, target)) {
                    if (apiListener != null)
                        apiListener.onFailed("");
                    return;
                }
                if (!file.exists()) {
                    file.mkdirs();
                }
                // From here, file names the target. A failure in createNewFile is only logged; the
                // write below reports its own IOException.
                file = target;
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                FileOutputStream fileOutputStream = null;
                // The whole body is written in one call. On success, the stream is closed before
                // onSuccess. On error, it is closed quietly and the exception text goes to
                // onFailed.
                try {
                    fileOutputStream = new FileOutputStream(file);
                    fileOutputStream.write(bytes);
                    fileOutputStream.close();
                    Debug.e("下载中", "下载了一个");
                    apiListener.onSuccess(null);

                } catch (IOException e) {
                    e.printStackTrace();
                    IoUtils.closeQuietly(fileOutputStream);
                    if (apiListener != null)
                        apiListener.onFailed(e.toString());
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (apiListener != null)
                    apiListener.onFailed(throwable.toString());
            }
        };

        XXBHttpResponseHandler responseHandler1 = new XXBHttpResponseHandler(mContext, asyncHttpResponseHandler);

        // Offline, a toast is shown and onFailed receives null.
        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.get(false, downurl, responseHandler1);
        } else {
            makeToast(R.string.network_error);
            apiListener.onFailed(null);
        }

    }

    /**
     * Returns true only when file's canonical path lies strictly below dir. Adding the separator
     * stops prefix matches between sibling folders, so /data/WB2/x is not inside /data/WB. It also
     * makes dir itself count as outside. An IOException while resolving either path returns false.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Posts a request with no parameters to the teacher service for a follow total and passes the
     * parsed JSON to onSuccess. Unlike getTotalGold, a body that cannot be parsed gives
     * onFailed(null) in both callbacks. A failure body that parses goes to onFailed as a
     * JSONObject. Offline, only a toast is shown.
     */
    public void getTotalTeacherCount() {
        RequestParams requestParams = new RequestParams();
        AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                if (apiListener != null && bytes != null) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(new String(bytes));
                        if (apiListener != null) apiListener.onSuccess(json);
                    } catch (Exception e) {
                        apiListener.onFailed(null);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (bytes != null) {
                    try {
                        JSONObject json = new JSONObject(new String(bytes));
                        if (apiListener != null) {
                            apiListener.onFailed(json);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        apiListener.onFailed(null);
                    }
                } else {
                    apiListener.onFailed(null);
                }
            }
        };

        XXBHttpResponseHandler responseHandler = new XXBHttpResponseHandler(mContext, asyncHttpResponseHandler);

        if (CheckHttpUtil.checkHttpState(mContext)) {
            HttpHelper.post(mContext, false, "https://webapi.example/teacher/api/follow/getTotalFollowedByUserId", requestParams, responseHandler, true);
        } else {
            makeToast(R.string.network_error);
        }
    }

    /**
     * Requests detail for an exercise question using teacher, question and exercise ids, and
     * passes isProgress through to HttpHelper.post. It makes no connectivity check. On success,
     * the parsed JSON goes to onSuccess and parse errors are only logged. Failure is handled the
     * same way as in getTotalGold.
     */
    public void getQuestionDetail(boolean isProgress, String teacher_id, String question_id, String exercises_id) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("teacher_id", teacher_id);
        requestParams.put("question_id", question_id);
        requestParams.put("exercises_id", exercises_id);

        AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                if (bytes != null) {
                    try {
                        JSONObject json = new JSONObject(new String(bytes));
                        if (apiListener != null) apiListener.onSuccess(json);
                    } catch (Exception e) {
                        Debug.e("getQuestionDetail", e.toString());
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (bytes != null) {
                    try {
                        JSONObject json = new JSONObject(new String(bytes));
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

        XXBHttpResponseHandler responseHandler = new XXBHttpResponseHandler(mContext, asyncHttpResponseHandler);
        HttpHelper.post(mContext, isProgress, "https://webapi.example/api/exercises/questionDetail", requestParams, responseHandler, true);
    }


}
