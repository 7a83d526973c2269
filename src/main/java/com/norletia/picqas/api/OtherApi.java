package com.norletia.picqas.api;

import android.content.Context;

import com.norletia.net.CheckHttpUtil;
import com.norletia.net.HttpHelper;
import com.norletia.picqas.prefs.PrefAppStore;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.XXBHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests that belong to no feature area, such as the start-up splash picture.
 */
public class OtherApi extends BaseApi {

	public OtherApi(Context context) {
		super(context);
	}

	/**
	 * 获取启动页图片地址
	 * Answer: {status, msg, result: {url}}. With status 0 the url is stored through
	 * PrefAppStore.setSplashUrl (an empty url clears the stored one) and the listener gets the url.
	 */
	public void getSplashScreen() {
		RequestParams params = new RequestParams();
		AsyncHttpResponseHandler dataHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String resultString = "";
				if (responseBody != null) {
					resultString = new String(responseBody);
				}
				try {
					JSONObject json = new JSONObject(resultString);
					if (json.optInt("status", -1) == 0) {
						JSONObject result = json.optJSONObject("result");
						String url = result != null ? result.optString("url", "") : "";
						PrefAppStore.setSplashUrl(mContext, url);
						if (apiListener != null) {
							apiListener.onSuccess(url);
						}
					} else if (apiListener != null) {
						apiListener.onFailed(json.optString("msg"));
					}
				} catch (JSONException e) {
					if (apiListener != null) {
						apiListener.onFailed(null);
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
		if (CheckHttpUtil.checkHttpState(mContext)) {
			HttpHelper.post(mContext, false, "https://webapi.example/api/other/splashScreen", params, handler, true);
		}
	}
}
