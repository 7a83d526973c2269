/*
 * Runs a password reset, or a first-time password set, for the phone number passed in the
 * launching intent. On creation it requests a salt code for that number. The confirm button stays
 * inactive until the password and verification-code fields each hold at least six characters. The
 * send-code button checks the password locally, then opens a VerifyCodeDialog; when that dialog
 * succeeds, a 60-second resend countdown starts. Confirming sends the number, password, code and
 * salt to the reset call; on success the returned token is saved as a logged-in session, account
 * info is fetched, and the activity finishes with RESULT_OK.
 */
package com.norletia.picqas;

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

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPwdActivity_v4 extends BaseFragmentActivity{
	
	/**
	 * onActivityResult finishes with result 101 for this request code when the result is either
	 * RESULT_OK or RESULT_CANCELED.
	 */
	private static final int REQ_CODE_STEP2=100;
	private Context mContext;
	/**
	 * Countdown length: 60 × 1000 = 60,000 ms, ticking every 1,000 ms, so the resend label counts
	 * down for one minute.
	 */
	private static final  int TIME_OUT_MILLS = 60*1000;
	
	private EditText pwdEt;
	private Button sentcodeBtn;
	private Button forgot_ok;
	private EditText register_codeEt;
	private String verifyCode;
	/**
	 * Set to 1 after a code is sent (dialog success or a status-0 reply) and to 0 when the
	 * countdown finishes; findbackPwd reads it to pick the "expired" or "wrong code" message.
	 */
	private int valid=1;
	private String mobile;
	private String password;
	/**
	 * Filled by getSaltcodeByMobile; while it is empty, tapping confirm re-requests it instead of
	 * submitting.
	 */
	private String mSaltcode;
	private TextView mMobileTv;
	
	/**
	 * Read from the "oldUserSetPasswd" extra, default false; it only chooses which title string is
	 * shown.
	 */
	private boolean isOldUserSetPasswd = false;
	/**
	 * The one live countdown; startCounter replaces it and onDestroy cancels it.
	 */
	private CountDownTimer mCounter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgetpwd_v4);
		// Must be assigned before getSaltcodeByMobile runs, because that method builds AuthAPI
		// from it and casts it to Activity for toasts.
		mContext=ForgotPwdActivity_v4.this;
		mMobileTv = (TextView) findViewById(R.id.forgot_phone);
		pwdEt = (EditText) findViewById(R.id.forgot_pwd);
		register_codeEt = (EditText) this.findViewById(R.id.forgot_code);
		forgot_ok = (Button) this.findViewById(R.id.forgot_ok);
		sentcodeBtn = (Button) this.findViewById(R.id.forgot_rs);
		
		
		mobile = this.getIntent().getStringExtra("mobile");
		isOldUserSetPasswd = this.getIntent().getBooleanExtra("oldUserSetPasswd", false);
		
		if (!isOldUserSetPasswd) {
			mTitleTv.setText(getResources().getString(R.string.forgetPass));
		} else {
			mTitleTv.setText(getResources().getString(R.string.setpass));
		}
		
		initViewMethod();
		// The salt request starts as soon as the screen is built, using the mobile read from the
		// intent above.
		getSaltcodeByMobile();
		forgot_ok.setClickable(false);
	}

	private void initViewMethod() {
		forgot_ok.setClickable(false);
		forgot_ok.setBackgroundResource(R.drawable.textview_unpress);
		// String concatenation turns a missing mobile extra into the text "null" rather than
		// throwing.
		mMobileTv.setText(""+mobile);
		register_codeEt.addTextChangedListener(new TextWatcher(){
           @Override
           public void afterTextChanged(Editable s) {
           }
           @Override
           public void beforeTextChanged(CharSequence s, int start, int count,
                   int after) {
            }
           @Override
           public void onTextChanged(CharSequence s, int start, int before,
                   int count) {
        	   // Acts only when the password already has 6+ characters; otherwise the button is
        	   // left as it was. E.g. with an 8-character password, typing the sixth code digit
        	   // enables the button and deleting it disables it again.
        	   if(pwdEt.getText().length()>=6){
        		   if(register_codeEt.getText().length()>=6){
        			   forgot_ok.setClickable(true);
        			   forgot_ok.setTextColor(getResources().getColorStateList(R.color.text_color_press));
        			   forgot_ok.setBackgroundResource(R.drawable.textview_style);
        		   }else{
        			   forgot_ok.setClickable(false);
        			   forgot_ok.setTextColor(getResources().getColorStateList(R.color.text_color_unpress));
        			   forgot_ok.setBackgroundResource(R.drawable.textview_unpress);
        		   }
        	   
           	  }
          }
		});
		pwdEt.addTextChangedListener(new TextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
             }
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
               // Mirror of the code watcher: acts only when the code already has 6+ characters,
               // then enables or disables the button on the password length.
               if(register_codeEt.getText().length()>=6){
       				if(pwdEt.getText().length()>=6){
              		   
       					forgot_ok.setClickable(true);
       					forgot_ok.setTextColor(getResources().getColorStateList(R.color.text_color_press));
       					forgot_ok.setBackgroundResource(R.drawable.textview_style);
       				}else{
       					
              		   forgot_ok.setClickable(false);
              		   forgot_ok.setTextColor(getResources().getColorStateList(R.color.text_color_unpress));
              		   forgot_ok.setBackgroundResource(R.drawable.textview_unpress);
       					
       				}
       				
           	  }
           }
 });
   sentcodeBtn.setOnClickListener(new View.OnClickListener() {

	@Override
	public void onClick(View v) {
		// Without a network the tap only shows a toast; no dialog opens.
		if (!CheckHttpUtil.isNetworkConnected(mContext)) {
			AppUtils.showTextToast(mContext, "没有网络了，检查一下吧！");
		}else{
			verifyCode = register_codeEt.getText().toString();																						
			password = pwdEt.getText().toString()
			.trim();
		
			// After trimming, the password must be 6 to 16 characters long; an empty value, or one
			// that is too short, gets its own toast.
			if(password==null||password.length()<6||password.length()>16){
				if(TextUtils.isEmpty(password)){
					AppUtils.showTextToast(ForgotPwdActivity_v4.this, "密码不能为空");
				
				}else{
					if(password.length()<6){
						AppUtils.showTextToast(ForgotPwdActivity_v4.this, "密码少于6位");
				
				     }else if(password.length()>11){
						
						    AppUtils.showTextToast(ForgotPwdActivity_v4.this, "密码大于16位");
				
				     }
				}
				
			}else{
				// Passwords containing Chinese characters, as judged by Utils.isContainChinese,
				// are refused before any code is requested.
				if(Utils.isContainChinese(password)){
					
					    AppUtils.showTextToast(mContext, "密码中不能包含中文字符哦~");
					
					
				}else{
					// Only success matters here: it starts the resend countdown and marks the code
					// as current, while confirm and cancel do nothing.
					VerifyCodeDialog.VerifyCodeDialogListener verifyCodeDialogListener = new VerifyCodeDialog.VerifyCodeDialogListener() {		
						@Override
						public void onVerifySuccess() {
							startCounter();
							valid=1;
						}
							
						@Override
						public void onConfirm() {
							
						}
							
						@Override
						public void onCancel() {
							
						}
					};
					VerifyCodeDialog codeDialog = new VerifyCodeDialog(ForgotPwdActivity_v4.this, verifyCodeDialogListener, mobile, 3);
					codeDialog.show();
		    	}
		  }
	   }
	 }
   });
  
   forgot_ok.setOnClickListener(new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
		verifyCode = register_codeEt.getText().toString();
		password = pwdEt.getText().toString().trim();
		// When checkValid fails, only the first empty value gets a toast, checked in the order
		// mobile, password, code.
		if (!checkValid(mobile, password, verifyCode)) {
			if(TextUtils.isEmpty(mobile)){
					AppUtils.showTextToast(ForgotPwdActivity_v4.this,  "请输入手机号码");
			}else{
				if(TextUtils.isEmpty(password)){
					AppUtils.showTextToast(ForgotPwdActivity_v4.this, "请输入密码");
				}else{
					if(TextUtils.isEmpty(verifyCode)){
						AppUtils.showTextToast(ForgotPwdActivity_v4.this, "请输入验证码");
					}
				}
			}			
		}else{
			if(password.length()<6||password.length()>16){
				AppUtils.showTextToast(ForgotPwdActivity_v4.this, "密码请输入6-16位");
			}else{			
				// Without a salt this tap only re-requests it and sends nothing; a later tap
				// submits once the salt has arrived.
				if(TextUtils.isEmpty(mSaltcode)){
					getSaltcodeByMobile();
				}else{
					findbackPwd(mobile, password, verifyCode);
				}
			}
		}
		
		}
	});		
  }

	@Override
	public int titleRes() {
		return R.string.forgetPass;
	}
	
	/**
     * 字符串处理
     * @param str
     * @return
     * @throws PatternSyntaxException
     */
	public String stringFilter(String str)throws PatternSyntaxException {
		//清除掉所有特殊字符
		String regEx="[^a-zA-Z0-9]";
		// Deletes every character that is not an ASCII letter or digit, then trims; e.g. "ab-12
		// c!" becomes "ab12c".
		Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }
	
	private void startCounter() {
		// The resend button stays disabled until onFinish. Any earlier timer is cancelled so that
		// two timers never write the label at once.
		sentcodeBtn.setEnabled(false);
		if (mCounter != null) {
			mCounter.cancel();
		}
		mCounter = new CountDownTimer(TIME_OUT_MILLS, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Whole seconds remain through integer division, e.g. 59,400 ms gives "59秒后重发".
				sentcodeBtn.setText(millisUntilFinished / 1000 + "秒后重发");
				sentcodeBtn.setTextColor(getResources().getColor(R.color.gray_light));
			}

			@Override
			public void onFinish() {
				// Once the countdown ends, a rejected reset reports the code as expired rather
				// than wrong.
				valid=0;
				sentcodeBtn.setText("发送验证码");
				sentcodeBtn.setEnabled(true);
				sentcodeBtn.setTextColor(getResources().getColor(R.color.text_blue_click_style));
			}
		}.start();
	}

	/**
	 * Same effect as dialog success when the reply status is 0. Any other status shows the
	 * server's msg, and a failed request does nothing.
	 */
	private void getVerifyCode(String phone) {

		AuthAPI auth = new AuthAPI(this);
		auth.setAPIListener(new BaseApi.APIListener() {

			@Override
			public void onSuccess(Object result) {
				JSONObject response = (JSONObject) result;
				try {
					int code = response.getInt("status");
					if (code == 0) {
						startCounter();
						valid=1;
						
					} else {
						try {
							String msg = response.getString("msg");		
							AppUtils.showTextToast(ForgotPwdActivity_v4.this, msg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(Object result) {

			}

		});
		auth.getVerifyCode(phone,3);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes, and other result codes for this request, pass straight to super
		// without finishing.
		switch (requestCode) {
		case REQ_CODE_STEP2:
			if(resultCode==Activity.RESULT_OK){
				this.setResult(101);
				finish();
			}
			if(resultCode==Activity.RESULT_CANCELED){
				this.setResult(101);
				finish();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private boolean checkValid(String phone, String pwd, String code) {
		// TextUtils.isEmpty is true for null or zero-length strings, so all three values must be
		// present.
		return !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(code);
	}

	private void findbackPwd(String phone, String pwd, String code) {
		AuthAPI auth = new AuthAPI(this);
		auth.setAPIListener(new BaseApi.APIListener() {

			@Override
			public void onSuccess(Object result) {
				try {
					// The reply is parsed from its string form with Gson. Any exception in parsing
					// or in the success branch is only printed, and the screen stays open.
					RegisterModel registerModel = new Gson().fromJson(result.toString(), RegisterModel.class);
					if (registerModel.status == 0) {
						Utils.showToast(ForgotPwdActivity_v4.this, "修改密码成功");
						
						// The login flag and token are saved before getAccount is started.
						PrefAppStore.setUserLogin(ForgotPwdActivity_v4.this, true);
						PrefAppStore.setToken(ForgotPwdActivity_v4.this,registerModel.result.token);
						getAccount();
					} else {
						// The message comes from the local valid flag, not from the server's
						// reply; registerModel.msg is used only when valid is neither 0 nor 1.
						if(valid==0) {								
							AppUtils.showTextToast(ForgotPwdActivity_v4.this, "验证码已过期");
						}else if(valid==1){
							AppUtils.showTextToast(ForgotPwdActivity_v4.this, "验证码错误");
						}
						else {
							AppUtils.showTextToast(ForgotPwdActivity_v4.this, registerModel.msg);
						}
					} 

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailed(Object result) {
			}

		});
		auth.forgotPwd(phone, pwd, code, mSaltcode);
	}


	public void getAccount() {
		AuthAPI auth = new AuthAPI(this);
		auth.setAPIListener(new BaseApi.APIListener() {

			@Override
			public void onSuccess(Object result) {
				// The activity finishes with RESULT_OK whether or not the user info loads; on
				// failure it also toasts the result, cast to String.
				ForgotPwdActivity_v4.this.setResult(RESULT_OK);
				ForgotPwdActivity_v4.this.finish();
			}

			@Override
			public void onFailed(Object result) {
				AppUtils.showTextToast(ForgotPwdActivity_v4.this, (String)result);
				ForgotPwdActivity_v4.this.setResult(RESULT_OK);
				ForgotPwdActivity_v4.this.finish();
			}

		});
		auth.getUserInfoApi(true);
	}

	private void getSaltcodeByMobile() {
		AuthAPI auth = new AuthAPI(mContext);
		auth.setAPIListener(new BaseApi.APIListener() {

			@Override
			public void onSuccess(Object result) {
				JSONObject response = (JSONObject) result;
				try {
					int code = response.getInt("status");
					if (code == 0) {
						JSONObject jsonObject=response.getJSONObject("result");
						// The salt is read from result.salt_code. A non-zero status shows msg and
						// leaves mSaltcode unchanged.
						mSaltcode=jsonObject.getString("salt_code");
					} else {
							String msg = response.getString("msg");
							Utils.showToast((Activity) mContext, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(Object result) {
				// A failed request leaves mSaltcode as it was, so the confirm button will try the
				// fetch again.
				Utils.showToast((Activity) mContext, "登录失败");
			}

		});
		auth.getSaltcodeByMobile(mobile,"3");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking needs onResume and onPause reported in pairs for each activity.
		MobclickAgent.onResume(this);	
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		// The timer is cancelled so that its ticks stop updating views after the activity is
		// destroyed.
		if (mCounter != null) {
			mCounter.cancel();
		}
		super.onDestroy();
	}
}
