/*
 * Runs the registration screen for a mobile number passed in the launching intent, where the user
 * types a password and an SMS code. On creation it asks the server for a salt code for that number
 * and stores it in mSaltcode. The resend button checks the password and then opens
 * VerifyCodeDialog, and a successful send starts a 60-second countdown on the button. The confirm
 * button is enabled only once both fields are long enough. It registers with the stored salt, then
 * saves the login flag and token, loads the account, and finishes with RESULT_OK.
 */
package com.norletia.picqas;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.net.CheckHttpUtil;
import com.norletia.picqas.api.AuthAPI;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.model.RegisterModel;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.widget.VerifyCodeDialog;
import com.norletia.util.AppUtils;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both buttons and the code field use this activity as their click listener, so onClick tells them
 * apart by view id.
 */
public class Register_HaveMobile extends BaseFragmentActivity implements
		View.OnClickListener {
	/**
	 * Request code checked in onActivityResult, so a result from the next step can close this
	 * screen too.
	 */
	private static final int REQ_CODE_STEP2 = 100;
	private EditText pwdEt;
	private String verifyCode;
	private Context mContext;
	private TextView mMobileTv;
	protected static final int FILL_INFO = 0;
	private EditText register_codeEt;
	private Button sentcodeBtn, register_ok;
	private String mobile;
	private int valid = 1;
	private String password;
	/**
	 * 60,000 ms, ticked every 1,000 ms, gives a countdown of about sixty seconds.
	 */
	private static final int TIME_OUT_MILLS = 60 * 1000;
	/**
	 * Read from the "issimple" extra in onCreate, and used by getAccount to choose between
	 * finishing straight away and opening the profile screen first.
	 */
	private Boolean isSimple = false;
	/**
	 * Salt from the server that regMobile sends with the registration; while it is empty,
	 * confirming fetches it again instead of registering.
	 */
	private String mSaltcode;
	/**
	 * Kept so onDestroy can cancel a countdown that is still running.
	 */
	private CountDownTimer mCounter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_v4_havemobile);
		mobile = getIntent().getStringExtra("mobile");
		mContext = this;
		pwdEt = (EditText) findViewById(R.id.register_pwd);
		mMobileTv = (TextView) findViewById(R.id.register_phone);
		register_codeEt = (EditText) findViewById(R.id.register_code);
		register_ok = (Button) findViewById(R.id.register_ok);
		sentcodeBtn = (Button) findViewById(R.id.register_rs);
		register_codeEt.setOnClickListener(this);
		sentcodeBtn.setOnClickListener(this);
		register_ok.setOnClickListener(this);
		// Appending "" turns a missing extra into the text "null" rather than passing null to
		// setText.
		mMobileTv.setText(mobile + "");
		isSimple = getIntent().getBooleanExtra("issimple", false);
		// The request is asynchronous, so mSaltcode may still be empty when the user first taps
		// confirm.
		getSaltcodeByMobile();
		// Starts disabled and greyed; the two text watchers below are the only code that enables
		// it.
		register_ok.setClickable(false);
		register_ok.setTextColor(getResources().getColorStateList(
				R.color.text_color_unpress));
		// Checks both fields on every change to the code; for example, a code "123456" with
		// password "abcdef" enables the button, and deleting one character disables it again.
		register_codeEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (6 <= register_codeEt.getText().length()
						&& pwdEt.getText().length() >= 6) {
					register_ok.setClickable(true);
					register_ok.setTextColor(getResources()
							.getColorStateList(R.color.text_color_press));
					register_ok
							.setBackgroundResource(R.drawable.textview_style);
				} else {
					register_ok.setClickable(false);
					register_ok.setTextColor(getResources()
							.getColorStateList(R.color.text_color_unpress));
					register_ok
							.setBackgroundResource(R.drawable.textview_unpress);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Mirrors the watcher above but requires the code to be exactly 6 characters, so the
		// button state can depend on which field was edited last.
		pwdEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (6 == register_codeEt.getText().length()
						&& pwdEt.getText().length() >= 6) {
					register_ok.setClickable(true);
					register_ok.setTextColor(getResources()
							.getColorStateList(R.color.text_color_press));
					register_ok
							.setBackgroundResource(R.drawable.textview_style);
				} else {
					register_ok.setClickable(false);
					register_ok.setTextColor(getResources()
							.getColorStateList(R.color.text_color_unpress));
					register_ok
							.setBackgroundResource(R.drawable.textview_unpress);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	@Override
	public int titleRes() {
		return R.string.register;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On the step-two request, both OK and CANCELED finish this screen with RESULT_OK, so the
		// caller sees success in either case.
		switch (requestCode) {
		case REQ_CODE_STEP2:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			if (resultCode == RESULT_CANCELED) {
				setResult(RESULT_OK);
				finish();
			}
			break;

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void startCounter() {
		sentcodeBtn.setEnabled(false);
		// onTick shows whole seconds left (42,500 ms shows 42). onFinish sets valid to 0 and
		// re-enables the button, which was disabled just above.
		mCounter = new CountDownTimer(TIME_OUT_MILLS, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				sentcodeBtn.setText(millisUntilFinished / 1000 + "秒后重发");
				sentcodeBtn.setTextColor(getResources().getColor(
						R.color.gray_light));
			}

			@Override
			@SuppressLint("ResourceAsColor")
			public void onFinish() {

				valid = 0;
				sentcodeBtn.setText("发送验证码");
				sentcodeBtn.setEnabled(true);
				sentcodeBtn.setTextColor(getResources().getColor(
						R.color.text_color_blue));
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_rs:
			// The network is checked before anything else, so no password check or dialog happens
			// while offline.
			if (!CheckHttpUtil.isNetworkConnected(mContext)) {
				AppUtils.showTextToast(mContext, "没有网络了，检查一下吧！");
			} else {
				// The trimmed password must be 6 to 16 characters with no Chinese characters
				// before a code can be requested; for example, "abc" only shows the too-short
				// toast.
				password = pwdEt.getText().toString().trim();
				if (password == null || password.length() < 6
						|| password.length() > 16) {
					if (TextUtils.isEmpty(password))
						AppUtils.showTextToast(this, "密码不能为空");
					else if (password.length() < 6)
						AppUtils.showTextToast(this, "密码少于6位");
					else if (password.length() > 16)
						AppUtils.showTextToast(this, "密码大于16位");
				} else if (Utils.isContainChinese(password)) {
					AppUtils.showTextToast(mContext, "密码中不能包含中文字符哦~");
				} else {
					// the countdown starts once the dialog reports a successful send
					VerifyCodeDialog.VerifyCodeDialogListener listener = new VerifyCodeDialog.VerifyCodeDialogListener() {

						@Override
						public void onVerifySuccess() {
							startCounter();
							valid = 1;

						}

						@Override
						public void onConfirm() {

						}

						@Override
						public void onCancel() {

						}
					};

					// The dialog sends the code for this mobile; the 1 is passed as given, and the
					// countdown starts only through onVerifySuccess.
					VerifyCodeDialog dialog = new VerifyCodeDialog(this,
							listener, mobile, 1);
					dialog.show();
				}
			}
			break;
		case R.id.register_ok:
			// The code is taken untrimmed, while the password is trimmed.
			verifyCode = register_codeEt.getText().toString();
			password = pwdEt.getText().toString().trim();
			// checkValid only rejects empty values, so the length range is checked again here, and
			// the else branch reports the first empty field.
			if (checkValid(mobile, password, verifyCode)) {
				if (password.length() < 6 || password.length() > 16) {
					AppUtils.showTextToast(this, "密码请输入6-16位");
				} else {
					// Without a salt this only starts a new fetch and returns, so the user must
					// tap confirm again once it arrives.
					if (TextUtils.isEmpty(mSaltcode)) {
						getSaltcodeByMobile();
					} else {
						regMobile(mobile, password, verifyCode);
					}
				}
			} else {
				if (TextUtils.isEmpty(mobile))
					AppUtils.showTextToast(this, "请输入手机号码");
				else if (TextUtils.isEmpty(password))
					AppUtils.showTextToast(this, "请输入密码");
				else if (TextUtils.isEmpty(verifyCode))
					AppUtils.showTextToast(this, "请输入验证码");
			}
			break;

		default:
			break;
		}
	}

	private boolean checkValid(String phone, String password, String code) {
		return !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password)
				&& !TextUtils.isEmpty(code);
	}

	/**
	 * Parses the reply into RegisterModel and shows any add_gold_msg first. Status 0 saves the
	 * login flag and token and then calls getAccount, -8 reports an existing user, and any other
	 * status shows the server's msg. Parse errors are only printed.
	 */
	private void regMobile(String phone, String password, String code) {
		AuthAPI api = new AuthAPI(this);
		api.setAPIListener(new BaseApi.APIListener() {
			@Override
			public void onSuccess(Object s) {
				Gson gson;
				try {
					gson = new Gson();
					RegisterModel response = gson.fromJson(s.toString(),
							RegisterModel.class);
					if (response.result != null
							&& !TextUtils.isEmpty(response.result.add_gold_msg))
						AppUtils.showTextToast(mContext,
								response.result.add_gold_msg);
					if (response.status == 0) {
						PrefAppStore.setUserLogin(Register_HaveMobile.this,
								true);
						PrefAppStore.setToken(Register_HaveMobile.this,
								response.result.token);
						getAccount();

					} else if (response.status == -8) {
						AppUtils.showTextToast(mContext, "用户已存在");
					} else {
						AppUtils.showTextToast(mContext, response.msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailed(Object error) {
				AppUtils.showTextToast(mContext, "注册失败");
			}
		});
		api.regMobile(phone, password, code, true, mSaltcode);
	}

	/**
	 * Both callbacks take the same route, so the screen closes with RESULT_OK whether or not the
	 * user info loads; it opens PersonSetMsgActivity first unless isSimple is set.
	 */
	public void getAccount() {
		AuthAPI api = new AuthAPI(this);
		api.setAPIListener(new BaseApi.APIListener() {
			@Override
			public void onSuccess(Object s) {

				if (isSimple) {
					setResult(RESULT_OK);
					finish();
				} else {
					Intent i = new Intent(Register_HaveMobile.this,
							PersonSetMsgActivity.class);
					startActivity(i);
					setResult(RESULT_OK);
					finish();
				}

			}

			@Override
			public void onFailed(Object error) {
				if (isSimple) {
					setResult(RESULT_OK);
					finish();
				} else {
					Intent i = new Intent(Register_HaveMobile.this,
							PersonSetMsgActivity.class);
					startActivity(i);
					setResult(RESULT_OK);
					finish();
				}
			}

		});
		api.getUserInfoApi(true);
	}

	/**
	 * On status 0 this stores result.salt_code; any other status shows the server's msg, and a
	 * failed request shows a toast. The Activity cast works because onCreate sets mContext to this
	 * activity.
	 */
	private void getSaltcodeByMobile() {
		AuthAPI api = new AuthAPI(mContext);
		api.setAPIListener(new BaseApi.APIListener() {

			@Override
			public void onSuccess(Object obj) {

				JSONObject result = (JSONObject) obj;
				try {
					if (result.getInt("status") == 0) {
						mSaltcode = result.getJSONObject("result").getString(
								"salt_code");
					} else {
						String msg = result.getString("msg");
						Utils.showToast((Activity) mContext, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailed(Object error) {
				Utils.showToast((Activity) mContext, "登录失败");
			}
		});

		// The mobile and the "1" argument are passed to the API as they are.
		api.getSaltcodeByMobile(mobile, "1");
	}

	/**
	 * Takes the same success path as the dialog listener: start the countdown and set valid to 1.
	 * An error status shows the server's msg, and a failed request does nothing.
	 */
	private void getVerifyCode(String mobile) {
		AuthAPI api = new AuthAPI(this);
		api.setAPIListener(new BaseApi.APIListener() {

			@Override
			public void onSuccess(Object obj) {

				JSONObject result = (JSONObject) obj;
				try {
					if (result.getInt("status") == 0) {

						startCounter();
						valid = 1;
					} else {
						try {
							String msg = result.getString("msg");
							AppUtils.showTextToast(Register_HaveMobile.this,
									msg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailed(Object error) {

			}
		});
		api.getVerifyCode(mobile, 1);
	}

	@Override
	public void onResume() {
	    super.onResume();
	    // The analytics session follows the activity lifecycle, paired with the onPause call
	    // below.
	    MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		// Cancelling stops later ticks from updating the button after the activity is destroyed;
		// mCounter stays null if no code was ever sent.
		if (mCounter != null) {
			mCounter.cancel();
		}
		super.onDestroy();
	}
}
