/*
 * Password step of login for the number passed in the mobile extra. Opening the screen requests
 * that number's salt code. A login tap sends the number, password and salt through doLogin, but if
 * the salt has not arrived yet the tap only asks for it again. A successful login stores the token
 * and encrypted password, decides whether to reload contacts, and calls getUserInfo, whose
 * callback posts LoginSuccessEvent, opens the home screen and finishes. This screen sets RESULT_OK
 * before opening other screens and finishes when one returns RESULT_OK or RESULT_FIANL.
 */
package com.norletia.picqas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.databases.dao.MessageDao;
import com.norletia.picqas.api.ApiCaller;
import com.norletia.picqas.api.AuthAPI;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.data.FriendData;
import com.norletia.picqas.event.LoginSuccessEvent;
import com.norletia.picqas.model.LoginModel;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.task.LoadContactsService;
import com.norletia.picqas.util.StringUtils;
import com.norletia.picqas.util.Utils;
import com.norletia.util.AppUtils;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity_InputPwd extends BaseFragmentActivity implements
		View.OnClickListener {
	private EditText pwdEt;
	private Button loginBtn;
	private TextView mobileTv;
	private static final int REQ_LOGIN = 0;
	private static final int FORGOT_PWD = 0;
	/**
	 * Result code on which onActivityResult reloads the phone number from preferences instead of
	 * closing.
	 */
	private static final int REGISTER = 20;

	private String phone, pwd;
	private Context mContext;
	private String password;
	/**
	 * Filled by getSaltcodeByMobile; while null or empty, a login tap refetches it instead of
	 * logging in.
	 */
	private String mSaltcode;
	private Boolean isSimple = false;
	private String encryptedPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.login_inputpwd);

		pwdEt = (EditText) findViewById(R.id.pwd);
		loginBtn = (Button) findViewById(R.id.login);
		mobileTv = (TextView) findViewById(R.id.mobile);
		findViewById(R.id.reg_tv).setOnClickListener(this);
		findViewById(R.id.forgetpwd).setOnClickListener(this);
		phone = getIntent().getStringExtra("mobile");
		isSimple = getIntent().getBooleanExtra("issimple", false);
		mobileTv.setText("" + phone);
		loginBtn.setOnClickListener(this);
		// Started at once so the salt is usually ready by the time the user taps login.
		getSaltcodeByMobile();
		swipeBackLayout.setEnableGesture(false);

		loginBtn.setClickable(false);
		loginBtn.setTextColor(getResources().getColorStateList(
				R.color.text_color_unpress));

		// A saved password is decrypted and prefilled, which enables the login button whatever its
		// length.
		encryptedPassword = PrefAppStore.getPassword(mContext);
		if (!StringUtils.isEmpty(encryptedPassword)) {
			password = Utils.decrypt("password_encrypt", encryptedPassword);
		}

		if (!StringUtils.isEmpty(password)) {
			pwdEt.setText(password);
			pwdEt.setSelection(password.length());
			setMakeSureButtonState(true);
		}

		pwdEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Six or more characters enable login, and five or fewer disable it.
				if (pwdEt.getText().length() > 5) {
					setMakeSureButtonState(true);
				} else {
					setMakeSureButtonState(false);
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
		phone = intent.getStringExtra("mobile");
		mobileTv.setText("" + phone);
		pwdEt.setText("");
		// Cleared so a salt fetched for the previous number is not sent with the new one; onClick
		// refetches while it is empty.
		mSaltcode = null;
		getSaltcodeByMobile();
		super.onNewIntent(intent);
	}

	private void setMakeSureButtonState(boolean isClickable) {
		if (isClickable) {
			loginBtn.setClickable(true);
			loginBtn.setTextColor(getResources().getColorStateList(
					R.color.text_color_press));
			loginBtn.setBackgroundResource(R.drawable.textview_style);
		} else {
			loginBtn.setClickable(false);
			loginBtn.setTextColor(getResources().getColorStateList(
					R.color.text_color_unpress));
			loginBtn.setBackgroundResource(R.drawable.textview_unpress);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			pwd = pwdEt.getText().toString().trim();
			if (pwd == null) {

			} else if (TextUtils.isEmpty(mSaltcode)) {
				getSaltcodeByMobile();
			} else {
				doLogin();
			}
			break;

		case R.id.reg_tv:
			Intent intent = new Intent(LoginActivity_InputPwd.this,
					Register_NoMobile.class);
			intent.putExtra("issimple", isSimple);
			// Becomes this screen's result for its caller, so the mobile step closes as well once
			// this screen finishes.
			setResult(Activity.RESULT_OK);
			startActivityForResult(intent, 0);
			break;
		case R.id.forgetpwd:
			Intent intent1 = new Intent(LoginActivity_InputPwd.this,
					ForgotPwdActivity_v4.class);
			intent1.putExtra("mobile", phone);
			setResult(Activity.RESULT_OK);
			startActivityForResult(intent1, FORGOT_PWD);
			break;
		default:
			break;
		}
	}

	private void doLogin() {

		AuthAPI api = new AuthAPI(mContext);
		// Captured so the contact check below compares against the number used for this request,
		// even if phone changes before the reply.
		final String mobile = phone;
		api.setAPIListener(new BaseApi.APIListener() {
			@Override
			public void onSuccess(Object obj) {
				JSONObject json = (JSONObject) obj;
				try {
					int state = json.getInt("status");
					if (state == 0) {
						String userJson = json.toString();
						LoginModel model = new Gson().fromJson(userJson,
								LoginModel.class);
						if (model != null && model.result != null) {
							LoginModel.LoginResult user = model.result;

							if (mContext != null) {
								// Login flag, token and encrypted password are saved before user
								// info is fetched, so they stay stored even if that fetch fails.
								PrefAppStore.setUserLogin(mContext, true);
								PrefAppStore.setToken(mContext, user.token);
								// 记录密码
								PrefAppStore.setPassword(mContext, Utils
										.encrypt("password_encrypt", pwd));
								// Asynchronous; its callback finishes this screen later, while the
								// contact and recommendation bookkeeping below runs now.
								getUserInfo(model);
								String preMobile = PrefAppStore
										.getUserPreviousLoginNumber(mContext);
								long lastUpdateTime = PrefAppStore
										.getUserContactsLastUpdateTime(mContext
												.getApplicationContext());
								long nowTime = System.currentTimeMillis();
								// Milliseconds since the last contact update, compared with 24 *
								// 60 * 60 * 1000 = 86,400,000; for example, 90,000,000 ms exceeds
								// it and reloads contacts even for the same number.
								long times = nowTime - lastUpdateTime;
								if (TextUtils.isEmpty(preMobile)
										|| !preMobile.equals(mobile)
										|| times > (24 * 60 * 60 * 1000)) {
									// 首次登录、更换手机号或距上次更新联系人超过一天
									FriendData
											.deleteAll(mContext
													.getApplicationContext());
									startService(new Intent(mContext,
											LoadContactsService.class));
								}

								// Saved after the comparison above, so the next login compares
								// against this number.
								PrefAppStore.setUserPreviousLoginNumber(
										mContext, mobile);

								// 智能推荐
								PrefAppStore.setRecommentKnowledge(mContext, "");
								PrefAppStore.setRecommentSubject(mContext, "");
								PrefAppStore.setRecommentGrade(mContext, "");

							}

						}
					} else {
						// A non-zero status shows the server's msg text; a missing msg throws and
						// is only printed.
						String message = json.getString("msg");
						Utils.showToast((Activity) mContext, message);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(Object obj) {

				Utils.showToast((Activity) mContext, "登录失败");

			}
		});
		// onClick reaches here only when mSaltcode is non-empty, and the value it holds at tap
		// time is sent.
		api.userLogIn(phone, pwd, mSaltcode);
	}

	private void getSaltcodeByMobile() {
		AuthAPI api = new AuthAPI(mContext);
		api.setAPIListener(new BaseApi.APIListener() {

			@Override
			public void onSuccess(Object obj) {
				JSONObject json = (JSONObject) obj;
				try {
					int state = json.getInt("status");
					if (state == 0) {
						JSONObject info = json.getJSONObject("result");
						// Only stored; the login itself still waits for the next tap.
						mSaltcode = info.getString("salt_code");
					} else {
						String message = json.getString("msg");
						Utils.showToast((Activity) mContext, message);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(Object obj) {
				Utils.showToast((Activity) mContext, "没有网络了，检查一下吧！");
			}
		});
		api.getSaltcodeByMobile(phone, "2");
	}

	@Override
	public int titleRes() {
		return R.string.login;
	}

	@Override
	public void onRightClicked() {
		Intent intent = new Intent(LoginActivity_InputPwd.this,
				LoginActivity_InputMobile.class);
		intent.putExtra("issimple", isSimple);
		intent.putExtra("clearText", true);
		// clearText makes LoginActivity_InputMobile.onNewIntent empty its field when the existing
		// instance receives this intent.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		setResult(Activity.RESULT_OK);
		startActivityForResult(intent, REQ_LOGIN);

	}

	@Override
	public int rightBtnRes() {
		return R.drawable.ic_changeuser;
	}

	@Override
	public int rightBtnClickRes() {
		return R.drawable.ic_changeuser_pressed;
	}

	public void getUserInfo(LoginModel model) {
		AuthAPI api = new AuthAPI(mContext);
		api.setAPIListener(new BaseApi.APIListener() {

			@Override
			public void onSuccess(Object obj) {
				// Runs only after user info loads: local messages are cleared and per-user data
				// refreshed before the event closes the mobile step.
				MessageDao.deleteAllMessages(mContext);
				ApiCaller.getPushServerUrl(mContext);
				Utils.updateLocalPrefGold(mContext);
				AppUtils.showTextToast(LoginActivity_InputPwd.this, "登录成功");
				ApiCaller.uploadUserInfo(mContext);

				EventBus.getDefault().post(new LoginSuccessEvent());
				// Set before finish so the caller, which finishes on RESULT_OK, closes too.
				setResult(Activity.RESULT_OK);
				HomeActivity.jumpToHomeActivity(LoginActivity_InputPwd.this);
				finish();

			}

			@Override
			public void onFailed(Object obj) {
				AppUtils.showTextToast(LoginActivity_InputPwd.this,
						(String) obj);
				// Failure also returns RESULT_OK and closes, even though the login preferences
				// were already saved in doLogin.
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
		api.getUserInfoApi(true);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on the result code; REGISTER reloads the number saved by registration and
		// fetches its salt, keeping this screen open.
		switch (resultCode) {
		case Activity.RESULT_OK:
			finish();
			break;
		case LoginActivity_InputMobile.RESULT_FIANL:
			finish();
			break;
		case REGISTER:
			phone = PrefAppStore.getPhoneNu(this);
			mobileTv.setText(phone);
			getSaltcodeByMobile();
			break;
		}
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
