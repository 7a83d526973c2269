/*
 * Loads a page of comments on an exercise and changes a comment, reporting through the inherited
 * apiListener. Both requests check connectivity first; when offline they toast the network error
 * and call onFailed with null without sending anything. Loading delivers an ExerciseEvaluateModel,
 * while editing delivers message strings.
 */
package com.norletia.picqas.api;

import android.content.Context;

import com.norletia.net.CheckHttpUtil;
import com.norletia.net.HttpHelper;
import com.norletia.picqas.R;
import com.norletia.picqas.model.ExerciseEvaluateModel;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.util.AppUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.XXBHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class ExerciseEvaluateApi extends BaseApi {
	/**
	 * Shadows the inherited mContext; the constructor sets both to the same context.
	 */
	Context mContext;

	public ExerciseEvaluateApi(Context context) {
		super(context);
		mContext =context; 
	}

	/**
	 * 获取学生习题评价信息接口
	 * 
	 * @param exercisesid
	 *            习题id
	 * @param type
	 * @param pageNo
	 */
	public void getExerciseEvaluateList(String exercisesid,int type,int pageNo) {
		RequestParams params=new RequestParams();
		params.put("exercisesId", exercisesid);
		params.put("type", type);
		params.put("pageNo", pageNo);
		// Pages are fixed at ten items; type 4 also sends the stored user id.
		params.put("count", 10);
		if(type==4){
			params.put("userid", PrefAppStore.getUserId(mContext));
		}
		AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int status, Header[] headers, byte[] responseBody) {
				// With no listener the reply is dropped, including the error toast below.
				if (apiListener == null) {
					return;
				}
				/** 网络返回数据 */
				String rsp_str = (responseBody == null ? "" : new String(responseBody));
				Gson gson = new Gson();
				ExerciseEvaluateModel eModel = null;
				// Gson throws on malformed JSON, which is reported as onFailed(null); an empty
				// body gives a null model and ends the same way.
				try {
					eModel = gson.fromJson(rsp_str,
							ExerciseEvaluateModel.class);
				} catch (JsonSyntaxException e) {
					apiListener.onFailed(null);
					return;
				}
				// A non-zero status toasts the server msg but still reports failure with null, so
				// the listener gets no message text.
				if (eModel != null && (eModel.status != 0)) {
					// 出错
					// 提示
					AppUtils.showTextToast(mContext, eModel.msg);
					apiListener.onFailed(null);
				} else {
					if (eModel != null ) {
						apiListener.onSuccess(eModel);
					} else {
						apiListener.onFailed(null);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				if (apiListener != null) {
					// Transport failures carry no details either.
					apiListener.onFailed(null);
				}
			}

		};
		XXBHttpResponseHandler responseHandler = new XXBHttpResponseHandler(
				mContext, httpHandler);

		if (CheckHttpUtil.checkHttpState(mContext)) {
			HttpHelper.post(mContext, false, "https://webapi.service.example/api/exercises/getStudentExercisesComments", params,
					responseHandler, true);
		} else {
			makeToast(R.string.network_error);
			if (apiListener != null) {
				apiListener.onFailed(null);
			}
		}
	}
	
	/**
	 * 修改评语接口
	 */
	public void modifyEvaluate(String exercisesid, String comments) {
		RequestParams ps = new RequestParams();
		ps.put("exercises_id", exercisesid);
		ps.put("comment", comments);
		AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int status, Header[] headers,
					byte[] responseBody) {
				if (apiListener != null) {
					try {
						// A null body fails inside new String and lands in the generic catch, as
						// does a reply missing "status" or "msg". "msg" is read even for status 0,
						// so it must be present for success to be reported.
						JSONObject json = new JSONObject(new String(responseBody));
						int stat = json.getInt("status");
						String msg = json.getString("msg");
						// Only statuses 0 and -1 produce a callback: 0 sends a fixed confirmation
						// string and -1 forwards the server msg.
						if (stat == 0) {
							apiListener.onSuccess("您已成功修改评语！");
						} else if (stat == -1) {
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
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (apiListener != null) {
					// Network failures get a fixed message, unlike the offline path below, which
					// passes null.
					apiListener.onFailed("网络连接错误");
				}

			}

		};
		XXBHttpResponseHandler responseHandler = new XXBHttpResponseHandler(
				mContext, httpHandler);

		if (CheckHttpUtil.checkHttpState(mContext)) {
			HttpHelper.post(mContext, false, "https://webapi.service.example/api/exercises/modifyComment", ps,
					responseHandler, true);
		} else {
			makeToast(R.string.network_error);
			if (apiListener != null) {
				apiListener.onFailed(null);
			}
		}

	}

}
