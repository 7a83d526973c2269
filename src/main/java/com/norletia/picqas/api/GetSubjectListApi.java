/*
 * Requests the topic list, with the stored token in the form and the stored cookie as a header. It
 * posts the raw data handler straight to HttpHelper, with no XXBHttpResponseHandler wrapper and no
 * connectivity check first. A body that Gson cannot parse as PostWhole reaches the listener as the
 * exception text. A transport failure reaches it as the error's text, or "failed" when no error is
 * given.
 */
package com.norletia.picqas.api;

import android.content.Context;

import com.norletia.net.HttpHelper;
import com.norletia.picqas.model.PostWhole;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Debug;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class GetSubjectListApi extends BaseApi {

	final static String TAG = GetSubjectListApi.class.getSimpleName();
	
	private Context context;

	public GetSubjectListApi(Context context) {
		super(context);
		this.context= context;
	}

	public void getSubjectList(int type, int count) {

		RequestParams _params = new RequestParams();

		// The token is read with the stored context and the cookie with getContext(); both are
		// read once per call, before the request is built.
		String vToken = PrefAppStore.getToken(context);

		String vCookie = PrefAppStore.getCookie(getContext());

		_params.put("token", vToken);

		_params.put("type", type + "");

		_params.put("count", count + "");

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
						PostWhole _whole = gson.fromJson(result,
								PostWhole.class);
						Debug.e("", "success.....");
					} catch (JsonSyntaxException e) {
						apiListener.onFailed(e.toString());
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				Debug.e(TAG, "failed......");
				if (apiListener != null) {
					// error may be null here, so a fixed string is passed instead of dereferencing
					// it.
					apiListener.onFailed(error != null ? error.toString() : "failed");
				}
			}
		};

		HttpHelper.addHeader(false, vCookie);

		Debug.e(TAG,
				"url is https://webapi.example/api/studytopic/list");
		HttpHelper.post( mContext, false,
				"https://webapi.example/api/studytopic/list", _params, _dataHandler,
				true);
	}

}
