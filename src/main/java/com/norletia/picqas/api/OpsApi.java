/*
 * Requests the banner list with an empty POST and reports the result through the listener
 * inherited from BaseApi. The answer body is parsed with Gson into OpsUriModel. Status 0 with a
 * banner list reaches onSuccess; any other answer, a parse error or a network failure reaches
 * onFailed.
 */
package com.norletia.picqas.api;

import android.content.Context;

import com.norletia.net.HttpHelper;
import com.norletia.picqas.model.OpsUriModel;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.XXBHttpResponseHandler;

import org.apache.http.Header;

/**
 * 运营活动（热门活动 banner）接口
 */
public class OpsApi extends BaseApi {

	public OpsApi(Context context) {
		super(context);
	}

	/**
	 * 获取热门活动列表
	 * Answer: {status, msg, banners: [{_id, name, picture_url, url}]}. Status 0 with a banner list
	 * goes to onSuccess as an OpsUriModel; anything else, and a network failure, goes to onFailed.
	 */
	public void getOpsUri() {
		// The request carries no parameters.
		RequestParams params = new RequestParams();
		AsyncHttpResponseHandler dataHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String resultString = "";
				// A null body becomes an empty string, for which Gson returns null, so it ends in
				// onFailed with no message.
				if (responseBody != null) {
					resultString = new String(responseBody);
				}
				OpsUriModel model = null;
				// Malformed JSON throws from Gson and is treated the same as no model.
				try {
					model = new Gson().fromJson(resultString, OpsUriModel.class);
				} catch (Exception e) {
					model = null;
				}
				// Without a listener the result is dropped.
				if (apiListener != null) {
					if (model != null && model.status == 0 && model.banners != null) {
						apiListener.onSuccess(model);
					} else {
						// The server's msg is passed on only when a model was parsed; for example,
						// status 1 hands over its msg, while an unparseable body hands over null.
						apiListener.onFailed(model != null ? model.msg : null);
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
		// false sends the request asynchronously, so the results arrive later through the handler.
		HttpHelper.post(mContext, false, "https://webapi.example/api/ops/banners", params, handler, true);
	}
}
