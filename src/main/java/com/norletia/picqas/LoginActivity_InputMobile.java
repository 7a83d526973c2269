/*
 * Login step that takes an 11-digit mobile number, asks the server about it and routes to the next
 * screen. A text watcher enables the next button only at exactly 11 characters. A click calls
 * verifyMobile, and the server status it gets back picks the password screen, the set-password
 * screen, an error toast or registration. Each child is started for a result, and this activity
 * sets RESULT_FIANL on itself, so a child returning RESULT_OK or RESULT_FIANL makes
 * onActivityResult finish it and the chain unwinds. It also finishes on a LoginSuccessEvent from
 * the bus, so it registers in onCreate and must unregister in onDestroy.
 */
package com.norletia.picqas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.api.AuthAPI;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.event.LoginSuccessEvent;
import com.norletia.picqas.model.UserLoginModel;
import com.norletia.util.AppUtils;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class LoginActivity_InputMobile extends BaseFragmentActivity implements View.OnClickListener {
	private EditText phoneEt;
	private Button nextBtn;
	private static final int INPUT_PWD = 0;
	/**
	 * Result code shared with LoginActivity_InputPwd, which also finishes when a child returns it.
	 */
	protected static final int RESULT_FIANL = 888;
	private String phone;
	/**
	 * Read from the issimple extra and passed on to the registration screens only.
	 */
	private Boolean isSimple = false;
	private boolean clearText = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed for onEventMainThread to receive LoginSuccessEvent; onDestroy undoes it.
		EventBus.getDefault().register(this);
		setContentView(R.layout.login_inputmobile);
		phoneEt = (EditText) this.findViewById(R.id.mobile_phone);
		nextBtn = (Button) findViewById(R.id.next);
		isSimple = getIntent().getBooleanExtra("issimple", false);
		nextBtn.setOnClickListener(this);
		// Starts disabled because the field is empty; the watcher below turns it on and off.
		nextBtn.setClickable(false);
		nextBtn.setTextColor(getResources().getColorStateList(
				R.color.text_color_unpress));
		swipeBackLayout.setEnableGesture(false);
		phoneEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only exactly 11 characters enable the button, so 10 or 12 leave it disabled;
				// spaces count toward this length even though onClick trims them.
				if (phoneEt.getText().length() == 11) {
					nextBtn.setClickable(true);
					nextBtn.setTextColor(getResources().getColorStateList(
							R.color.text_color_press));
					nextBtn.setBackgroundResource(R.drawable.textview_style);
				} else {
					nextBtn.setClickable(false);
					nextBtn.setTextColor(getResources().getColorStateList(
							R.color.text_color_unpress));
					nextBtn.setBackgroundResource(R.drawable.textview_unpress);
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
	protected void onNewIntent(Intent intent) {
		// Set by LoginActivity_InputPwd when the user switches account; isSimple is not re-read
		// from this intent.
		clearText = intent.getBooleanExtra("clearText", false);
		if (clearText) {
			phoneEt.setText("");
		}
		super.onNewIntent(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next:
			phone = phoneEt.getText().toString().trim();
			// Rechecks after trimming, so an 11-character entry ending in a space trims to 10 and
			// the tap does nothing.
			if (phone == null || phone.length() != 11) {

			} else {
				verifyMobile();
			}
			break;

		default:
			break;
		}
	}

	private void verifyMobile() {
		// Blocks repeat taps while the request runs; both callbacks enable it again.
		nextBtn.setClickable(false);
		AuthAPI api = new AuthAPI(LoginActivity_InputMobile.this);
		api.setAPIListener(new BaseApi.APIListener() {

			@Override
			public void onSuccess(Object obj) {
				JSONObject json = (JSONObject) obj;
				nextBtn.setClickable(true);
				try {
					int state = json.getInt("status");
					String userJson = json.toString();
					Gson gson = new Gson();

					// Status 0 means the number is known; is_init_passwd then picks the normal
					// password screen, and otherwise the user is sent to the screen that makes an
					// existing user set a password.
					if (state == 0) {

						UserLoginModel userLoginModel = gson.fromJson(
								userJson, UserLoginModel.class);
						if (userLoginModel.result.is_init_passwd) {
							Intent intent = new Intent(
									LoginActivity_InputMobile.this,
									LoginActivity_InputPwd.class);
							intent.putExtra("mobile", phone);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivityForResult(intent, INPUT_PWD);
							// Stored now so that when this activity later finishes, its own caller
							// also sees RESULT_FIANL and closes.
							setResult(RESULT_FIANL);

						} else {
							Intent intent = new Intent(
									LoginActivity_InputMobile.this,
									ForgotPwdActivity_v4.class);
							intent.putExtra("mobile", phone);
							intent.putExtra("oldUserSetPasswd", true);
							startActivityForResult(intent, INPUT_PWD);
							setResult(RESULT_FIANL);
						}
					} else if (state == -7) {
						AppUtils.showTextToast(LoginActivity_InputMobile.this,
								"手机号不合法，请重新输入。");
					} else {
						Intent intent = new Intent(
								LoginActivity_InputMobile.this,
								Register_HaveMobile.class);
						intent.putExtra("mobile", phone);
						intent.putExtra("issimple", isSimple);
						startActivityForResult(intent, INPUT_PWD);
						setResult(RESULT_FIANL);
					}
				} catch (Exception e) {
					Log.e("error", e.getMessage());
				}
			}

			@Override
			public void onFailed(Object obj) {
				nextBtn.setClickable(true);
				AppUtils.showTextToast(LoginActivity_InputMobile.this, "网络连接失败");
			}
		});
		api.getUserByMobile(phone);
	}

	@Override
	public int titleRes() {
		return R.string.login;
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public int rightBtnRes() {
		return R.drawable.ic_reg;
	}

	@Override
	public int rightBtnClickRes() {
		return R.drawable.ic_reg_press;
	}

	@Override
	public void onRightClicked() {
		Intent intent = new Intent(LoginActivity_InputMobile.this,
				Register_NoMobile.class);
		intent.putExtra("issimple", isSimple);
		// Becomes this screen's result for its own caller, while onActivityResult closes this
		// screen if registration returns RESULT_OK.
		setResult(Activity.RESULT_OK);
		startActivityForResult(intent, 0);
	}

	/**
	 * Called by EventBus on the main thread when the password step finishes logging in, closing
	 * this step too.
	 */
	public void onEventMainThread(LoginSuccessEvent e) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on the result code, not the request code, so any child ending with RESULT_OK or
		// RESULT_FIANL closes this screen; other codes, including cancel, keep it open.
		switch (resultCode) {
		case Activity.RESULT_OK:
			finish();
			break;
		case RESULT_FIANL:
			finish();
			break;
		}

	}

	@Override
	public void onLeftClicked() {
		// Hides the keyboard before the base class handles the back button.
		AppUtils.hideSoftInput(this, mLeftBtn);
		super.onLeftClicked();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below for Umeng analytics page tracking.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
