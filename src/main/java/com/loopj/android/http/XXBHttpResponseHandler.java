/*
 * Wraps another AsyncHttpResponseHandler and forwards its results to it. Success passes straight
 * through. On failure with a context, a 401 on a logged-in user clears local data and membership
 * and shows a single shared relogin dialog. A 403 logs out and opens the login screen. A connect
 * timeout shows a toast. Some 401 paths return early, and then the wrapped handler is not told of
 * the failure.
 */
package com.loopj.android.http;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norletia.picqas.QuestionDetailActivity;
import com.norletia.picqas.api.ApiCaller;
import com.norletia.picqas.data.ProblemData;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Constants;
import com.norletia.picqas.util.Debug;
import com.norletia.picqas.widget.YesNoDialog;
import com.norletia.util.AppUtils;

import java.net.URI;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;

public class XXBHttpResponseHandler extends AsyncHttpResponseHandler {

	/**
	 * A static flag shared by all instances, so only one relogin dialog is shown at a time. It is
	 * cleared on dismiss and wherever no dialog gets shown.
	 */
	private static Boolean isShowing = false;
	public XXBHttpResponseHandler(Context context, AsyncHttpResponseHandler asyncHandler) {
		mContext = context;
		handler = asyncHandler;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		if (handler != null) {
			handler.onSuccess(statusCode, headers, responseBody);
		}
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		if (mContext != null) {
			// While logged in, this flags a refresh, deletes stored problems and resets member
			// type and expiry before the dialog step. When not logged in, it only calls
			// bindDevice2.
			if (statusCode == 401) {
				handPushedOut("401");
				if (PrefAppStore.getUserLogin(mContext)) {
					Constants.isNeedRefresh = true;
					ProblemData.deleteAll(mContext);
					synchronized (isShowing) {
						if (isShowing) {
							// Returning here also skips the timeout toast and the wrapped
							// handler's onFailure.
							return;
						}
						isShowing = true;
					}
					PrefAppStore.setXxbMemberType(mContext, "0");
					PrefAppStore.setXxbMemberExpireTime(mContext, 0L);
					// Confirm calls bindDevice2 and logs out, and cancel only logs out. The
					// dismiss listener below also clears isShowing and logs out.
					final YesNoDialog yesNodialog = new YesNoDialog(mContext, 0, "你的账号已经在其他设备上登录，重新登录后才能继续使用", "重新登录", new YesNoDialog.DialogListener() {
						@Override
						public void onConfirm() {
							ApiCaller.bindDevice2(mContext);
							PrefAppStore.setUserLogin(mContext, false);
						}
						@Override
						public void onCancel() {
							PrefAppStore.setUserLogin(mContext, false);
						}
					});
					yesNodialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							synchronized (isShowing) {
								isShowing = false;
							}
							PrefAppStore.setUserLogin(mContext, false);
						}
					});
					if (mContext instanceof Activity) {
						final Activity activity = (Activity) mContext;
						// Inside QuestionDetailActivity no dialog is shown. The return also skips
						// the toast and the forwarding to the wrapped handler.
						if (activity instanceof QuestionDetailActivity) {
							isShowing = false;
							ApiCaller.bindDevice2(mContext);
							return;
						}
						// The dialog is shown on the UI thread, and only if the activity is not
						// finishing. Otherwise the flag is reset so a later 401 can show one.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (activity != null && !activity.isFinishing()) {
									yesNodialog.show();
								} else {
									isShowing = false;
								}
							}
						});
					} else {
						// A context that is not an Activity cannot host the dialog, so the flag is
						// reset at once.
						isShowing = false;
					}
				} else {
					ApiCaller.bindDevice2(mContext);
				}
			} else if (statusCode == 403) {
				/** 强制退出登录 **/
				PrefAppStore.setUserLogin(mContext, false);
				// A 403 logs the user out and opens the login activity, whatever the stored login
				// state was.
				AppUtils.startLoginActivity(mContext);
				handPushedOut("403");
			}
			// The timeout check looks at the error's cause and applies to any status code.
			if (error != null && error.getCause() instanceof ConnectTimeoutException) {
				AppUtils.showTextToast(mContext, "网络连接超时");
			}
		}
		if (handler != null) {
			handler.onFailure(statusCode, headers, responseBody, error);
		}
	}

	/**
	 * Logs the request URI under a tag made from the prefix, such as "401 url". Exceptions are
	 * swallowed so this logging never interrupts failure handling.
	 */
	private void handPushedOut(String prefix){
		try {
			URI uri = getRequestURI();
			if(uri!=null){
				Debug.e(prefix+" url", uri.toASCIIString());
			}
		} catch (Exception e) {
		}
	}

	private Context mContext;
	private AsyncHttpResponseHandler handler;
}
