/*
 * Final step of sign-up or of password recovery, chosen by the boolean fromwhere extra. It reads
 * phone, verification code and salt code from the launching intent and asks only for a password.
 * With fromwhere true it registers through regMobile; otherwise it resets the password through
 * doFindPasswordAction and findbackPassword. On success either path stores the login flag and
 * token, opens HomeActivity and posts ActivityExitEvent. The reset path finishes this screen
 * directly, while the register path finishes it from getAccount's callbacks.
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.api.AuthAPI;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.event.ActivityExitEvent;
import com.norletia.picqas.model.RegisterModel;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Utils;
import com.norletia.util.AppUtils;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterPasswordActivity extends BaseFragmentActivity implements OnClickListener {

    private final static int TIME_OUT_MILLS = 60 * 1000;

    private EditText etPassword;
    private Button btNext;

    private Button register_ok, sentcodeBtn;
    private EditText mMobileEt;
    /**
     * Salt code from the intent, sent with both the registration and the password reset request.
     */
    private String saltCode;
    private String mobile;
    private String identifyCode, verifyCode;//验证码
    private EditText pwdEt;
    private EditText register_codeEt;
    private String password;
    private Context mContext;
    private Intent intent;
    private Boolean isSimple = false;//是否是单独登录
    /**
     * True for sign-up, false for recovery; a missing extra defaults to false, which means
     * recovery.
     */
    private boolean isFromRegister;

    /**
     * from must be an Activity because it is cast. whereFrom true selects sign-up and false the
     * password reset; the three strings are put into the intent unchanged.
     */
    public static void jumpToRegisterPasswordActivity(Context from, String phone, String identifyCode, String saltcode, boolean whereFrom) {
        Activity activity = (Activity) from;
        Intent i = new Intent(activity, RegisterPasswordActivity.class);
        i.putExtra("mobile", phone);
        i.putExtra("identify_code", identifyCode);
        i.putExtra("salt_code", saltcode);
        i.putExtra("fromwhere", whereFrom);
        activity.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_register_password);
        initView();
        addListenerToView();
        intent = getIntent();
        if (null != intent) {
            mobile = intent.getStringExtra("mobile");
            saltCode = intent.getStringExtra("salt_code");
            identifyCode = intent.getStringExtra("identify_code");
            isFromRegister = intent.getBooleanExtra("fromwhere", false);
        }
        // Title and button text are set after the extras are read, because they depend on
        // isFromRegister.
        if (isFromRegister) {
            mTitleTv.setText("新用户注册");
            btNext.setText("注册");
        } else {
            mTitleTv.setText("找回登陆密码");
            btNext.setText("确定修改");
        }
    }

    private void addListenerToView() {

        etPassword.addTextChangedListener(new TextWatcher() {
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

        btNext.setOnClickListener(this);
    }

    private void initView() {
        etPassword = ((EditText) findViewById(R.id.password));
        btNext = ((Button) findViewById(R.id.next));
    }

    /**
     * 登陆注册按钮可以点击
     */
    private void btnClickAble() {
        // At least 6 characters makes Next look active. There is no upper bound here, so a
        // 17-character password still enables it and is then rejected on click with the 6-16
        // message.
        if (etPassword.getText().length() >= 6) {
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


    private void getVerifyCode(String account) {
        AuthAPI authAPI = new AuthAPI(this);
        authAPI.setAPIListener(new BaseApi.APIListener() {
            @Override
            public void onSuccess(Object response) {
                JSONObject jRoot = (JSONObject) response;

                try {
                    // The status is read but nothing is done with it, and failures are ignored.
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


    private void testIdentifyCode(String mobile, String account, String code) {
        AuthAPI authAPI = new AuthAPI(this);
        authAPI.setAPIListener(new BaseApi.APIListener() {
            @Override
            public void onSuccess(Object response) {
                JSONObject jRoot = (JSONObject) response;
                try {
                    // As in getVerifyCode, the status is read without effect and failures are
                    // ignored.
                    jRoot.getInt("status");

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

    /**
     * 忘记密码时的效验
     *
     * @param mobile
     * @param password
     * @param identifyCode
     */
    private void findbackPassword(String mobile, String password, String identifyCode) {

        AuthAPI api = new AuthAPI(this);
        api.setAPIListener(new BaseApi.APIListener() {
            @Override
            public void onSuccess(Object response) {
                try {
                    // Nothing happens unless the response parses and contains a result, and only
                    // status 0 is acted on; other statuses and failures are silent. On success the
                    // token is saved, then this screen finishes, HomeActivity opens and
                    // ActivityExitEvent is posted, which RegisterActivity answers by finishing.
                    RegisterModel jRoot = new Gson().fromJson(response.toString(), RegisterModel.class);
                    if (jRoot != null && jRoot.result != null) {
                        if (jRoot.status == 0) {
                            Utils.showToast(RegisterPasswordActivity.this, "修改密码成功");
                            PrefAppStore.setUserLogin(RegisterPasswordActivity.this, true);
                            PrefAppStore.setToken(RegisterPasswordActivity.this, jRoot.result.token);
                            finish();
                            HomeActivity.jumpToHomeActivity(mContext);
                            EventBus.getDefault().post(new ActivityExitEvent());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Object error) {

            }
        });
        // saltCode is the value taken from the intent extra in onCreate.
        api.forgotPwd(mobile,
                password, identifyCode, saltCode);
    }

    private void doFindPasswordAction(String mobile, String password, String identifyCode) {
        // Needs non-empty mobile and password, then 6 to 16 characters after trimming; e.g. 5
        // characters shows the length toast, and 16 goes through. If the password is present but
        // mobile is empty, no message is shown.
        if (checkValid(mobile, password)) {
            if (password.length() >= 6 && password.length() <= 16) {
                findbackPassword(mobile, password, identifyCode);
            } else {
                AppUtils.showTextToast(mContext, "密码请输入6-16位");
            }
        } else {//验证码或者密码为空
            if (TextUtils.isEmpty(password)) {
                AppUtils.showTextToast(mContext, "请输入密码");
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.next: {

                // The password is trimmed before either flow. The registration path applies
                // the same 6–16 check used for resets.
                password = etPassword.getText().toString().trim();
                if (isFromRegister) {
                    if (password.length() >= 6 && password.length() <= 16) {
                        // Unlike the reset path, mobile is not checked for emptiness before
                        // registering.
                        regMobile(mobile, password, identifyCode);
                    } else {
                        AppUtils.showTextToast(mContext, "密码请输入6-16位");
                    }
                } else {
                    //找回密码
                    doFindPasswordAction(mobile, password, identifyCode);

                }


            }

            break;
            default:
                break;
        }
    }

    /**
     * True only when both strings are non-empty.
     */
    private boolean checkValid(String mobile, String password) {
        return !TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(password);
    }


    /**
     * 注册
     *
     * @param mobile       电话号码
     * @param password     密码
     * @param identifyCode 验证码
     */
    private void regMobile(String mobile, final String password,
                           String identifyCode) {
        AuthAPI api = new AuthAPI(this);
        api.setAPIListener(new BaseApi.APIListener() {
            @Override
            public void onSuccess(Object response) {
                try {
                    // Any bonus text in result.add_gold_msg is shown whatever the status, and
                    // every status other than 0, -8 included, shows msg. Status 0 stores the login
                    // flag and token, then starts getAccount, opens HomeActivity and posts
                    // ActivityExitEvent. getAccount's callback later finishes this screen and,
                    // with isSimple false, starts PersonSetMsgActivity.
                    RegisterModel jRoot = new Gson().fromJson(
                            response.toString(), RegisterModel.class);
                    if (jRoot.result != null && !TextUtils.isEmpty(jRoot.result.add_gold_msg)) {
                        AppUtils.showTextToast(mContext, "" + jRoot.result.add_gold_msg);
                    }
                    if (jRoot.status == 0) {
                        PrefAppStore.setUserLogin(RegisterPasswordActivity.this, true);
                        PrefAppStore.setToken(RegisterPasswordActivity.this, jRoot.result.token);
                        getAccount();
                        HomeActivity.jumpToHomeActivity(mContext);
                        EventBus.getDefault().post(new ActivityExitEvent());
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
        // Sends the intent's saltCode and true as the fourth argument, the same way the sign-up
        // call in RegisterActivity does.
        api.regMobile(mobile,
                password, identifyCode, true, saltCode);

    }

    /**
     * Finishes with RESULT_OK whether user info loads or not. isSimple is never changed from false
     * in this class, so PersonSetMsgActivity is started before finishing.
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
                    Intent i = new Intent(RegisterPasswordActivity.this, PersonSetMsgActivity.class);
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
                    Intent i = new Intent(RegisterPasswordActivity.this, PersonSetMsgActivity.class);
                    startActivity(i);
                    finish();
                }
            }
        });
        api.getUserInfoApi(true);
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
        // Pairs with MobclickAgent.onResume above, so each visible period of this page is
        // reported.
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
