/*
 * Generic payment screen configured by Intent extras: a title resource, a PayUtilHelper.PaySource
 * under "payType", whether the left button shows, and the right button images. handleIntent reads
 * these before super.onCreate, so they are set before anything the superclass does in onCreate.
 * PayUtilHelper picks the BasePayFragment for the source. RechargeHandler turns payment messages
 * into that fragment's postAliSucc, postAliFailed, postWXSucc and postWXFailed calls. The latest
 * instance is kept in the static _activity for toasts and cleared in onDestroy.
 */
package com.norletia.picqas;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.model.PayModel;
import com.norletia.picqas.pay.PayUtilHelper;
import com.norletia.util.AppUtils;
import com.alipay.android.app.msp.c;
import com.alipay.android.app.msp.d;

import java.lang.ref.WeakReference;

public class BasePayActivity extends BaseFragmentActivity implements BaseApi.APIListener {
	public static final int REQUEST_CODE_RECHARGE = 1000;
	public static final int RESULT_CODE_RECHARGE_CARD = 1001;
	public static final int RESULT_CODE_RECHARGE_ALIPAY = 1002;
	public static final int RESULT_CODE_RECHARGE_WX = 1003;
	public static final int RESULT_CODE_RECHARGE_TC = 1004;
	public static final int RESULT_CODE_RECHARGE_WX_ERR = 1005;
	/**
	 * Static, so RechargeHandler's toasts go through the most recently created instance. It is set
	 * in onCreate and set to null in onDestroy.
	 */
	protected static BasePayActivity _activity;
	private int resourceId;
	/**
	 * Static and shared by all instances. It counts consecutive empty Alipay results and resets on
	 * the first non-empty one.
	 */
	private static int payFailCount = 0;
	private PayUtilHelper.PaySource paySource;
	private BasePayFragment payFragment;
	private int mRightBtnNormalId = 0;
	private int mRightBtnPressedId = 0;
	private boolean mLeftBtnShow = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		handleIntent();
		super.onCreate(savedInstanceState);
		_activity = this;
		initFragments();
	}

	private void initFragments() {
		setContentView(R.layout.audio_wallet_activity);
		payFragment =new PayUtilHelper().getFragment(paySource);
		// If PayUtilHelper returns no fragment for the source, no transaction is made and the
		// container stays empty.
		if(payFragment != null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.my_wallet_activity, payFragment).
					commitAllowingStateLoss();
		}
	}

	@Override
	public void onSuccess(Object result) {

	}

	@Override
	public void onFailed(Object result) {

	}

	@Override
	public int titleRes() {
		return resourceId;
	}

	private void handleIntent() {
		Intent intent = getIntent();
		resourceId = intent.getIntExtra("titleResId", 0);
		// A missing extra gives a null paySource, which is passed straight to
		// PayUtilHelper.getFragment.
		paySource = (PayUtilHelper.PaySource) intent.getSerializableExtra("payType");
		mLeftBtnShow = intent.getBooleanExtra("leftBtnShow",true);
		mRightBtnNormalId  = intent.getIntExtra("rightBtnNormalResId",0);
		mRightBtnPressedId = intent.getIntExtra("rightBtnPressedResId",0);
	}

	@Override
	public boolean isBackBtnShow() {
		return mLeftBtnShow;
	}

	@Override
	public int leftBtnRes() {
		// Returns 0 instead of the base icon when leftBtnShow was false.
		return mLeftBtnShow ? super.leftBtnRes(): 0;
	}

	@Override
	public int rightBtnRes() {
		return mRightBtnNormalId;
	}

	@Override
	public int rightBtnClickRes() {
		return mRightBtnPressedId;
	}

	@Override
	public void onRightClicked() {
		// The right button closes the screen without setting a result.
		finish();
	}

	public class RechargeHandler extends Handler {
		private WeakReference<BasePayActivity> mActivity ;

		RechargeHandler(BasePayActivity rechargeActivity) {
			mActivity = new WeakReference<>(rechargeActivity);
		}
		@Override
		public void handleMessage(Message msg) {

			if(mActivity != null) {
				switch (msg.what) {
					// what 1 carries a PayModel from the Alipay call; an empty payResult counts as
					// a failed call.
					case 1:  // 支付宝
						PayModel model = (PayModel) msg.obj;
						Object[] failArgs = new Object[2];
						if (TextUtils.isEmpty(model.payResult)) {
							// The post-increment compares the old count. The first three empty
							// results (counts 0, 1, 2) show the retry toast, and the fourth and
							// later show the reinstall toast.
							if (payFailCount++ >= 3) {
								AppUtils.showTextToast(_activity, "调用支付宝失败，请重装支付宝后重试。");
							} else {
								AppUtils.showTextToast(_activity, "调用支付宝失败，请稍后重试。");
							}
							failArgs[0] = model;
							BasePayActivity.this.payFragment.postAliFailed(failArgs);
							return;
						}
						// A non-empty result resets the shared failure counter before the reply is
						// parsed.
						payFailCount = 0;
						d orderResult = new d(model.payResult);
						c result = orderResult
								.a();
						// Either of these two codes goes to postAliSucc. Any other code goes to
						// postAliFailed, with both the model and the parsed result in failArgs.
						if ("9000".equals(result.a) || "8000".equals(result.a)) {
							BasePayActivity.this.payFragment.postAliSucc(model);
						} else {
							failArgs[0] = model;
							failArgs[1] = result;
							BasePayActivity.this.payFragment.postAliFailed(failArgs);
						}
						break;
					// what 2 and what 4 carry an object whose text is shown as a toast and then
					// passed on as the failure.
					case 2:
						AppUtils.showTextToast(_activity, msg.obj.toString());
						//调用支付宝失败
						BasePayActivity.this.payFragment.postAliFailed(msg.obj);
						break;
					case 3:
						// what 3 carries an Intent; an absent or empty "err" extra means success.
						Intent data = (Intent) msg.obj;
						String err = data.getStringExtra("err");
						if (TextUtils.isEmpty(err)) {
							BasePayActivity.this.payFragment.postWXSucc(data);
						} else {
							BasePayActivity.this.payFragment.postWXFailed(data);
						}
						break;
					case 4:
						AppUtils.showTextToast(_activity, msg.obj.toString());
						//调用微信支付失败
						BasePayActivity.this.payFragment.postWXFailed(msg.obj);
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Created during instance construction, so it binds to the Looper of the thread that
	 * constructs the activity.
	 */
	public RechargeHandler mHandler = new RechargeHandler(this);


	@Override
	public void onDestroy() {
		super.onDestroy();
		_activity = null;
		// Drops queued payment messages so that none are handled after the activity is destroyed.
		if(mHandler != null) mHandler.removeCallbacksAndMessages(null);
	}
}
