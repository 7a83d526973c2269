/*
 * Shows a location dialog with an icon, a message and two buttons, and moves it through three
 * states: locating, success with an address, and failed. onCreate binds the views and calls
 * initState, which reads the application's cached AMapLocation to pick success or failure.
 * Entering the locating state creates a LocationManager that reports back through
 * onLocationFinish. That callback caches the result, updates the view if the dialog is showing,
 * and releases the manager; onStop also releases it. Every view update goes through setState,
 * which posts to the UI thread.
 */
package com.norletia.picqas.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norletia.picqas.EDUApplication;
import com.norletia.picqas.R;
import com.norletia.picqas.location.LocationManager;
import com.norletia.picqas.util.Debug;
import com.amap.api.location.AMapLocation;

public class LocationDialog extends Dialog implements LocationManager.LocationFinishedListener {
	public static int STATE_LOCATING = 0;
	public static int STATE_SUCCESS = 1;
	public static int STATE_FAILED = 2;

	public interface DialogListener {
		public void onLeftBtnClicked();

		public void onRightBtnClicked();
	}

	private DialogListener mListener;
	private Activity mActivity;
	private LocationManager locationManager;
	private TextView mMsgTv;
	private ImageView mPicIv;
	private Button mLeftBtn;
	private Button mRightBtn;
	private String mLeftStr;
	private String mRightStr;
	private String mMsgStr;
	/**
	 * Starts as success so the first setState never tries to clear a locating animation.
	 */
	private int mPreviousState = STATE_SUCCESS;

	/**
	 * Lets the caller choose the theme; the other constructor uses R.style.class_dialog.
	 */
	public LocationDialog(Activity activity, int ThemeResId, int ojbk, String left, String right, String message,
			DialogListener listener) {
		super(activity, ThemeResId);
		mActivity = activity;
		mLeftStr = left;
		mRightStr = right;
		mMsgStr = message;
		mListener = listener;
	}

	public LocationDialog(Activity activity, String message, String left, String right, DialogListener listener) {
		super(activity, R.style.class_dialog);
		mActivity = activity;
		mLeftStr = left;
		mRightStr = right;
		mMsgStr = message;
		mListener = listener;
	}

	public void setMessage(String message) {
		mMsgStr = message;
	}

	public void setState(int state) {
		setState(state, "");
	}

	/**
	 * Does nothing if the activity is gone or finishing. The posted task also does nothing before
	 * onCreate has bound the icon and text views, and then mPreviousState is left unchanged.
	 */
	public void setState(final int state, final String address) {
		if (mActivity == null || mActivity.isFinishing()) {
			return;
		}
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (mPicIv != null && mMsgTv != null) {
					// Only a change out of the locating state clears the icon animation, so
					// repeated success or failed calls skip it.
					if (mPreviousState == STATE_LOCATING && state != STATE_LOCATING) {
						if (mPicIv.getAnimation() != null) {
							mPicIv.clearAnimation();
						}
					}
					if (state == STATE_SUCCESS) {
						mPicIv.setImageResource(R.drawable.location_success);
						mMsgTv.setText(address);
					} else if (state == STATE_LOCATING) {
						if (locationManager == null) {
							locationManager = new LocationManager(mActivity, LocationDialog.this);
						}
						// The drawable is cast to AnimationDrawable, so the loading resource must
						// be an animation list.
						mPicIv.setImageResource(R.drawable.loading_orange_anim);
						final AnimationDrawable animationDrawable = (AnimationDrawable) mPicIv.getDrawable();
						animationDrawable.start();
						mMsgTv.setText("正在定位...");
					} else if (state == STATE_FAILED) {
						mMsgTv.setText(mActivity.getResources().getString(R.string.location_failed_msg));
						mPicIv.setImageResource(R.drawable.location_faied);
					}
					mPreviousState = state;
				}
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_dialog);
		mPicIv = (ImageView) findViewById(R.id.iv_location_state);
		mMsgTv = (TextView) findViewById(R.id.tv_location_dialog_msg);
		mLeftBtn = (Button) findViewById(R.id.btn_location_left);
		mRightBtn = (Button) findViewById(R.id.btn_location_right);
		mMsgTv.setText(Html.fromHtml(mMsgStr));

		mLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onLeftBtnClicked();
				}
				dismiss();
			}
		});
		mLeftBtn.setText(mLeftStr);
		// Unlike the left button, the right button does not dismiss; the listener decides what
		// happens.
		mRightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onRightBtnClicked();
				}
			}
		});
		mRightBtn.setText(mRightStr);

		// 初始化状态
		initState();
	}

	@Override
	protected void onStop() {
		// 提前停止定位
		if (locationManager != null) {
			locationManager.removeLocation();
			locationManager = null;
		}
		Debug.e("LocationDialog", "onStop");
		super.onStop();
	}

	public void initState() {
		AMapLocation amapLocation = EDUApplication.getInstance().getLocation();
		// A missing location or an empty address counts as failure.
		if (amapLocation == null || TextUtils.isEmpty(amapLocation.getAddress())) {
			setState(LocationDialog.STATE_FAILED);
		} else {
			setState(LocationDialog.STATE_SUCCESS, amapLocation.getAddress());
		}
	}

	@Override
	public void onLocationFinish(AMapLocation aMapLocation) {

		if (aMapLocation != null) {
			EDUApplication.getInstance().setLocation(aMapLocation);
			Debug.e("locationDialog", "获取位置成功 纬度 : " + aMapLocation.getLatitude() + " 经度 : "
					+ aMapLocation.getLongitude());
			if (isShowing()) {
				// Coordinates with both absolute values below 0.000001, such as 0.0 and 0.0, are
				// treated as failed.
				if (Math.abs(aMapLocation.getLatitude()) < 0.000001 && Math.abs(aMapLocation.getLongitude()) < 0.000001) {
					setState(LocationDialog.STATE_FAILED);
				} else {
					setState(LocationDialog.STATE_SUCCESS, aMapLocation.getAddress());
				}
			}
		}
		// Releasing the manager after each result makes the next locating state create a fresh
		// one.
		if (locationManager != null) {
			locationManager.removeLocation();
			locationManager = null;
		}
	}
}
