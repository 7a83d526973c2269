/*
 * Hosts the audio wallet screen. It adds an AudioWalletFragment once the first layout pass is done
 * and sends the action-bar text button to RechargeOptionActivity. When that activity returns
 * RESULT_CODE_RECHARGE_CARD, or when the overridden RechargeSucc hook is called, it shows a toast
 * and reloads page one of the record fragment that AudioWalletFragment registered through
 * setRecordFragment. Leaving by the back key or the left button finishes with result code 105.
 */
package com.norletia.picqas;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norletia.net.CheckHttpUtil;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.PayWalletApi;
import com.norletia.picqas.fragment.XxbMemberFragment;
import com.norletia.picqas.util.Utils;
import com.norletia.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

public class AudioWalletActivity extends BasePayResultActivity implements BaseApi.APIListener {
	static public final int REQUEST_CODE_RECHARGE = 1000;
	static public final int RESULT_CODE_RECHARGE_CARD = 1001;
	private AudioWalletRecordFragment audioWalletRecordFragment;
	private AudioWalletFragment audioWalletFragment;
	public String orderNo = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_wallet_activity);
		initFragments();
		// getOrderStatus below passes calls to this inherited field, so the field must be assigned
		// in onCreate before any status query arrives.
		orderStatusApi = new PayWalletApi(this);
	}

	private void initFragments() {
		// The two nested posts push the fragment transaction past the decor view's next message
		// and then onto mHandler's queue, so it runs after onCreate returns.
		// commitAllowingStateLoss keeps this late commit from throwing if state has already been
		// saved.
		getWindow().getDecorView().post(new Runnable() {

			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						audioWalletFragment = new AudioWalletFragment();
						getSupportFragmentManager().beginTransaction()
								.replace(R.id.my_wallet_activity, audioWalletFragment)
								.commitAllowingStateLoss();
					}
				});
			}
		});
	}

	/**
	 * AudioWalletFragment calls this while it builds its view. The stored fragment can be null,
	 * which is why RechargeSucc checks it.
	 */
	public void setRecordFragment(AudioWalletRecordFragment fragment) {
		this.audioWalletRecordFragment = fragment;
	}

	@Override
	public void onSuccess(Object result) {

	}

	@Override
	public void onFailed(Object result) {

	}

	@Override
	public int titleRes() {
		return R.string.my_wallet_title;
	}

	@Override
	public int rightBtnRes() {
		return R.drawable.selector_member;
	}

	@Override
	public void onRightClicked() {
		XxbMemberFragment.startXxbMemberActivityForResult(this);
	}

	@Override
	public void rightTextViewClick() {
		// Rapid repeated taps are dropped. Recharge options open only when CheckHttpUtil reports a
		// connection; otherwise a network-error toast is shown.
		if(Utils.isFastDoubleClick()) return;
		if(CheckHttpUtil.checkHttpState(this)) {
			startActivityForResult( new Intent(AudioWalletActivity.this, RechargeOptionActivity.class), REQUEST_CODE_RECHARGE);
		} else {
			AppUtils.showTextToast(this, getResources().getString(R.string.network_error));
		}
	}

	@Override
	public int getTextViewStyle() {
		return R.style.actionbar_right_text;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the card result from the recharge request triggers success handling here; any other
		// request or result code does nothing further.
		if(requestCode == REQUEST_CODE_RECHARGE && resultCode == RESULT_CODE_RECHARGE_CARD) {
			RechargeSucc(this);
		}
	}

	@Override
	public void getOrderStatus(String tradeNO, int payType) {
		orderStatusApi.getOrderStatus(tradeNO, payType);
	}

	@Override
	protected void RechargeSucc(Context mContext) {
		AppUtils.showTextToast(mContext, "恭喜您，购买成功");
		if(audioWalletRecordFragment != null) {
			// Reloads page 1 with PAGE_COUNT rows and isPull2R false. When that fragment shows
			// purchases, its page-one response also refreshes the coin total.
			audioWalletRecordFragment.getAudioHistoryList(Boolean.valueOf(false),Integer.valueOf(AudioWalletRecordFragment.PAGE_COUNT),Integer.valueOf(1));
		}
	}

	@Override
	public void onLeftClicked() {
		onReturnBack();
	}

	@Override
	public void onBackPressed() {
		onReturnBack();
	}

	private void onReturnBack() {
		// Both exit paths, onLeftClicked and onBackPressed, come through here, so 105 is returned
		// on each of them.
		setResult(105);
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
