/*
 * Runs a sign-up screen where the user enters an 11-character mobile number, a password and a
 * verification code. Pressing the send-code button checks the number and password locally, then
 * asks the server for a salt code for that number; on success a VerifyCodeDialog is shown, and
 * once it reports success a 60-second resend countdown starts. The salt is kept in mSaltcode and
 * cleared whenever the mobile text changes, so the confirm button fetches it again before
 * registering if it is missing. After a successful registration the login flag and token are
 * stored, account info is requested, and the activity finishes with RESULT_OK, either returning to
 * the caller or first opening PersonSetMsgActivity, depending on the "issimple" extra.
 */
package com.norletia.picqas;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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

import com.norletia.base.BaseFragmentActivity;
import com.norletia.net.CheckHttpUtil;
import com.norletia.picqas.api.AuthAPI;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.model.RegisterModel;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Debug;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.widget.VerifyCodeDialog;
import com.norletia.util.AppUtils;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class Register_NoMobile extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Requests the salt code and shows the resend countdown; it stays disabled while the countdown
     * runs.
     */
    private Button sentcodeBtn;

    private Context mContext;

    private EditText mMobileEt;
    private EditText register_codeEt;
    private Button register_ok;
    /**
     * verifyCode, password and mobile are re-read from the inputs on each click;
     * getSaltcodeByMobile and the dialog read mobile from this field, so it must be set before
     * they run.
     */
    private String verifyCode;
    private String password;
    private String mobile;
    /**
     * Salt returned by the server for the current number; null or empty means it must be fetched
     * again before regMobile, which sends it with the registration.
     */
    private String mSaltcode;
    /**
     * The single active countdown; startCounter replaces it and onDestroy cancels it.
     */
    private CountDownTimer mCounter;

    private EditText pwdEt;
    /**
     * True makes getAccount finish straight back to the caller instead of opening
     * PersonSetMsgActivity.
     */
    private Boolean isSimple  = false;
    /**
     * Used with one-second ticks, so the resend label shows remaining whole seconds, e.g. 59999 ms
     * left shows 59.
     */
    private static final int TIME_OUT_MILLS = 60000;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_v4_nomobile);
        mContext = this;
        mMobileEt = (EditText) findViewById(R.id.register_phone);

        pwdEt = (EditText) findViewById(R.id.register_pwd);
        register_codeEt = (EditText) findViewById(R.id.register_code);
        register_ok = (Button) findViewById(R.id.register_ok);

        sentcodeBtn = (Button) findViewById(R.id.register_rs);
        // Falls back to the field's false value when the extra is absent.
        isSimple = this.getIntent().getBooleanExtra("issimple",isSimple);

        register_codeEt.setOnClickListener(this);
        sentcodeBtn.setOnClickListener(this);
        register_ok.setOnClickListener(this);
        // Confirm starts inert and only btnClickAble, run on each text change, can make it
        // clickable.
        register_ok.setClickable(false);
        register_ok.setTextColor(getResources().getColorStateList(R.color.text_color_unpress));
        register_codeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                btnClickAble();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mMobileEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the number invalidates a salt fetched for the previous number.
                mSaltcode = null;
                btnClickAble();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        pwdEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                btnClickAble();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    //按钮是否能够点击
    private void btnClickAble() {
        // Enables confirm only when the code has at least 6 characters, the mobile exactly 11 and
        // the password more than 5; for example a 10-character mobile keeps it disabled. These
        // lengths are of the raw text, while onClick trims mobile and password before its own
        // checks.
        if (!(register_codeEt.getText().length() >= 6) || !(mMobileEt.getText().length() == 11) ||!(pwdEt.getText().length()>5)) {
            register_ok.setClickable(false);
            register_ok.setTextColor(getResources().getColorStateList(R.color.text_color_unpress));
            register_ok.setBackgroundResource(R.drawable.textview_unpress);
        } else {
            register_ok.setClickable(true);
            register_ok.setTextColor(getResources().getColorStateList(R.color.text_color_press));
            register_ok.setBackgroundResource(R.drawable.textview_style);
        }
    }

    @Override
    public int titleRes() {
        return R.string.register;
    }

    /**
     * Asks AuthAPI for a code for the number with type 1; the success handler only reads the
     * status field.
     */
    private void getVerifyCode(String mobile) {
        AuthAPI api = new AuthAPI(this);
        api.setAPIListener(new BaseApi.APIListener() {

            @Override
            public void onSuccess(Object response) {
                JSONObject jsonObject = (JSONObject) response;
                try {
                    int status = jsonObject.getInt("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Object failedMes) {
            }
        });
        api.getVerifyCode(mobile, 1);
    }

   /**
    * Disables the send button, then counts down for TIME_OUT_MILLS updating its label each second;
    * onFinish restores the label, colour and enabled state.
    */
   private void startCounter(){
       sentcodeBtn.setEnabled(false);

       CountDownTimer t = new CountDownTimer(TIME_OUT_MILLS,1000) {
           @Override
           public void onTick(long millisUntilFinished) {
               sentcodeBtn.setText("重发(" + millisUntilFinished / 1000 + ")秒");
               sentcodeBtn.setTextColor(getResources().getColor(R.color.gray_light));
           }

           @SuppressLint("ResourceAsColor")
           @Override
           public void onFinish() {
               sentcodeBtn.setText("发送验证码");
               sentcodeBtn.setEnabled(true);
               sentcodeBtn.setTextColor(getResources().getColor(R.color.text_blue_click_style));
           }
       };
       // Cancelling the previous timer keeps two timers from writing to the same button label.
       if (mCounter != null) {
           mCounter.cancel();
       }
       mCounter = t;
       t.start();
   }

    //点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_rs:
                // Without a connection nothing is read or sent and a toast explains why.
                if(!CheckHttpUtil.isNetworkConnected(mContext)){
                    AppUtils.showTextToast(mContext, "没有网络了，检查一下吧！");
                    return;
                }

                verifyCode = register_codeEt.getText().toString();
                mobile = mMobileEt.getText().toString().trim();
                password = pwdEt.getText().toString().trim();
               // 判断手机号的合法性
                if(mobile == null || mobile.length() != 11){
                	if(TextUtils.isEmpty(mobile)){
                		AppUtils.showTextToast(this, "请输入手机号");
                	}else if(mobile.length() < 11){
                		AppUtils.showTextToast(this, "手机号少于11位");
                	}else if(mobile.length() > 11){
                		AppUtils.showTextToast(this, "手机号大于11位");
                	}
                	return ;
                }
                // 判断密码合法性
                if(password == null || password.length() < 6 || password.length() > 16){
                	if(TextUtils.isEmpty(password)){
                		AppUtils.showTextToast(this, "密码不能为空");
                	}else if(password.length() < 6){
                		AppUtils.showTextToast(this, "密码少于6位");
                	}else if(password.length() > 16){
                		AppUtils.showTextToast(this, "密码大于16位");
                	}
                	return ;
                }
                // Passwords containing Chinese characters are rejected before any request.
                if( Utils.isContainChinese(password)){
                    //不能有中文的处理
                    AppUtils.showTextToast(this, "密码中不能包含中文字符哦~");
                    return;
                }

                // Only the salt is requested here; the verification dialog and countdown follow
                // from its response.
                getSaltcodeByMobile();
                break;

            case R.id.register_ok:
                // Re-read because the fields may have changed since the code was sent.
                verifyCode = register_codeEt.getText().toString();
                mobile = mMobileEt.getText().toString().trim();
                password = pwdEt.getText().toString().trim();

                // Non-empty fields and a 6–16 character password lead to registration; if the salt
                // was cleared (e.g. the number was edited after sending) the salt is fetched again
                // instead, and the user must confirm once more.
                if (checkValid(mobile, password, verifyCode)) {
                    if (password.length() >= 6 && password.length() <= 16) {
                        if(TextUtils.isEmpty(mSaltcode)){
                            getSaltcodeByMobile();
                        }else{
                            regMobile(mobile, password, verifyCode);
                        }
                    } else {
                        AppUtils.showTextToast(this, "密码请输入6-16位");
                    }
                } else {
                    // Only the first empty field, in the order mobile, code, password, is
                    // reported.
                    if(TextUtils.isEmpty(mobile)){
                        AppUtils.showTextToast(this, "请输入手机号码");
                    } else if(TextUtils.isEmpty(verifyCode)){
                        AppUtils.showTextToast(this, "请输入验证码");
                    } else if(TextUtils.isEmpty(password)){
                        AppUtils.showTextToast(this, "请输入密码");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 验证是否有效
     *
     * @param mobile
     * @param password
     * @param code
     */
    private boolean checkValid(String mobile, String password, String code) {
        // True only when all three are non-empty; TextUtils.isEmpty treats both null and "" as
        // empty.
        return !TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(password)
                && !TextUtils.isEmpty(code);
    }

    //手机号注册
    private void regMobile(String mobile , String password,  String verifycode) {

        AuthAPI api = new AuthAPI(this);
        api.setAPIListener(new BaseApi.APIListener() {

            @Override
            public void onSuccess(Object response) {
                try {
                    // Any exception, including a parse failure or a missing result on status 0, is
                    // caught and printed, leaving the user on this screen.
                    RegisterModel thirdReg = new Gson().fromJson(response.toString(), RegisterModel.class);
                    // The bonus message is shown whenever present, whatever the status.
                    if (thirdReg.result != null && !TextUtils.isEmpty(thirdReg.result.add_gold_msg)) {

                        AppUtils.showTextToast(mContext, "" + thirdReg.result.add_gold_msg);
                    }
                    // Status 0 stores the login flag and token before getAccount is called; every
                    // other status shows the server's msg.
                    if (thirdReg.status == 0) {
                        PrefAppStore.setUserLogin(Register_NoMobile.this, true);
                        PrefAppStore.setToken(Register_NoMobile.this, thirdReg.result.token);
                        getAccount();
                    } else if (thirdReg.status == -8) {
                        AppUtils.showTextToast(mContext, "" + thirdReg.msg);
                    } else {
                        AppUtils.showTextToast(mContext, "" + thirdReg.msg);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Object failedMes) {

            }
        });
        // Sends the salt stored by getSaltcodeByMobile along with the entered values.
        api.regMobile(mobile, password, verifycode, true, mSaltcode);
    }

    //获取账户信息
    public void getAccount() {
        // Both the success and failure paths set RESULT_OK and finish, so registration counts as
        // done whatever the user-info call returns; when isSimple is false PersonSetMsgActivity is
        // started first in both paths.
        AuthAPI api = new AuthAPI(this);
        api.setAPIListener(new BaseApi.APIListener() {

            @Override
            public void onSuccess(Object response) {
                if (isSimple) {
                    Register_NoMobile.this.setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    Intent intent = new Intent(Register_NoMobile.this, PersonSetMsgActivity.class);
                    startActivity(intent);
                    Register_NoMobile.this.setResult(Activity.RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailed(Object failedMes) {
                if (isSimple) {
                    Register_NoMobile.this.setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    Register_NoMobile.this.setResult(Activity.RESULT_OK);
                    Intent intent = new Intent(Register_NoMobile.this, PersonSetMsgActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
        api.getUserInfoApi(true);

    }

    /**
     * At registration, obtaining the salt code for the mobile number, then showing the verify code dialog
     */
    private void getSaltcodeByMobile() {
        // Reads the mobile field, so callers set it from the input beforehand; the server is asked
        // with type "1".
        AuthAPI api = new AuthAPI(mContext);
        api.setAPIListener(new BaseApi.APIListener() {

            @Override
            public void onSuccess(Object response) {
                JSONObject jsonObject = (JSONObject) response;
                try {
                    int status = jsonObject.getInt("status");
                    // Status 0 stores the salt, then opens the verification dialog for the number;
                    // of its callbacks only onVerifySuccess acts, starting the resend countdown.
                    if (status == 0) {
                        JSONObject jresult = jsonObject.getJSONObject("result");
                        // get salt code
                        mSaltcode = jresult.getString("salt_code");
                        VerifyCodeDialog.VerifyCodeDialogListener listener = new VerifyCodeDialog.VerifyCodeDialogListener() {
                            @Override
                            public void onConfirm() {
                            }

                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onVerifySuccess() {
                                startCounter();
                            }
                        };
                        new VerifyCodeDialog(Register_NoMobile.this, listener, mobile, 1).show();


                    } else if (status == -7) {
                        try {
                            String tips = jsonObject.getString("msg");
                            AppUtils.showTextToast(mContext, tips);
                        } catch (Exception e) {
                            Debug.e("Register_noMobile saltCode onSuccess", "exception e");
                            AppUtils.showTextToast(mContext, "手机号非法");
                        }
                        mMobileEt.setText("");
                        register_codeEt.setText("");
                        pwdEt.setText("");
                    } else {
                        // Any other status shows the already-registered dialog: cancel clears the
                        // inputs and closes it, while submit saves the entered number through
                        // PrefAppStore.setPhoneNu and finishes with result code 20 so the caller
                        // can tell it apart from RESULT_OK.
                        AlertDialog.Builder builder = new AlertDialog.Builder(Register_NoMobile.this);
                        View view = getLayoutInflater().inflate(R.layout.phone_already_registerd, null);
                        builder.setView(view);
                        final AlertDialog dialog = builder.show();
                        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                mMobileEt.setText("");
                                register_codeEt.setText("");
                                pwdEt.setText("");
                                dialog.dismiss();
                            }
                        });
                        (view.findViewById(R.id.btn_sub)).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                PrefAppStore.setPhoneNu(Register_NoMobile.this, mMobileEt.getText().toString());
                                Register_NoMobile.this.setResult(20);
                                finish();
                            }
                        });
                    }

                } catch (JSONException e) {
                    // A malformed response is only printed; no dialog or toast appears.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(Object error) {
                // A failed request shows a failure toast and leaves mSaltcode and the inputs as
                // they were.
                Utils.showToast(Register_NoMobile.this, "注册失败");
            }
        });
        api.getSaltcodeByMobile(mobile, "1");
    }

    @Override
    public void onResume() {
        super.onResume();
        // MobclickAgent.onResume here and onPause below are called in pairs so the analytics
        // library can track time spent on this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Cancelling first stops onTick and onFinish from updating the button after the activity
        // is destroyed.
        if (mCounter != null) {
            mCounter.cancel();
        }
        super.onDestroy();
    }

}
