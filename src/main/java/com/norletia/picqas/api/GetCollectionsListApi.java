/*
 * Requests one page of saved exercise-book entries, filtered by type, subject ids and grade ids,
 * and hands the parsed BdExerciseBookModel to the apiListener inherited from BaseApi. The request
 * is built as RequestParams and posted through HttpHelper. The AsyncHttpResponseHandler is wrapped
 * in an XXBHttpResponseHandler, so the result arrives through its onSuccess or onFailure callback.
 */
package com.norletia.picqas.api;

import android.content.Context;

import com.norletia.net.HttpHelper;
import com.norletia.picqas.model.BdExerciseBookModel;
import com.norletia.picqas.util.Debug;
import com.norletia.util.AppUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.XXBHttpResponseHandler;

import org.apache.http.Header;

public class GetCollectionsListApi extends BaseApi {

    public GetCollectionsListApi(Context context) {
        super(context);
    }

    /**
     * 获得收藏列表
     */
    public void getBdExerciseBookList(final int noticeType, final int pageNo, String subjectIds, String gradeIds) {
        RequestParams params = new RequestParams();
        // The page size is fixed at 20, and pageno counts from 1, since onSuccess treats page 1 as
        // the first page.
        params.put("pageno", pageNo);
        params.put("type", noticeType);
        params.put("count", 20);
        params.put("subjectIds", subjectIds);
        params.put("gradeIds", gradeIds);

        Debug.w("getBdExerciseBookList params", params.toString());

        AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (apiListener != null) {
                    String response = responseBody == null ? "" : new String(responseBody);
                    Debug.w("getBdExerciseBookList onSuccess", "response : " + response);
                    BdExerciseBookModel wholes = parseModel(response, BdExerciseBookModel.class);
                    // Status 0 is the only success; any other status, or a body that parseModel
                    // cannot turn into a model, ends in onFailed(null), and the server msg is
                    // toasted only when a model was parsed.
                    if (wholes != null && wholes.status == 0) {
                        // The isRefresh flag lets the listener tell the first page (pageNo 1) from
                        // later pages, for example pageNo 3 gives isRefresh false.
                        if (pageNo == 1) {
                            wholes.isRefresh = true;
                        } else {
                            wholes.isRefresh = false;
                        }
                        apiListener.onSuccess(wholes);
                    } else {
                        if (wholes != null) {
                            AppUtils.showTextToast(mContext, wholes.msg);
                        }
                        apiListener.onFailed(null);
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Debug.e("VideoApi", "statusCode : " + statusCode + " error : " + error.toString());
                apiListener.onFailed(null);
            }
        };

        // The raw handler is passed through XXBHttpResponseHandler before posting, so it is the
        // wrapper that HttpHelper calls.
        XXBHttpResponseHandler httpResponseHandler = new XXBHttpResponseHandler(mContext, httpHandler);

        HttpHelper.post(mContext, false, "https://webapi.example/api/collection/specialFilter", params, httpResponseHandler, true);

    }


}
