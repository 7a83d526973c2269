/*
 * Fetches the subject list for a grade and a page of collected items for a subject, passing models
 * to the inherited apiListener. Each request hands the stored cookie to HttpHelper.addHeader
 * before checking connectivity, and posts only when online. These handlers call apiListener
 * without a null check, so setAPIListener must be called before either method.
 */
package com.norletia.picqas.api;

import android.content.Context;

import com.norletia.net.CheckHttpUtil;
import com.norletia.net.HttpHelper;
import com.norletia.picqas.model.CircleSubjectMode;
import com.norletia.picqas.model.MyCollectionModel;
import com.norletia.picqas.prefs.PrefAppStore;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.XXBHttpResponseHandler;

import org.apache.http.Header;

public class ExerciseGetSubjectApi extends BaseApi {

	public ExerciseGetSubjectApi(Context context) {
		super(context);
	}

	/**
	 * 根据年级id.得到科目列表接口
	 */
	public void getSubjectListByGradeId(boolean isContain,int gradeId) {
		RequestParams ps = new RequestParams();
		ps.put("edu_grade_id", gradeId);
		AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int status, Header[] headers,
					byte[] responseBody) {
				/** 网络返回数据 */
				String rsp_str = (responseBody == null ? "" : new String(
						responseBody));
				// Success needs a parsed model, status 0 and a non-null result. Otherwise onFailed
				// gets the model itself, which is null when the body was empty or not valid JSON;
				// a listener can therefore tell a server error from a parse failure.
				CircleSubjectMode ccModel = parseModel(rsp_str, CircleSubjectMode.class);
				if (ccModel != null && ccModel.status == 0 && ccModel.result != null) {
					apiListener.onSuccess(ccModel);
				} else {
					apiListener.onFailed(ccModel);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				apiListener.onFailed(null);
			}

		};
		XXBHttpResponseHandler responseHandler = new XXBHttpResponseHandler(
				mContext, httpHandler);

		// Runs even when offline, because the connectivity check comes after it; isContain is
		// passed straight through as the header flag.
		HttpHelper.addHeader(isContain, PrefAppStore
				.getCookie(mContext));

		if (CheckHttpUtil.checkHttpState(mContext)) {
			HttpHelper.post(null, false, "https://webapi.service.example/teacher/api/audioset/getSubjectListByGradeId", ps, responseHandler,
					true);
		} else {
			// The offline case and transport failures both report null.
			apiListener.onFailed(null);
		}
	}

	/**
	 * 科目收藏列表接口
	 */
	public void getCollectionList(String subjectId, final int pageNo) {
		RequestParams ps = new RequestParams();
		ps.put("subject_id", subjectId);
		ps.put("page_no", pageNo);
		AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int status, Header[] headers,
					byte[] responseBody) {
				/** 网络返回数据 */
				String rsp_str = (responseBody == null ? "" : new String(
						responseBody));
				MyCollectionModel ccModel = parseModel(rsp_str, MyCollectionModel.class);
				if(ccModel != null && ccModel.status == 0 && ccModel.result != null){
				// Page 1 sets isRefresh to true and any other page sets it to false; for example,
				// pageNo 2 gives false.
				if(pageNo==1){
					ccModel.isRefresh = true;		
				}else{
					ccModel.isRefresh = false;					
				}
				apiListener.onSuccess(ccModel);
				}else{
					apiListener.onFailed(ccModel);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				apiListener.onFailed(null);
			}

		};
		XXBHttpResponseHandler responseHandler = new XXBHttpResponseHandler(
				mContext, httpHandler);

		// Unlike the grade request, this one always passes false as the header flag.
		HttpHelper.addHeader(false, PrefAppStore.getCookie(mContext));

		if (CheckHttpUtil.checkHttpState(mContext)) {
			HttpHelper.post(null, false, "https://webapi.service.example/api/collection/specialFilter", ps, responseHandler,
					true);
		} else {
			apiListener.onFailed(null);
		}
	}

}
