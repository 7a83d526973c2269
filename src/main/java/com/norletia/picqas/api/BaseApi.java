/*
 * Gives each API class a shared context, a result listener and UI helpers used around network
 * calls. Subclasses hand results to apiListener, whose onSuccess and onFailed take plain Object
 * payloads, so a caller must know what each request sends: in the shown subclasses this is a
 * model, a String, a byte array or null. makeToast draws a full-screen, text-only message from the
 * toast_layout layout. dismissProgress closes a dialog and ignores any error from dismissing it.
 */
package com.norletia.picqas.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.norletia.picqas.R;
import com.norletia.util.AppUtils;

public class BaseApi {
	/**
	 * Null until setAPIListener is called; some subclasses call it without a null check, so it
	 * must be set before their requests start.
	 */
	protected APIListener apiListener;

	public void setAPIListener(APIListener apiListener) {
		this.apiListener = apiListener;
	}

	public interface APIListener {
		public void onSuccess(Object successResult);

		public void onFailed(Object failedMes);
	}

	/**
	 * The reply body as the given model, or null when the body is empty or not such JSON.
	 */
	protected static <T> T parseModel(String body, Class<T> modelClass) {
		try {
			// Uses a new Gson per call; any JsonParseException, including syntax errors, becomes
			// null, so callers need only a null check.
			return new Gson().fromJson(body, modelClass);
		} catch (JsonParseException e) {
			return null;
		}
	}

	public BaseApi(Context ctx) {
		mContext = ctx;
	}

	final Context mContext;

	/**
	 * Only stored and read in this class; it stays false unless a caller sets it.
	 */
	protected boolean isFromCache = false;

	public Context getContext() {
		return mContext;
	}

	public boolean isFromCache() {
		return isFromCache;
	}

	public void setFromCache(boolean isFromCache) {
		this.isFromCache = isFromCache;
	}

	protected void makeToast(String errormessage) {
		if (errormessage != null) {
			// The context is cast to Activity to reach its inflater, so this helper needs an
			// Activity context; a null message shows nothing.
			View errorView = ((Activity) mContext).getLayoutInflater().inflate(
					R.layout.toast_layout, null);
			Toast errorToast = new Toast(mContext);

			RelativeLayout img = (RelativeLayout) errorView
					.findViewById(R.id.text_img);
			RelativeLayout text_noly = (RelativeLayout) errorView
					.findViewById(R.id.text_noly);
			TextView succuss_fail_tv = (TextView) errorView
					.findViewById(R.id.succuss_fail_tv);

			TextView text_only_tv = (TextView) errorView
					.findViewById(R.id.text_only_tv);
			// Both text views get the same message, but only the text_noly block stays visible
			// after the next two lines.
			succuss_fail_tv.setText(errormessage);
			text_only_tv.setText(errormessage);

			img.setVisibility(View.GONE);
			text_noly.setVisibility(View.VISIBLE);
			// FILL stretches the toast view over the screen, with zero offsets.
			errorToast.setGravity(Gravity.FILL, 0, 0);
			errorToast.setDuration(Toast.LENGTH_SHORT);
			errorToast.setView(errorView);
			errorToast.show();
		}

	}

	protected void makeToast(int resId) {
		// Unlike the String overload, this one guards on a null context instead of a null message,
		// and resId must resolve in the context's resources.
		if (mContext != null) {
			View errorView = ((Activity) mContext).getLayoutInflater().inflate(
					R.layout.toast_layout, null);
			Toast errorToast = new Toast(mContext);

			RelativeLayout img = (RelativeLayout) errorView
					.findViewById(R.id.text_img);
			RelativeLayout text_noly = (RelativeLayout) errorView
					.findViewById(R.id.text_noly);
			TextView succuss_fail_tv = (TextView) errorView
					.findViewById(R.id.succuss_fail_tv);

			TextView text_only_tv = (TextView) errorView
					.findViewById(R.id.text_only_tv);
			succuss_fail_tv.setText(getContext().getResources().getText(resId));
			text_only_tv.setText(getContext().getResources().getText(resId));

			img.setVisibility(View.GONE);
			text_noly.setVisibility(View.VISIBLE);
			errorToast.setGravity(Gravity.FILL, 0, 0);

			errorToast.setDuration(Toast.LENGTH_SHORT);
			errorToast.setView(errorView);
			errorToast.show();
		}
	}

	protected void dismissProgress(AlertDialog progressDialog) {
		try {
			// Skips dialogs with no window, and any exception from dismiss is swallowed so closing
			// a progress dialog never reaches the caller as an error.
			if (progressDialog != null && progressDialog.getWindow() != null) {
				progressDialog.dismiss();
			}
		} catch (IllegalArgumentException e) {

		} catch (Exception e) {
		}
	}

}
