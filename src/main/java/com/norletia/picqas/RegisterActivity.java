/*
 * Collects a phone number and an SMS code as the first step of sign-up, then hands off to
 * RegisterPasswordActivity. Sending a code first asks the server for a salt code for the typed
 * number. If that succeeds it opens VerifyCodeDialog, and once the dialog reports success it
 * starts a 60-second resend countdown. The salt code is cached in a field and cleared whenever the
 * phone text changes. Next then either fetches the salt code again or, if one is present, checks
 * the code with the server and, on status 0, passes phone, code and salt code forward. The screen
 * also finishes on ActivityExitEvent, on the already-registered dialog's confirm button, and from
 * getAccount's callbacks.
 */
package com.norletia.picqas;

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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.api.AuthAPI;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.event.ActivityExitEvent;
import com.norletia.picqas.event.RegisterUserAlreadyEvent;
import com.norletia.picqas.model.RegisterModel;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Debug;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.widget.VerifyCodeDialog;
import com.norletia.util.AppUtils;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseFragmentActivity implements OnClickListener {

    /**
     * Length of the resend countdown in milliseconds: 60 * 1000 = 60000, ticked once per second by
     * startCounter.
     */
    private final static int TIME_OUT_MILLS = 60 * 1000;

    private Button btSendIdentifyCode;
    private Button btNext;
    private EditText etPhone;
    private EditText etIdentifyCode;


    private Button register_ok, sentcodeBtn;
    private EditText mMobileEt;
    /**
     * Salt code returned by getSaltcodeByMobile. It is null until fetched and reset to null on any
     * phone edit, and it is passed on to RegisterPasswordActivity and to regMobile.
     */
    private String saltcode;
    private String mobile;
    private String identifyCode, verifyCode;//验证码
    private EditText pwdEt;
    private EditText register_codeEt;
    private int mobileLength;
    private String password;
    private Context mContext;
    private Intent intent;
    private Boolean isSimple = false;//是否是单独登录
    /**
     * Current resend countdown, kept so a new one can cancel the old one and onDestroy can stop
     * it.
     */
    private CountDownTimer timer;

    /**
     * from must be an Activity, because it is cast before starting this screen; phone is prefilled
     * into the phone field by onCreate.
     */
    public static void jumpToRegisterActivity(Context from, String phone) {
        Activity activity = (Activity) from;
        Intent i = new Intent(activity, RegisterActivity.class);
        i.putExtra("mobile", phone);
        activity.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_register);
        // Views are looked up before listeners are attached, and both happen before setText below,
        // so the phone watcher already runs for the prefilled number and sets the Next button
        // state.
        initView();
        addListenerToView();
        intent = getIntent();
        if (null != intent) {
            mobile = intent.getStringExtra("mobile");
        }
        // With no mobile extra, mobileLength stays 0, so the field shows empty text with the
        // cursor at 0; otherwise the cursor goes to the end, e.g. an 11-digit number puts it at
        // 11.
        if (mobile != null) {
            mobileLength = mobile.length();
        }
        etPhone.setText(mobile);
        etPhone.setSelection(mobileLength);
    }
    /**
     * Closes this screen when an ActivityExitEvent is delivered on the main thread;
     * RegisterPasswordActivity posts one after a successful registration or password reset.
     */
    public void onEventMainThread(ActivityExitEvent event) {
        finish();
    }
    private void addListenerToView() {

        etIdentifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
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

        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Any phone edit drops the cached salt code, which was issued for the previous
                // number, so Next fetches a new one instead of checking the code against the old
                // one.
                saltcode = null;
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

        btSendIdentifyCode.setOnClickListener(this);
        btNext.setOnClickListener(this);
    }

    private void initView() {
        etPhone = ((EditText) findViewById(R.id.phone));
        etIdentifyCode = ((EditText) findViewById(R.id.identify_code));
        btSendIdentifyCode = ((Button) findViewById(R.id.send_identify_code));
        btNext = ((Button) findViewById(R.id.next));
    }

    /**
     * 登陆注册按钮可以点击
     */
    private void btnClickAble() {
        // Next looks active only with at least 6 code characters and exactly 11 phone characters,
        // e.g. a 10-digit phone keeps it grey whatever the code. Only clickability and styling
        // change here; the click handlers re-check the input themselves.
        if (etIdentifyCode.getText().length() >= 6 && etPhone.getText().length() == 11) {
            btNext.setClickable(true);
            btNext.setTextColor(getResources().getColorStateList(R.color.text_color_press));
            btNext.setBackgroundResource(R.drawable.textview_style);
        } else {
            btNext.setClickable(false);
            btNext.setTextColor(getResources().getColorStateList(R.color.text_color_unpress));
            btNext.setBackgroundResource(R.drawable.textview_unpress);
        }
    }


    @Override
    public int titleRes() {
        return R.string.register;
    }


    /**
     * Requests a verification code for account, passing 1 as the second argument; the response
     * status is read but not acted on, and failures are ignored.
     */
    private void getVerifyCode(String account) {
        AuthAPI authAPI = new AuthAPI(this);
        authAPI.setAPIListener(new BaseApi.APIListener() {
            @Override
            public void onSuccess(Object response) {
                JSONObject jRoot = (JSONObject) response;

                try {
                    jRoot.getInt("status");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Object error) {

            }
        });
        authAPI.getVerifyCode(account, 1);

    }

    /**
     * Disables the send button and counts down 60 seconds, showing the remaining whole seconds,
     * e.g. 45300 ms left shows 重发(45)秒. An earlier timer is cancelled first so two countdowns
     * never write to the same button. When it ends, the button is re-enabled and the typed code is
     * cleared.
     */
    private void startCounter() {
        btSendIdentifyCode.setEnabled(false);//验证码发送按钮禁止点击
        //60s倒计时
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(TIME_OUT_MILLS, 1000) {
            public void onTick(long millisUntilFinished) {
                btSendIdentifyCode.setText("重发(" + millisUntilFinished / 1000 + ")秒");
                btSendIdentifyCode.setTextColor(getResources().getColor(R.color.gray_light));
            }

            public void onFinish() {
                btSendIdentifyCode.setText("发送验证码");
                btSendIdentifyCode.setEnabled(true);
                btSendIdentifyCode.setTextColor(getResources().getColor(R.color.text_blue_click_style));
                etIdentifyCode.setText("");
            }
        };
        timer.start();
    }

    /**
     * mobile is final because the callback uses it to open RegisterPasswordActivity. On status 0
     * the identifyCode and saltcode fields are passed as they are when the response arrives; any
     * other status shows the server msg, and failures are ignored.
     */
    private void testIdentifyCode(final String mobile, String account, String code) {
        AuthAPI authAPI = new AuthAPI(this);
        authAPI.setAPIListener(new BaseApi.APIListener() {
            @Override
            public void onSuccess(Object response) {
                JSONObject jRoot = (JSONObject) response;
                int code = 0;
                String msg = "";
                try {
                    code = jRoot.getInt("status");
                    msg = jRoot.getString("msg");
                    if (0 == code) {
                        RegisterPasswordActivity.jumpToRegisterPasswordActivity(RegisterActivity.this, mobile, identifyCode, saltcode, true);

                    } else {
                        Utils.showToast(RegisterActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(Object error) {

            }
        });
        authAPI.testIdentifyCode(mobile, account, code);
    }

    private void doAfterClickSendIdentifyCode() {
        // Validates only the phone: exactly 11 characters starts the salt code request, which in
        // turn shows the verification dialog. Otherwise one toast names the problem, e.g. 9 digits
        // gives the fewer-than-11 message. identifyCode is also refreshed from the field.
        identifyCode = etIdentifyCode.getText().toString().trim();
        mobile = etPhone.getText().toString().trim();

        if (mobile != null && 11 == mobile.length()) {
            getSaltcodeByMobile();

        } else if (TextUtils.isEmpty(mobile)) {
            AppUtils.showTextToast(this, "请输入手机号");
        } else if (mobile.length() < 11) {
            AppUtils.showTextToast(this, "手机号少于11位");

        } else if (mobile.length() > 11) {
            AppUtils.showTextToast(this, "手机号大于11位");

        }

    }

    private void doAfterClickNext() {
        // Both phone and code must be non-empty. Without a cached salt code, Next only requests
        // one and its verification dialog, and the code is not checked. With a salt code, it
        // checks the typed code, passing it as the account argument and "1" as the code argument.
        identifyCode = etIdentifyCode.getText().toString().trim();
        mobile = etPhone.getText().toString().trim();

        if (checkValid(mobile, identifyCode)) {
            if (TextUtils.isEmpty(saltcode)) {
                getSaltcodeByMobile();
            } else {
                testIdentifyCode(mobile, identifyCode, "1");
            }
        } else {//验证码为空或者手机号为空
            // Only one missing field is reported, and an empty phone takes precedence over an
            // empty code.
            if (TextUtils.isEmpty(mobile)) {
                AppUtils.showTextToast(this, "请输入手机号码");
            } else if (TextUtils.isEmpty(identifyCode)) {
                AppUtils.showTextToast(this, "请输入验证码");
            }


        }
    }

    @Override
    public void onClick(View v) {

        // The send_identify_code case runs on into default and stops there, so each button runs
        // only its own handler.
        switch (v.getId()) {
            case R.id.next: {
                doAfterClickNext();
            }

            break;

            case R.id.send_identify_code: {
                doAfterClickSendIdentifyCode();
            }
            default:
                break;
        }
    }

    /**
     * True only when both strings are non-empty; here the second argument is the verification code
     * from doAfterClickNext.
     */
    private boolean checkValid(String account, String password) {
        return !TextUtils.isEmpty(account) && !TextUtils.isEmpty(password);
    }


    /**
     * 注册
     *
     * @param mobile       电话号码
     * @param password     密码
     * @param identifyCode 验证码
     */
    private void regMobile(String mobile, String password,
                           String identifyCode) {
        AuthAPI api = new AuthAPI(this);
        api.setAPIListener(new BaseApi.APIListener() {
            @Override
            public void onSuccess(Object response) {
                try {
                    // Any bonus text in result.add_gold_msg is shown whatever the status. Status 0
                    // stores the login flag and token and calls getAccount, which closes the
                    // screen. Every other status, -8 included, shows msg, and "" + msg turns a
                    // missing msg into the text null. Parse errors, and a missing result on status
                    // 0, are caught and only printed.
                    RegisterModel jRoot = new Gson().fromJson(
                            response.toString(), RegisterModel.class);
                    if (jRoot.result != null && !TextUtils.isEmpty(jRoot.result.add_gold_msg)) {
                        AppUtils.showTextToast(mContext, "" + jRoot.result.add_gold_msg);
                    }
                    if (jRoot.status == 0) {
                        PrefAppStore.setUserLogin(RegisterActivity.this, true);
                        PrefAppStore.setToken(RegisterActivity.this, jRoot.result.token);
                        getAccount();

                    } else if (jRoot.status == -8) {
                        AppUtils.showTextToast(mContext, "" + jRoot.msg);
                    } else {
                        AppUtils.showTextToast(mContext, "" + jRoot.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Object error) {
            }
        });
        // Sends the cached saltcode field, which is null unless getSaltcodeByMobile has succeeded
        // since the last phone edit.
        api.regMobile(mobile,
                password, identifyCode, true, saltcode);

    }

    /**
     * Fetches user info, then finishes with RESULT_OK on success and failure alike. isSimple stays
     * false in this class, so PersonSetMsgActivity is started first; the response itself is not
     * read.
     */
    public void getAccount() {
        AuthAPI api = new AuthAPI(this);
        api.setAPIListener(new BaseApi.APIListener() {
            @Override
            public void onSuccess(Object response) {
                if (isSimple) {
                    setResult(RESULT_OK);

                    finish();
                } else {
                    Intent i = new Intent(RegisterActivity.this, PersonSetMsgActivity.class);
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
                    setResult(RESULT_OK);
                    Intent i = new Intent(RegisterActivity.this, PersonSetMsgActivity.class);
                    startActivity(i);
                    finish();
                }
            }
        });
        api.getUserInfoApi(true);
    }


    /**
     * Requests the salt code for the typed number, passing "1" as the second argument, and
     * branches on status. 0 caches the code and opens VerifyCodeDialog, and -7 shows the server
     * msg and clears both fields. Any other status is treated as an already registered number, and
     * a network failure shows 注册失败.
     */
    private void getSaltcodeByMobile() {
        AuthAPI api = new AuthAPI(mContext);
        api.setAPIListener(new BaseApi.APIListener() {
            @Override
            public void onSuccess(Object response) {
                JSONObject jRoot = (JSONObject) response;
                int status = 0;
                try {
                    status = jRoot.getInt("status");
                    if (status == 0) {

                        // Cached before the dialog opens, so a later Next checks the code instead
                        // of fetching again.
                        saltcode = jRoot.getJSONObject("result").getString("salt_code");

                        VerifyCodeDialog.VerifyCodeDialogListener listener = new VerifyCodeDialog.VerifyCodeDialogListener() {
                            @Override
                            public void onConfirm() {

                            }

                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onVerifySuccess() {

                                // This is the only place the resend countdown starts; confirm and
                                // cancel do nothing here.
                                startCounter();//短信发送 开始计时
                            }
                        };

                        VerifyCodeDialog d = new VerifyCodeDialog(RegisterActivity.this, listener, mobile, 1);
                        d.show();


                    } else if (-7 == status) {
                        String message = "";
                        // If msg is missing, getString throws and a fixed invalid-number toast is
                        // shown instead; both fields are cleared either way.
                        try {
                            message = jRoot.getString("msg");
                            AppUtils.showTextToast(RegisterActivity.this, message);
                        } catch (Exception e) {
                            Debug.e("Register_noMobile saltCode onSuccess", "exception e");
                            AppUtils.showTextToast(mContext, "手机号非法");
                        }
                        etPhone.setText("");
                        etIdentifyCode.setText("");
                    } else {
                        //手机号已注册
                        final AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
                        final AlertDialog dialog;
                        // dialog is final so the button listeners can dismiss it. Cancel clears
                        // both fields and refocuses the phone. The other button saves the phone
                        // text, posts RegisterUserAlreadyEvent with the number and closes this
                        // screen.
                        View alView = RegisterActivity.this.getLayoutInflater().inflate(R.layout.phone_already_registerd, null);
                        builder.setView(alView);
                        dialog = builder.show();
                        alView.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                etIdentifyCode.setText("");
                                etPhone.setText("");
                                etPhone.requestFocus();
                                dialog.dismiss();
                            }
                        });
                        alView.findViewById(R.id.btn_sub).setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                PrefAppStore.setPhoneNu(RegisterActivity.this, etPhone.getText().toString());
                                EventBus.getDefault().post(new RegisterUserAlreadyEvent(mobile));
                                finish();
                            }
                        });

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(Object error) {
                // The cast works because onCreate sets mContext to this activity.
                Utils.showToast((Activity) mContext, "注册失败");
            }
        });
        api.getSaltcodeByMobile(mobile, "1");
    }

    //--友盟统计事件
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    // 页面失去焦点时，调用以下代码！！！！
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onDestroy() {
        // Stops a running countdown so its callbacks no longer update this screen's views after it
        // is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

}
