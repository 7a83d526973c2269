/*
 * Lets the user pick a VIP top-up amount, either a preset 1000, 3000 or 5000 or a typed amount,
 * and a payment method, then asks PayVipApi for payment request info. The choice is held in
 * rechargeSumMoney and rechargeType, and each change goes through btnRechargeClickable, which
 * enables the pay button only when both are set and the amount is at least 100. Payment outcomes
 * arrive in the post*Succ and post*Failed callbacks. Failures are reported through
 * sendFailedPayInfo, while successes save the entered name and mobile to PrefAppStore and either
 * return a result code to the launching activity or go to PayResultService through
 * onActivityResult. getFragmentResource must run before any of this, because it finds the views,
 * wires the listeners and creates mPayApi.
 */
package com.norletia.picqas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.picqas.R;
import com.norletia.picqas.api.BaseApi.APIListener;
import com.norletia.picqas.api.PayVipApi;
import com.norletia.picqas.model.PayModel;
import com.norletia.picqas.pay.PayUtilHelper;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Debug;
import com.alipay.android.app.msp.c;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

public class VipRechargePayFragment extends BasePayFragment implements OnClickListener, APIListener {
	private final String TAG = VipRechargePayFragment.class.getName();
	private View layoutView;
	private RelativeLayout rlOneThounds;
	private RelativeLayout rlThreeThounds;
	private RelativeLayout rlFiveThounds;
	private TextView one_thousand;
	private TextView one_thousand_nuit;
	private TextView three_thousand;
	private TextView three_thousand_nuit;
	private TextView five_thousand;
	private TextView five_thousand_unit;
	private TextView yuan;
	/**
	 * Colours for the preset tiles: colorB1 marks the selected tile's amount and unit, colorG2 is
	 * an unselected amount and colorG3 is an unselected unit label.
	 */
	private int colorB1 = Color.parseColor("#0091ff");
	private int colorG2 = Color.parseColor("#777777");
	private int colorG3 = Color.parseColor("#aeaeae");
	private EditText otherCount;
	private EditText baby_phone_nu;
	private EditText baby_name;
	private RelativeLayout rl_alipay;
	private RelativeLayout rl_wechat;
	private ImageView img_alipay_checked;
	private ImageView imgv_wx_checked;
	private Button btn_recharge;
	private String rechargeSumMoney;
	/**
	 * Stays 0 until a payment row is tapped, and btnRechargeClickable keeps the button disabled
	 * while it is 0.
	 */
	private int rechargeType;//充值方式 （1：支付宝，3：微信）
	private PayVipApi mPayApi;
	/**
	 * Read from the host activity's intent. When it equals "1", a successful payment is handed
	 * back to the caller with setResult instead of being processed here.
	 */
	private String type;

