/*
 * Drives a phone-number password-recovery screen: the user types an 11-digit number and a
 * verification code, and the server is asked first for a salt and then to check the code. Sending
 * a code fetches the salt; on status 0 the salt is stored in mSaltcode and a VerifyCodeDialog
 * opens, and its success starts a 60-second resend countdown. Next fetches the salt if none is
 * held, otherwise tests the code and, on success, opens RegisterPasswordActivity with the number,
 * code and salt. Editing the phone field clears the salt, and the countdown's end clears the code.
 * EventBus registration in onCreate is paired with unregistering in onDestroy, and an
 * ActivityExitEvent closes the screen.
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
import com.norletia.picqas.event.ActivityExitEvent;
import com.norletia.picqas.model.RegisterModel;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Debug;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.widget.VerifyCodeDialog;
import com.norletia.util.AppUtils;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Request code matched in onActivityResult; a RESULT_OK or RESULT_CANCELED reply under this
     * code closes this screen with result 101.
     */
    private static final int REQ_CODE_STEP2 = 100;
    private Button btSendIdentifyCode;
    private Button btNext;

    private EditText etPhone, etIdentifyCode;
    private String identifyCode, mobile;
    /**
     * Salt from getSaltcodeByMobile, tied to the number it was fetched for; the phone watcher
     * nulls it on any edit so that doAfterClickNext fetches it again for the new number.
     */
    private String mSaltcode;             //保存服务器返回的盐值
    private Context mContext;
    private Intent intent;
    private Button forgot_ok;
    private EditText register_codeEt, pwdEt;
    private String verifyCode, password;
    private TextView mMobileTv;
    /**
     * Set to 1 when a countdown starts and to 0 in the countdown's onFinish.
     */
    private int valid = 1; // 0 : 过期失效； 1 ：正常
    /**
     * With a 1000 ms tick this gives about 60 ticks; the button text is millisUntilFinished /
     * 1000, so it counts down from roughly 59 or 60 seconds.
     */
    private static final int TIME_OUT_MILLS = 60000;
    /**
     * Stays 0 when the intent carries no number, so setSelection(0) still fits the empty field;
     * otherwise it puts the cursor after the last digit.
     */
    private int mobileLength;
    private boolean isOldUserSetPasswd = false;
    /**
     * Held so onDestroy can cancel the running timer; each startCounter call replaces the
     * reference with a new timer.
     */
    private CountDownTimer mCountDownTimer;

    /**
     * The context is cast to Activity, so a non-Activity context throws ClassCastException; the
     * number travels under the "mobile" extra that onCreate reads.
     */
    public static void jumpToFindPasswordActivity(Context context, String mobile) {
        Activity fromActivity = (Activity) context;
        Intent intent = new Intent(fromActivity, FindPasswordActivity.class);
        intent.putExtra("mobile", mobile);
        fromActivity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
        // Watchers are attached before the field is filled, so setText on the phone field runs the
        // phone watcher once: it nulls mSaltcode and sets Next's state from the prefilled number.
        addListenerToView();
        intent = getIntent();
        mobile = intent.getStringExtra("mobile");
        // A missing extra leaves mobile null; setText(null) shows an empty field and mobileLength
        // keeps its default of 0.
        if (mobile != null) {
            mobileLength = mobile.length();
        }
        etPhone.setText(mobile);
        etPhone.setSelection(mobileLength);
        mContext = this;
        // Must be balanced by the unregister in onDestroy, or the bus keeps a reference to the
        // finished activity.
        EventBus.getDefault().register(this);
    }
    /**
     * EventBus calls this on the main thread for every posted ActivityExitEvent, so any screen
     * posting one closes this screen as well.
     */
    public void onEventMainThread(ActivityExitEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from touching this activity's views after it is
        // destroyed.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        EventBus.getDefault().unregister(this);
    }
    /**
     * Next is clickable only when the code has at least 6 characters and the phone has exactly 11.
     * For example, a 10-digit number with a 6-digit code leaves it unclickable and greyed.
     */
    private void btnClickAble() {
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

    private void addListenerToView() {
        etIdentifyCode.addTextChangedListener(new TextWatcher() {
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
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit makes the stored salt stale, because it belongs to the previous number.
                mSaltcode = null;
                btnClickAble();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Both buttons share the id switch in onClick.
        btSendIdentifyCode.setOnClickListener(this);
        btNext.setOnClickListener(this);
    }

    private void initView() {
        etPhone = (EditText) findViewById(R.id.phone);
        etIdentifyCode = (EditText) findViewById(R.id.identify_code);
        btSendIdentifyCode = (Button) findViewById(R.id.send_identify_code);
        btNext = (Button) findViewById(R.id.next);
    }

    private void initViewMethod() {
        forgot_ok.setClickable(false);
        forgot_ok.setBackgroundResource(R.drawable.textview_unpress);
        mMobileTv.setText("" + mobile);
        register_codeEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (pwdEt.getText().length() >= 6) {
                    if (register_codeEt.getText().length() >= 6) {
                        forgot_ok.setClickable(true);
                        forgot_ok.setTextColor(getResources().getColorStateList(R.color.text_color_press));
                        forgot_ok.setBackgroundResource(R.drawable.textview_style);
                    } else {
                        forgot_ok.setClickable(false);
                        forgot_ok.setTextColor(getResources().getColorStateList(R.color.text_color_unpress));
                        forgot_ok.setBackgroundResource(R.drawable.textview_unpress);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        pwdEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (register_codeEt.getText().length() >= 6) {
                    if (pwdEt.getText().length() >= 6) {
                        forgot_ok.setClickable(true);
                        forgot_ok.setTextColor(getResources().getColorStateList(R.color.text_color_press));
                        forgot_ok.setBackgroundResource(R.drawable.textview_style);
                    } else {
                        forgot_ok.setClickable(false);
                        forgot_ok.setTextColor(getResources().getColorStateList(R.color.text_color_unpress));
                        forgot_ok.setBackgroundResource(R.drawable.textview_unpress);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btSendIdentifyCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean isNetWorkConnected = CheckHttpUtil.isNetworkConnected(mContext);
                if (!isNetWorkConnected) {
                    AppUtils.showTextToast(mContext, "没有网络了，检查一下吧！");
                    return;
                } else {
                    verifyCode = register_codeEt.getText().toString();
                    password = pwdEt.getText().toString().trim();
                    if (password != null && password.length() >= 6 && password.length() <= 16) {
                        if (!Utils.isContainChinese(password)) {
                            VerifyCodeDialog.VerifyCodeDialogListener mVerifyCodeDialogListener = new VerifyCodeDialog.VerifyCodeDialogListener() {
                                @Override
                                public void onConfirm() {
                                }

                                @Override
                                public void onCancel() {
                                }

                                @Override
                                public void onVerifySuccess() {
                                    startCounter();
                                    valid = 1;
                                }
                            };
                            new VerifyCodeDialog(FindPasswordActivity.this, mVerifyCodeDialogListener, mobile, 3).show();
                        } else {
                            AppUtils.showTextToast(mContext, "密码中不能包含中文字符哦~");
                        }
                    } else {
                        if (TextUtils.isEmpty(password)) {
                            AppUtils.showTextToast(FindPasswordActivity.this, "密码不能为空");
                            return;
                        } else if (password.length() < 6) {
                            AppUtils.showTextToast(FindPasswordActivity.this, "密码少于6位");
                        } else if (password.length() > 11) {
                            AppUtils.showTextToast(FindPasswordActivity.this, "密码大于16位");
                        }
                    }
                }
            }
        });
    }

    /**
     * Overrides the base activity's titleRes and returns the forgot-password string resource.
     */
    @Override
    public int titleRes() {
        return R.string.forgetPass;
    }

    public String stringFilter(String str) throws PatternSyntaxException {
        String regEx = "[^a-zA-Z0-9]"; // 只允许字母和数字 // 清除掉所有特殊字符
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    /**
     * Disables the send button for the whole countdown so another code cannot be requested; the
     * button is re-enabled only in onFinish.
     */
    private void startCounter() {
        btSendIdentifyCode.setEnabled(false);
        mCountDownTimer = new CountDownTimer(TIME_OUT_MILLS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btSendIdentifyCode.setText(millisUntilFinished / 1000 + "秒后重发");
                btSendIdentifyCode.setTextColor(getResources().getColor(R.color.gray_light));
            }

            @Override
            public void onFinish() {
                // Marks the code period as over; the next startCounter call sets it back to 1.
                valid = 0;
                btSendIdentifyCode.setText("发送验证码");
                btSendIdentifyCode.setEnabled(true);
                btSendIdentifyCode.setTextColor(getResources().getColor(R.color.text_blue_click_style));
                // Clearing the field fires the code watcher, whose btnClickAble call makes Next
                // unclickable until a new code is typed.
                etIdentifyCode.setText("");// 计时完毕时触发
            }
        }.start();
    }

    private void getVerifyCode(String mobile) {
        AuthAPI api = new AuthAPI(this);
        api.setAPIListener(new BaseApi.APIListener() {
            @Override
            public void onSuccess(Object object) {
                JSONObject jsonObj = (JSONObject) object;
                try {
                    int status = jsonObj.getInt("status");
                    if (status == 0) {
                        startCounter();
                        valid = 1;

                    } else {
                        try {
                            String errMsg = jsonObj.getString("msg");
                            AppUtils.showTextToast(FindPasswordActivity.this, errMsg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailed(Object object) {
            }
        });
        api.getVerifyCode(mobile, 3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only REQ_CODE_STEP2 is handled; other result codes under it, and other request codes,
        // leave this screen open.
        switch (requestCode) {
            case REQ_CODE_STEP2:
                if (resultCode == Activity.RESULT_OK) {
                    setResult(101);
                    finish();
                }
                if (resultCode == Activity.RESULT_CANCELED) {
                    setResult(101);
                    finish();
                }
                break;
        }
        // The superclass is called for every request code, after the handling above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 检查参数正确性
     * @param mobile
     * @param verifyCode
     * @return
     */
    private boolean checkValid(String mobile, String verifyCode) {
        // TextUtils.isEmpty treats null and "" alike, so the result is true only when both strings
        // have at least one character; whitespace-only input is already trimmed to "" by the
        // caller.
        return !TextUtils.isEmpty(mobile)
                && !TextUtils.isEmpty(verifyCode) ? true : false;
    }

    /**
     * 根据验证码修改用户密码
     *
     * @param mobile
     */
    private void findbackPwd(String mobile, String new_password, String verifyCode) {
        AuthAPI api = new AuthAPI(this);
        api.setAPIListener(new BaseApi.APIListener() {

            @Override
            public void onSuccess(Object object) {
                try {
                    Gson gson = new Gson();
                    RegisterModel model = gson.fromJson(object.toString(), RegisterModel.class);
                    if (model.status == 0) {
                        Utils.showToast(FindPasswordActivity.this, "修改密码成功");
                        PrefAppStore.setUserLogin(FindPasswordActivity.this, true);
                        PrefAppStore.setToken(FindPasswordActivity.this, model.result.token);
                        getAccount();
                    } else {
                        if (valid == 0) {
                            AppUtils.showTextToast(FindPasswordActivity.this, "验证码已过期");
                        } else if (valid == 1) {
                            AppUtils.showTextToast(FindPasswordActivity.this, "验证码错误");
                        } else {
                            AppUtils.showTextToast(FindPasswordActivity.this, model.msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(Object object) {
            }
        });
        api.forgotPwd(mobile, new_password, verifyCode, mSaltcode);
    }

    public void getAccount() {
        AuthAPI api = new AuthAPI(this);
        api.setAPIListener(new BaseApi.APIListener() {

            @Override
            public void onSuccess(Object object) {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailed(Object object) {
                AppUtils.showTextToast(FindPasswordActivity.this, (String) object);
                setResult(RESULT_OK);
                finish();
            }
        });
        api.getUserInfoApi(true);

    }

    /**
     * 获取盐值，返回手机号是否注册的判断
     */
    private void getSaltcodeByMobile() {
        AuthAPI api = new AuthAPI(mContext);
        api.setAPIListener(new BaseApi.APIListener() {
            @Override
            public void onSuccess(Object object) {
                JSONObject jsonObj = (JSONObject) object;
                try {
                    int status = jsonObj.getInt("status");
                    // Status 0 means the number can proceed: the salt is kept and the code dialog
                    // opens, with the same 3 that is sent as the type here and in
                    // testIdentifyCode.
                    if (status == 0) {
                        mSaltcode = jsonObj.getJSONObject("result").getString("salt_code");

                        //弹出验证码填写框
                        VerifyCodeDialog.VerifyCodeDialogListener mVerifyCodeDialogListener = new VerifyCodeDialog.VerifyCodeDialogListener() {
                            @Override
                            public void onConfirm() {
                            }

                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onVerifySuccess() {
                                // Starts the resend countdown only once the dialog reports
                                // success; valid is not touched on this path.
                                startCounter();
                            }
                        };
                        new VerifyCodeDialog(
                                FindPasswordActivity.this, mVerifyCodeDialogListener,
                                mobile, 3).show();

                    } else if (-7 == status) {
                        try {
                            String errMsg = jsonObj.getString("msg");
                            AppUtils.showTextToast(mContext, errMsg);
                        } catch (Exception e) {
                            Debug.e("Register_noMobile saltCode onSuccess", "exception e");
                            AppUtils.showTextToast(mContext, "手机号非法");
                        }
                        etPhone.setText("");
                        etIdentifyCode.setText("");
                    } else {
                        Utils.showToast(FindPasswordActivity.this, "该手机号未注册，请输入验证码快速注册吧");
                        RegisterActivity.jumpToRegisterActivity(FindPasswordActivity.this, mobile);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Object object) {
                // The network-failure path shows a fixed toast and leaves fields and salt
                // unchanged.
                Utils.showToast((Activity) mContext, "注册失败");
            }
        });
        api.getSaltcodeByMobile(mobile, "3");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng session tracking needs onResume and onPause to be paired, so both overrides call
        // super and then the agent.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void doAfterClickSendIdentifyCode() {
        // getText().toString() does not return null, so only the length test decides; exactly 11
        // characters after trimming proceeds.
        mobile = etPhone.getText().toString().trim();
        if (mobile == null || 11 != mobile.length()) {
            if (TextUtils.isEmpty(mobile)) {
                AppUtils.showTextToast(FindPasswordActivity.this, "请输入手机号");
                return;
            } else if (mobile.length() < 11) {
                AppUtils.showTextToast(FindPasswordActivity.this, "手机号少于11位");
            } else if (mobile.length() > 11) {
                AppUtils.showTextToast(FindPasswordActivity.this, "手机号大于11位");
            }
        } else {
            getSaltcodeByMobile();
        }
    }

    /**
     * 测试验证码是否正确
     * @param mobile
     * @param identifyCode
     */
    private void testIdentifyCode(final String mobile, String identifyCode, String type) {

        AuthAPI api = new AuthAPI(FindPasswordActivity.this);
        api.setAPIListener(new BaseApi.APIListener() {
            @Override
            public void onSuccess(Object object) {
                JSONObject jsonObj = (JSONObject) object;
                try {
                    int status = jsonObj.getInt("status");
                    // msg is read before status is checked, so a response without msg throws
                    // JSONException, which is only logged, and no screen is started even when
                    // status is 0.
                    String errMsg = jsonObj.getString("msg");

                    if (status == 0) {
                        // Passes the identifyCode field, which doAfterClickNext set from the same
                        // trimmed text as the parameter, together with the salt fetched for this
                        // number.
                        RegisterPasswordActivity.jumpToRegisterPasswordActivity
                                (FindPasswordActivity.this, mobile, FindPasswordActivity.this.identifyCode, mSaltcode, false);
                    } else {
                        Utils.showToast(FindPasswordActivity.this, errMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Object object) {
            }
        });
        api.testIdentifyCode(mobile, identifyCode, type);
    }

    private void doAfterClickNext() {
        // Both values are read fresh at each press, so they reflect the fields as they are now,
        // not the values from a previous request.
        identifyCode = etIdentifyCode.getText().toString().trim();
        mobile = etPhone.getText().toString().trim();
        if (checkValid(mobile, identifyCode)) {
            // Without a salt, as on first use or after the number changes, this press only fetches
            // the salt and opens the code dialog; the user must press Next again to test the code.
            if (TextUtils.isEmpty(mSaltcode)) {
                getSaltcodeByMobile();
            } else {
                testIdentifyCode(mobile, identifyCode, "3");
            }
        } else {
            // Runs when either value is empty; the phone is checked first, so with both empty only
            // the phone prompt appears.
            if (TextUtils.isEmpty(mobile)) {
                AppUtils.showTextToast(FindPasswordActivity.this, "请输入手机号码");
            } else if (TextUtils.isEmpty(identifyCode)) {
                AppUtils.showTextToast(FindPasswordActivity.this, "请输入验证码");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Routes by view id; any other id reaching this listener does nothing.
        switch (v.getId()) {
            case R.id.send_identify_code:
                doAfterClickSendIdentifyCode();
                break;
            case R.id.next:
                doAfterClickNext();
                break;
        }
    }
}
