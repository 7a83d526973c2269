/*
 * Handles the Tencent SDK login callback. The constructors create one shared Tencent instance on
 * first use. onComplete turns the login response into an openid and access token and passes them
 * to the optional LoginSuccess callback.
 */
package com.norletia.picqas.util;

import android.app.Activity;
import android.content.Context;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QQLogin implements IUiListener {
	private Context context;
	/**
	 * Static, so every QQLogin shares the instance created by whichever constructor runs first.
	 */
	public static Tencent mTencent;
	private LoginSuccess successListener;
	public QQLogin(Context context,LoginSuccess successListener) {
		this.context = context;
		this.successListener = successListener;
		if(mTencent==null){
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
		}
	}

	public QQLogin(Context context){
		this.context = context;
		if(mTencent==null){
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
		}
	}
	
	public interface LoginSuccess{
		void doAfterComplete(String openid, String access_token);
	}
	
	@Override
	public void onComplete(Object response) {
		Debug.e("", "");
		// The context is cast to Activity for the toasts, so it must be an Activity. A null or
		// empty response stops here without calling the listener.
		if (null == response) {
			Utils.showToast((Activity)context, "授权失败");
			return;
		}
		JSONObject jsonResponse = (JSONObject) response;
		if (null != jsonResponse && jsonResponse.length() == 0) {
			Utils.showToast((Activity)context, "授权失败");
			return;
		}
		Utils.showToast((Activity)context, "授权成功");
		String openid = null;
		String access_token = null;
		// If either field is missing, the JSONException is printed and the listener still runs,
		// with null for each value not read.
		try {
			openid = ((JSONObject) response).getString("openid");
			access_token = ((JSONObject) response).getString("access_token");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(successListener!=null){
			successListener.doAfterComplete(openid,access_token);
		}
		
	}
	
	@Override
	public void onError(UiError e) {
	}

	@Override
	public void onCancel() {
	}

	protected void doComplete(JSONObject values) {
		try {
			values.getString("openid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