	public static final int REQUEST_CODE_RECHARGE = 1000;
	public static final int RESULT_CODE_RECHARGE_CARD = 1001;
	public static final int RESULT_CODE_RECHARGE_ALIPAY = 1002;
	public static final int RESULT_CODE_RECHARGE_WX = 1003;
	public static final int RESULT_CODE_RECHARGE_TC = 1004;
	public static final int RESULT_CODE_RECHARGE_WX_ERR = 1005;

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// 20000 and 20001 are the codes that postAliSucc and postWXSucc pass on, so only payment
		// results enter this branch.
		if (resultCode == 20000 || resultCode == 20001){
			// The service is created lazily on the first payment result and reused after that, but
			// its listener is replaced on every call.
			if (payResultService == null){
				payResultService = new PayResultService(getActivity(), PayUtilHelper.PaySource.COURSE_WARE);
			}

			payResultService.setListener(new PayResultService.PayResultListener() {
				@Override
				public void RechargeSucc(Context context) {
					// Reuses the incoming intent, with only its target changed, so extras such as
					// "order" reach VipLogActivity. The host activity is then finished.
					intent.setClass(_activity, VipLogActivity.class);
					startActivity(intent);
					_activity.overridePendingTransition(R.anim.fade, R.anim.hold);
					_activity.finish();
				}

				@Override
				public void RechargeNotYetSucc(Context context, String out_trade_no, int type) {
					payResultService.RechargeNotYetSucc(context, out_trade_no, type);
				}
			});

			payResultService.onActivityResult(getActivity(), requestCode, resultCode, intent);

		}
	}

	private PayResultService payResultService = null;

	@Override
	public void postAliSucc(Object obj) {
		// Saving the name and mobile here lets initView pre-fill both fields the next time the
		// screen opens.
		PrefAppStore.setSaleName(_activity, baby_name.getText().toString());
		PrefAppStore.setSaleMobile(_activity, baby_phone_nu.getText().toString());
		Intent intent = new Intent();
		PayModel payModel = (PayModel) obj;
		// The order number travels under the "order" extra, on both the setResult path and the
		// in-place path.
		intent.putExtra("order", payModel.result.orderNo);

		if (!TextUtils.isEmpty(type) && type.equals("1")){
			_activity.setResult(20000, intent);
			_activity.finish();
		}else{
			postPaySucc(20000, intent);
		}

	}

	@Override
	public void postAliFailed(Object obj) {
		Object[] objs = (Object[]) obj;
		if (objs != null) {
			PayModel payModel = (PayModel) objs[0];
			// The second array element is only null-checked and its a and c fields are forwarded.
			// When it is null, "-2" and a fixed message are sent instead. The trailing 1 is the
			// rechargeType for this method.
			c payResult = (c) objs[1];
			if (payResult != null) {
				mPayApi.sendFailedPayInfo(payModel.result.orderNo, payResult.a, payResult.c, 1);
			} else {
				mPayApi.sendFailedPayInfo(payModel.result.orderNo, "-2", "未知异常", 1);
			}
		}
	}

	@Override
	public void postWXSucc(Object WX_Result) {
		Intent intent = (Intent) WX_Result;
		PrefAppStore.setSaleName(_activity, baby_name.getText().toString());
		PrefAppStore.setSaleMobile(_activity, baby_phone_nu.getText().toString());

		if (!TextUtils.isEmpty(type) && type.equals("1")) {
			_activity.setResult(20001, intent);
			_activity.finish();
		}else {
			postPaySucc(20001, intent);
		}
	}

	@Override
	public void postWXFailed(Object WX_INFO) {
		// Anything other than an Intent is treated as null, so no failure report is sent. A report
		// also needs a non-empty "order" extra, and it is sent with rechargeType 3.
		Intent intent = WX_INFO instanceof Intent ? (Intent) WX_INFO : null;
		if (intent != null) {
			String order = intent.getStringExtra("order");
			String err = intent.getStringExtra("err");
			if (!TextUtils.isEmpty(order)){
				mPayApi.sendFailedPayInfo(order, err, err, 3);
			}
		}
	}

	private void postPaySucc(int requestCode, final Intent intent) {
		// Calls this fragment's own onActivityResult with request code 0 and result code 20001,
		// which always lands in the PayResultService branch.
		onActivityResult(0, 20001, intent);
	}

	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	};

	@Override
	protected View getFragmentResource(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layoutView = inflater.inflate(R.layout.activity_vip_recharge, null);
		// initView has to run first because onClickMethod attaches listeners to the views that
		// initView looks up.
		initView();
		onClickMethod();

		type = _activity.getIntent().getStringExtra("type");
		mPayApi = new PayVipApi(_activity);
		mPayApi.setAPIListener(this);

		return layoutView;
	}

	private void onClickMethod() {
		rlOneThounds.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clearing the custom amount runs its TextWatcher, which deselects every tile and
				// sets rechargeSumMoney to "". The tile is therefore highlighted and its amount
				// assigned only afterwards. For example, tapping the 3000 tile first disables the
				// button through the watcher, then highlights the tile and sets "3000", which
				// re-enables the button.
				otherCount.setText("");
				selectRlOneThounds();
				rechargeSumMoney = "1000";
				btnRechargeClickable();
			}

		});
		rlThreeThounds.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				otherCount.setText("");
				selectRlThreeThounds();
				rechargeSumMoney = "3000";
				btnRechargeClickable();

			}
		});
		rlFiveThounds.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				otherCount.setText("");
				selectRlFiveThounds();
				rechargeSumMoney = "5000";
				btnRechargeClickable();
			}
		});
		otherCount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (otherCount.getText().length() > 0){
					// A leading "0" clears the whole field, so amounts such as "05" cannot be
					// entered. The clear runs this watcher again with empty text.
					if (String.valueOf(otherCount.getText().toString().charAt(0)).equals("0")){
						otherCount.setText("");
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// The unit label is shown as soon as any edit starts. afterTextChanged hides it
				// again when the field ends up empty.
				yuan.setVisibility(View.VISIBLE);
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (otherCount.getText() != null && otherCount.getText().toString().length() == 0) {
					yuan.setVisibility(View.INVISIBLE);
				}
				// Typing a custom amount cancels any preset tile selection, and the typed text
				// becomes the amount.
				withoutSelect();
				rechargeSumMoney = otherCount.getText().toString();
				if (!rechargeSumMoney.startsWith("0")){
					btnRechargeClickable();
				}
			}
		});
		baby_phone_nu.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The text size is 15 while the field holds text and 13 while it is empty.
				if (baby_phone_nu.getText().length() > 0){
					baby_phone_nu.setTextSize(15);
				}else {
					baby_phone_nu.setTextSize(13);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		baby_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (baby_name.getText().length() > 0){
					baby_name.setTextSize(15);
				}else {
					baby_name.setTextSize(13);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		rl_alipay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				img_alipay_checked.setVisibility(View.VISIBLE);
				imgv_wx_checked.setVisibility(View.GONE);
				// The check marks are exclusive: choosing one method hides the other method's
				// mark. 1 and 3 are the codes named in the rechargeType field comment.
				rechargeType = 1;
				btnRechargeClickable();
			}
		});
		rl_wechat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				img_alipay_checked.setVisibility(View.GONE);
				imgv_wx_checked.setVisibility(View.VISIBLE);
				rechargeType = 3;
				btnRechargeClickable();
			}
		});
		btn_recharge.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only null is checked here. An empty or too-small amount is kept out by
				// btnRechargeClickable making the button unclickable.
				if (rechargeSumMoney != null) {
					RequestParams params = new RequestParams();
					params.put("money", rechargeSumMoney.toString());
					params.put("name", baby_name.getText().toString());
					params.put("mobile", baby_phone_nu.getText().toString());
					params.put("platform", rechargeType);
					// platform and the method argument both carry rechargeType. The request runs
					// with the host activity's handler.
					mPayApi.getPayRequestInfo(params, rechargeType, _activity.mHandler);
					Debug.e(TAG, "支付方式：" + rechargeType + "\n充值金额：" + rechargeSumMoney);
				}
			}
		});
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Sets RESULT_OK on the host activity each time this fragment is destroyed.
		_activity.setResult(Activity.RESULT_OK);
	}

	/**
	 * 取消选中效果
	 */
	private void withoutSelect() {
		rlOneThounds.setBackgroundResource(R.drawable.vip_border);
		rlThreeThounds.setBackgroundResource(R.drawable.vip_border);
		rlFiveThounds.setBackgroundResource(R.drawable.vip_border);
		one_thousand.setTextColor(colorG2);
		one_thousand_nuit.setTextColor(colorG3);
		three_thousand.setTextColor(colorG2);
		three_thousand_nuit.setTextColor(colorG3);
		five_thousand.setTextColor(colorG2);
		five_thousand_unit.setTextColor(colorG3);
	}

	/**
	 * Highlights one tile and resets the other two, so at most one preset looks selected. The two
	 * methods below do the same for their own tiles.
	 */
	private void selectRlOneThounds() {
		rlOneThounds.setBackgroundResource(R.drawable.vip_border_select);
		rlThreeThounds.setBackgroundResource(R.drawable.vip_border);
		rlFiveThounds.setBackgroundResource(R.drawable.vip_border);
		one_thousand.setTextColor(colorB1);
		one_thousand_nuit.setTextColor(colorB1);
		three_thousand.setTextColor(colorG2);
		three_thousand_nuit.setTextColor(colorG3);
		five_thousand.setTextColor(colorG2);
		five_thousand_unit.setTextColor(colorG3);
	}

	private void selectRlThreeThounds() {
		rlThreeThounds.setBackgroundResource(R.drawable.vip_border_select);
		rlOneThounds.setBackgroundResource(R.drawable.vip_border);
		rlFiveThounds.setBackgroundResource(R.drawable.vip_border);
		three_thousand.setTextColor(colorB1);
		three_thousand_nuit.setTextColor(colorB1);
		one_thousand.setTextColor(colorG2);
		one_thousand_nuit.setTextColor(colorG3);
		five_thousand.setTextColor(colorG2);
		five_thousand_unit.setTextColor(colorG3);
	}

	private void selectRlFiveThounds() {
		rlFiveThounds.setBackgroundResource(R.drawable.vip_border_select);
		rlThreeThounds.setBackgroundResource(R.drawable.vip_border);
		rlOneThounds.setBackgroundResource(R.drawable.vip_border);
		five_thousand.setTextColor(colorB1);
		five_thousand_unit.setTextColor(colorB1);
		one_thousand.setTextColor(colorG2);
		one_thousand_nuit.setTextColor(colorG3);
		three_thousand.setTextColor(colorG2);
		three_thousand_nuit.setTextColor(colorG3);
	}

	/**
	 * The button label names the method and the amount, but amounts under 100 override that with
	 * the plain label and disable the button. For example, rechargeType 1 with "50" ends as "确认充值"
	 * and unclickable, while rechargeType 3 with "200" shows "微信充值200元" and is clickable.
	 */
	private void btnRechargeClickable() {
		if (rechargeType != 0 && rechargeSumMoney != null && !rechargeSumMoney.equals("")) {
			if (rechargeType == 1) {
				btn_recharge.setText("支付宝充值"+rechargeSumMoney+"元");
			} else if (rechargeType == 3){
				btn_recharge.setText("微信充值"+rechargeSumMoney+"元");
			}
			btn_recharge.setClickable(true);
			btn_recharge.setBackgroundResource(R.drawable.textview_style);
			// rechargeSumMoney is known to be non-empty here and is parsed as a base-10 int.
			if (Integer.parseInt(rechargeSumMoney)<100){
				btn_recharge.setClickable(false);
				btn_recharge.setText("确认充值");
				btn_recharge.setBackgroundResource(R.drawable.textview_unpress);
			}
		} else {
			btn_recharge.setText("确认充值");
			btn_recharge.setClickable(false);
			btn_recharge.setBackgroundResource(R.drawable.textview_unpress);
		}
	}

	private void initView() {
		yuan = (TextView) layoutView.findViewById(R.id.yuan);
		rlOneThounds = (RelativeLayout) layoutView.findViewById(R.id.rl_one);
		rlThreeThounds = (RelativeLayout) layoutView.findViewById(R.id.rl_three);
		rlFiveThounds = (RelativeLayout) layoutView.findViewById(R.id.rl_five);
		one_thousand = (TextView) layoutView.findViewById(R.id.one_thousand);
		one_thousand_nuit = (TextView) layoutView.findViewById(R.id.one_thousand_unit);
		three_thousand = (TextView) layoutView.findViewById(R.id.three_thousand);
		three_thousand_nuit = (TextView) layoutView.findViewById(R.id.three_thousand_nunt);
		five_thousand = (TextView) layoutView.findViewById(R.id.five_thousand);
		five_thousand_unit = (TextView) layoutView.findViewById(R.id.five_thousand_nuit);
		otherCount = (EditText) layoutView.findViewById(R.id.other_count);
		baby_phone_nu = (EditText) layoutView.findViewById(R.id.phone_nu);
		baby_name = (EditText) layoutView.findViewById(R.id.name_nu);
		rl_alipay = (RelativeLayout) layoutView.findViewById(R.id.rl_alipay);
		rl_wechat = (RelativeLayout) layoutView.findViewById(R.id.rl_wechat);
		img_alipay_checked = (ImageView) layoutView.findViewById(R.id.img_alipay_checked);
		imgv_wx_checked = (ImageView) layoutView.findViewById(R.id.imgv_wx_checked);
		btn_recharge = (Button) layoutView.findViewById(R.id.btn_recharge);

		// The fields are pre-filled from the values postAliSucc and postWXSucc saved. This runs
		// before onClickMethod attaches the size-changing watchers.
		if (!TextUtils.isEmpty(PrefAppStore.getSaleName(_activity))){
			baby_name.setText(PrefAppStore.getSaleName(_activity));
		}
		if (!TextUtils.isEmpty(PrefAppStore.getSaleMobile(_activity))){
			baby_phone_nu.setText(PrefAppStore.getSaleMobile(_activity));
		}

	}

	@Override
	public void onSuccess(Object obj) {
	}

	@Override
	public void onFailed(Object obj) {
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics page that onResume started, using the same class-name key.
		MobclickAgent.onPageEnd(VipRechargePayFragment.class.getName());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(VipRechargePayFragment.class.getName());
	}

}
