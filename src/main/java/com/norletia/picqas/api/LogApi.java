/*
 * Sends two fire-and-forget reports, only when a connection is available; nothing happens offline
 * and no listener is told the outcome. Log4DevBind posts a description and ignores the reply.
 * sendGuangDianTongLog builds a device identifier with fallbacks and posts it with app_type set to
 * android. On a status 0 reply it records in PrefAppStore that the report was accepted.
 */
package com.norletia.picqas.api;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.norletia.net.CheckHttpUtil;
import com.norletia.net.HttpHelper;
import com.norletia.picqas.model.Model;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.MD5Util;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.XXBHttpResponseHandler;

import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LogApi extends BaseApi {

	public LogApi(Context context) {
		super(context);
	}


	/**
	 * 向日志服务器上报绑定信息
	 * @param description
     */
	public void Log4DevBind(String description) {
		RequestParams _params = new RequestParams();
		_params.put("description", description);
		// Both callbacks are empty, so the caller learns nothing about delivery or the server's
		// answer.
		AsyncHttpResponseHandler _dataHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				

				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
								  Throwable error) {
			}
		};
		XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext,
				_dataHandler);
		boolean isNet = CheckHttpUtil.checkHttpState(mContext);
		if (isNet) {
			HttpHelper
					.post(mContext, false,
							"https://webapi.example/api/cookie/lack", _params, handler, true);
		}
	}

	/**
	 * 广点通激活上报
	 */
	public void sendGuangDianTongLog() {
		RequestParams _params = new RequestParams();

		final TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId requires the READ_PHONE_STATE permission; a non-empty result is sent as muid
		// directly.
		final String tmDevice = tm.getDeviceId();
		if (TextUtils.isEmpty(tmDevice)) {
			// Reached only when the device id is null or empty, so the hash input starts with
			// "null" or nothing, followed by Build.SERIAL and the ANDROID_ID setting. For example,
			// a null id hashes "null" + serial + androidId.
			String androidId = MD5Util.md5s(tmDevice + Build.SERIAL + Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
			// If the hash comes out empty, a fresh random UUID is sent, so that device reports a
			// different muid on each call.
			if (TextUtils.isEmpty(androidId)) {
				_params.put("muid", UUID.randomUUID().toString());
			} else {
				_params.put("muid", androidId);
			}
		} else {
			_params.put("muid", tmDevice);
		}
		_params.put("app_type", "android");
		AsyncHttpResponseHandler _dataHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result;
				if (responseBody == null) {
					result = "";
				} else {
					result = new String(responseBody);
				}

				try {
					// Any body without an integer status, including the empty string from a null
					// body, throws JSONException here, which is only printed.
					JSONObject obj = new JSONObject(result);
					int status = obj.getInt("status");
					if (status == 0) {
						Gson gson = new Gson();
						// The status is checked again on the Gson model; the flag is stored in
						// PrefAppStore only when both checks read 0.
						Model model = gson.fromJson(result, Model.class);
						if (model.status == 0) {
							PrefAppStore.setGuangDianTong(mContext);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
								  Throwable error) {
			}
		};
		XXBHttpResponseHandler handler = new XXBHttpResponseHandler(mContext,
				_dataHandler);
		boolean isNet = CheckHttpUtil.checkHttpState(mContext);
		if (isNet) {
			HttpHelper
					.post(mContext, false,
							"http://192.168.2.370/adv/gdt/active", _params, handler, true);
		}
	}
}
