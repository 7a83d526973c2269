package com.norletia.picqas.api;

import android.content.Context;

import com.norletia.net.HttpHelper;
import com.norletia.picqas.model.MyQuestionListModel;
import com.norletia.picqas.model.MySubjectBookModel;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.XXBHttpResponseHandler;

import org.apache.http.Header;

/**
 * 我的习题册（讲解宝典）接口: the books the student owns and the questions of one book.
 */
public class MyQuestionListApi extends BaseApi {

	public MyQuestionListApi(Context context) {
		super(context);
	}

	/**
	 * 获取习题册中的题目列表
	 * Answer: {status, msg, result: [{audioId, questionId, latex}]}; status 0 goes to onSuccess as
	 * a MyQuestionListModel.
	 *
	 * @param sync   true runs the request synchronously on the calling (worker) thread
	 * @param bookId id of the exercise book
	 */
	public void getMyQuestionList(Boolean sync, String bookId) {
		RequestParams params = new RequestParams();
		params.put("exercisesId", bookId);
		post(sync, "https://webapi.example/api/exercises/myQuestionList", params, MyQuestionListModel.class);
	}

	/**
	 * 获取我的习题册列表
	 * Answer: {status, msg, result: {totalcount, pageno, data: [{id, name, description, type,
	 * teacherId, countAudio, studentComment: {comment, type, createTime}}]}}; status 0 goes to
	 * onSuccess as a MySubjectBookModel.
	 *
	 * @param sync  true runs the request synchronously on the calling (worker) thread
	 * @param count books per page
	 * @param page  page number, from 1
	 */
	public void getMySubjectBookList(Boolean sync, int count, int page) {
		RequestParams params = new RequestParams();
		params.put("count", count + "");
		params.put("pageNo", page + "");
		post(sync, "https://webapi.example/api/exercises/mySubjectBookList", params, MySubjectBookModel.class);
	}

	/**
	 * Both answers share the envelope {status, msg, result}: status 0 hands the parsed model to
	 * onSuccess, any other answer (or a network failure) calls onFailed.
	 */
	private void post(Boolean sync, String url, RequestParams params, final Class<?> modelClass) {
		AsyncHttpResponseHandler dataHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String resultString = "";
				if (responseBody != null) {
					resultString = new String(responseBody);
				}
				Object model = null;
				int status = -1;
				String msg = null;
				try {
					model = new Gson().fromJson(resultString, modelClass);
					if (model instanceof MyQuestionListModel) {
						status = ((MyQuestionListModel) model).status;
						msg = ((MyQuestionListModel) model).msg;
					} else if (model instanceof MySubjectBookModel) {
						status = ((MySubjectBookModel) model).status;
						msg = ((MySubjectBookModel) model).msg;
					}
				} catch (Exception e) {
					model = null;
				}
				if (apiListener != null) {
					if (model != null && status == 0) {
						apiListener.onSuccess(model);
					} else {
						apiListener.onFailed(msg);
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
		XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext, dataHandler);
		HttpHelper.post(mContext, sync != null && sync, url, params, handler, true);
	}
}
