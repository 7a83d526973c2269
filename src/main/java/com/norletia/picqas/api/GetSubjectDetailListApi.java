/*
 * Fetches one page of entries for a topic. It is bound to a SubjectDetailActivity, which shows the
 * server's message when the reply has no usable data. The request sends page, count and topic id,
 * is wrapped in XXBHttpResponseHandler, and goes out only when CheckHttpUtil reports a connection.
 * Gson turns the body into AnswerDetailOuterWhole. The listener gets that object on success, null
 * on a missing result or a network failure, or the exception text on malformed JSON.
 */
package com.norletia.picqas.api;

import android.content.Context;

import com.norletia.net.CheckHttpUtil;
import com.norletia.net.HttpHelper;
import com.norletia.picqas.activity.SubjectDetailActivity;
import com.norletia.picqas.model.AnswerDetailOuterWhole;
import com.norletia.picqas.util.Debug;
import com.norletia.picqas.util.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.XXBHttpResponseHandler;

import org.apache.http.Header;

public class GetSubjectDetailListApi extends BaseApi {

    private final String TAG = GetSubjectDetailListApi.class.getName();

    private Context context;

    private SubjectDetailActivity subjectDetailActivity;

    public GetSubjectDetailListApi(Context context) {
        super(context);
        this.context = context;
        // The cast throws ClassCastException unless the context is a SubjectDetailActivity, so
        // this API can only be built from that screen.
        subjectDetailActivity = (SubjectDetailActivity) context;
    }

    public void getSubjectDetailList(int page, int count, String topicId) {

        RequestParams _params = new RequestParams();

        // page and count are put as ints, not concatenated into strings as in the other list
        // calls; RequestParams still sends them as form values.
        _params.put("pageno", page);

        _params.put("count", count);

        _params.put("topic_id",topicId);

        AsyncHttpResponseHandler _dataHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result;
                if (responseBody == null) {
                    result = "";
                } else {
                    result = new String(responseBody);
                }
                if (apiListener != null) {
                    // 转换集合成Model
                    Gson gson = new Gson();
                    try {
                        AnswerDetailOuterWhole answerDetailOuterWhole = gson
                                .fromJson(result, AnswerDetailOuterWhole.class);

                        // Success requires the wrapper, its result and result.topics all to be
                        // present; a reply whose topics field is absent counts as a failure and
                        // toasts msg.
                        if ( answerDetailOuterWhole != null && answerDetailOuterWhole.result != null && answerDetailOuterWhole.result.topics != null ) {
                            if ( answerDetailOuterWhole.result != null ) {
                                apiListener.onSuccess(answerDetailOuterWhole);
                            }
                        } else {
                            if (answerDetailOuterWhole != null) {
                                Utils.showToast(subjectDetailActivity, answerDetailOuterWhole.msg);
                            }
                            apiListener.onFailed(null);
                        }


                    } catch (JsonSyntaxException e) {
                        apiListener.onFailed(e.toString());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                apiListener.onFailed(null);
                Debug.e(TAG, "failed......");
            }
        };

        XXBHttpResponseHandler handler = new XXBHttpResponseHandler(context,
                _dataHandler);
        boolean isNet = CheckHttpUtil.checkHttpState(context);
        if (isNet) {
            Debug.e(TAG,
                    "url is https://webapi.example/api/studyreply/myaskauthorlist");

            HttpHelper.post(mContext, false,
                    "https://webapi.example/api/studyreply/myaskauthorlist", _params, handler, true);
        } else {
            // The offline path tolerates a listener that was never set and simply does nothing.
            if (apiListener != null) {
                apiListener.onFailed(null);
            }
        }
    }
}
