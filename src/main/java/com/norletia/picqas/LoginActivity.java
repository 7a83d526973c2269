/*
 * Runs the sign-in screen: phone-and-password login plus three third-party logins, opening the
 * home screen once a session is established. The phone path runs from onClick to verifyMobile,
 * then to getSaltcodeByMobile when no salt code is held, then doLogin and finally getUserInfo. The
 * fields phone, pwd and mSaltcode carry state between these asynchronous callbacks. QQ results
 * arrive through doAfterComplete, Weibo results through AuthListener, and WeChat results as a
 * WeixinGrandSuccessEvent on the EventBus. Each of these ends in doLoginByThirdParty with type
 * codes 1, 3 and 2. The activity registers with EventBus in onCreate and unregisters in onDestroy.
 */
package com.norletia.picqas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.databases.dao.MessageDao;
import com.norletia.picqas.api.ApiCaller;
import com.norletia.picqas.api.AuthAPI;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.data.FriendData;
import com.norletia.picqas.event.ActivityExitEvent;
import com.norletia.picqas.event.LoginSuccessEvent;
import com.norletia.picqas.event.RegisterUserAlreadyEvent;
import com.norletia.picqas.event.WeixinGrandSuccessEvent;
import com.norletia.picqas.model.LoginModel;
import com.norletia.picqas.model.UserLoginModel;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.task.LoadContactsService;
import com.norletia.picqas.util.Debug;
import com.norletia.picqas.util.QQLogin;
import com.norletia.picqas.util.StringUtils;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.util.photoview.AccessTokenKeeper;
import com.norletia.picqas.widget.YesNoDialog;
import com.norletia.util.AppUtils;
import com.google.gson.Gson;
import com.sina.weibo.sdk.auth.b;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that one onClick dispatches every button and icon by view id,
 * and QQLogin.LoginSuccess so that the QQ flow calls back into doAfterComplete.
 */
public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener, QQLogin.LoginSuccess {
    private static final String TAG = LoginActivity.class.getName();
    private TextView mobileTv;
    private EditText pwdEt;
    private Button loginBtn;
    /**
     * Holds the token parsed in AuthListener.onComplete; it is written out through
     * AccessTokenKeeper only when its a() returns true.
     */
    private b mAccessToken;
    private QQLogin qqLogin;
    /**
     * Salt code for the current number, filled by getSaltcodeByMobile and sent with the password
     * in doLogin; the phone watcher resets it to null on every edit, so a changed number fetches a
     * fresh salt before logging in.
     */
    private String mSaltcode;
    private Context mContext;
    private static final int REGISTER = 20;
    private static final int FORGOT_PWD = 0;
    private static final int REQ_LOGIN = 0;
    private EditText etPhone;
    private EditText etPassword;
    private TextView tvRigister;
    private TextView tvFindPassword;
    private Button btLogin;
    /**
     * Number used by the server calls; refreshed from the field when the login button becomes
     * enabled, on each login click, and from the onNewIntent extra.
     */
    private String phone;
    private String password;
    /**
     * Password captured only in verifyMobile; doLogin sends it and, after success, stores its
     * encrypted form.
     */
    private String pwd;
    /**
     * Cached text lengths; each watcher updates its own value and reads the other's cached value
     * to decide the button state.
     */
    private int phoneLength;
    private int passwordLength;
    private Button btPhoneCancel;
    private Button btPasswordCancel;
    private String encryptedPassword;
    private Boolean isSimple = false;
    private com.tencent.mm.sdk.openapi.a api;
    private com.sina.weibo.sdk.auth.a mAuthInfo;
    /**
     * Created only in doWeiboLogin and null until then, which onActivityResult checks before
     * forwarding results.
     */
    private com.sina.weibo.sdk.auth.sso.a mSsoHandler;
    private ImageView ivQQLogin;
    private ImageView ivWechatLogin;
    private ImageView ivWeiboLogin;

    public static void jumpToLoginActivity(Context context) {
        // The context is cast to Activity, so passing a non-Activity context throws
        // ClassCastException before anything starts.
        Activity activity = ((Activity) context);
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this;
        setContentView(R.layout.activity_login);
        // Views must be bound before restorePhoneAndPassword writes into them; those writes fire
        // the text watchers, so the cancel buttons and login button state already match the
        // restored values.
        initView();
        restorePhoneAndPassword();
        // Registration lets onEventMainThread receive the WeChat, exit and already-registered
        // events; onDestroy undoes it.
        EventBus.getDefault().register(this);
        Utils.reportPageVisit(this, "login_page_access");
        setSwipeBackEnable(false);
    }

    /**
     * Hooks for BaseFragmentActivity: no back button, left button resource 0, and the login string
     * as the title.
     */
    @Override
    public boolean isBackBtnShow() {
        return false;
    }

    @Override
    public int leftBtnRes() {
        return 0;
    }

    /**
     * Because the parameter is Object, EventBus delivers every posted event here on the main
     * thread; only three event types are acted on and the rest are ignored.
     */
    public void onEventMainThread(Object event) {

        if (event instanceof WeixinGrandSuccessEvent) {
            WeixinGrandSuccessEvent weixinGrandSuccessEvent = (WeixinGrandSuccessEvent) event;
            if (weixinGrandSuccessEvent != null) {
                String openId = weixinGrandSuccessEvent.getOpenId();
                String accessToken = weixinGrandSuccessEvent.getAccessToken();
                Debug.e(TAG, "WeiXinLogin,openId:" + openId);
                // Type code 2 marks WeChat, matching login type 2, which onClick stores before
                // doWeixinLogin.
                doLoginByThirdParty(openId, accessToken, "2");
            }
        } else if(event instanceof ActivityExitEvent){
            finish();
        }else if(event instanceof  RegisterUserAlreadyEvent){
            RegisterUserAlreadyEvent registerUserAlreadyEvent = (RegisterUserAlreadyEvent)event;
            // Prefills an already registered number and clears the password; the phone watcher
            // fired by this setText also resets mSaltcode.
            etPhone.setText(registerUserAlreadyEvent.getMobile());
            etPassword.setText("");
        }



    }

    /**
     * The password is stored encrypted and decrypted with the same key string doLogin encrypts
     * with; when nothing is stored, password keeps its previous value, which is null on first use.
     */
    private void restorePhoneAndPassword() {
        encryptedPassword = PrefAppStore.getPassword(mContext);
        if (!StringUtils.isEmpty(encryptedPassword)) {
            password = Utils.decrypt("password_encrypt", encryptedPassword);
        }
        phone = PrefAppStore.getUserPreviousLoginNumber(mContext);
        etPhone.setText(phone);
        etPassword.setText(password);
    }

    private void initView() {
        etPhone = (EditText) findViewById(R.id.phone);
        etPassword = (EditText) findViewById(R.id.password);
        btPhoneCancel = (Button) findViewById(R.id.phone_cancel);
        btPasswordCancel = (Button) findViewById(R.id.password_cancel);
        btLogin = (Button) findViewById(R.id.login);
        tvRigister = (TextView) findViewById(R.id.register);
        tvFindPassword = (TextView) findViewById(R.id.find_password);
        ivQQLogin = (ImageView) findViewById(R.id.qq_login);
        ivWechatLogin = (ImageView) findViewById(R.id.weixin_login);
        ivWeiboLogin = (ImageView) findViewById(R.id.weibo_login);
        addListenerToView();
    }

    private void addListenerToView() {
        btPasswordCancel.setOnClickListener(this);
        // Password watcher: shows the clear button for any text, and enables login only when the
        // password has at least 6 characters and the cached phone length is at least 11. For
        // example, 11 digits with a 5-character password keep the button disabled, and a sixth
        // character enables it.
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // Length is read from the field itself rather than from the callback arguments.
                passwordLength = etPassword.getText().length();
                if (passwordLength > 0) {
                    btPasswordCancel.setVisibility(View.VISIBLE);
                } else {
                    btPasswordCancel.setVisibility(View.GONE);
                }

                if (passwordLength > 5 && phoneLength > 10) {
                    /** 按钮可按 */
                    setMakeSureButtonState(true);
                } else {
                    /** 按钮不可按 */
                    setMakeSureButtonState(false);
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {

            }
        });

        btPhoneCancel.setOnClickListener(this);
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                phoneLength = etPhone.getText().length();
                // Any edit to the number discards the salt code, because a salt fetched for one
                // number must not be sent with another.
                mSaltcode = null;
                if (passwordLength > 5 && phoneLength > 10) {
                    /** 按钮可按 */
                    setMakeSureButtonState(true);
                } else {
                    /** 按钮不可按 */
                    setMakeSureButtonState(false);
                }

                // The clear button appears as soon as the number has any text and hides when the
                // number is empty.
                if (phoneLength > 0) {
                    btPhoneCancel.setVisibility(View.VISIBLE);
                } else {
                    btPhoneCancel.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {

            }
        });

        tvRigister.setOnClickListener(this);
        tvFindPassword.setOnClickListener(this);

        btLogin.setOnClickListener(this);
        ivQQLogin.setOnClickListener(this);
        ivWechatLogin.setOnClickListener(this);
        ivWeiboLogin.setOnClickListener(this);
    }


    /**
     * Handles a relaunch carrying a "mobile" extra: the number replaces the field, the password is
     * cleared, and a salt code is requested, whose success handler goes straight into doLogin.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        phone = intent.getStringExtra("mobile");
        etPhone.setText("" + phone);
        etPassword.setText("");
        // Runs after setText, whose watcher has just reset mSaltcode, so the fetched salt belongs
        // to the new number.
        getSaltcodeByMobile();
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Only clickability and styling change, and the listener stays attached. Enabling also
     * snapshots the trimmed number into phone.
     */
    private void setMakeSureButtonState(final boolean isEnable) {
        if (isEnable) {
            btLogin.setClickable(true);
            btLogin.setTextColor(getResources().getColorStateList(R.color.text_color_press));
            btLogin.setBackgroundResource(R.drawable.textview_style);
            phone = etPhone.getText().toString().trim();
        } else {
            btLogin.setClickable(false);
            btLogin.setTextColor(getResources().getColorStateList(R.color.text_color_unpress));
            btLogin.setBackgroundResource(R.drawable.textview_unpress);
        }
    }

    /**
     * Looks the number up on the server before any password is sent. Status 0 continues the login,
     * -7 shows an invalid-number toast, and any other status opens a dialog offering registration
     * with that number.
     */
    private void verifyMobile() {
        AuthAPI aPI = new AuthAPI(this);
        aPI.setAPIListener(new BaseApi.APIListener() {
            @Override
            public void onSuccess(Object object) {
                JSONObject obj = (JSONObject) object;

                try {
                    int status = obj.getInt("status");
                    String json = obj.toString();
                    Gson gson = new Gson();
                    switch (status) {
                        case 0:
                            UserLoginModel mobileModel = gson.fromJson(json, UserLoginModel.class);
                            // Login continues only when the result's is_init_passwd flag is true;
                            // otherwise the callback returns without showing anything.
                            boolean isInitPwd = mobileModel.result.is_init_passwd;
                            if (isInitPwd) {
                                pwd = etPassword.getText().toString().trim();
                            } else {
                                return;
                            }
                            // With no salt code held, getSaltcodeByMobile fetches one and calls
                            // doLogin itself; with a salt already cached for this number, doLogin
                            // runs directly.
                            if (pwd != null) {
                                if (TextUtils.isEmpty(mSaltcode)) {
                                    getSaltcodeByMobile();
                                } else {
                                    doLogin();
                                }
                            }
                            break;
                        case -7:
                            /** 手机号不合法，请重新输入。 */
                            AppUtils.showTextToast(LoginActivity.this,"手机号不合法，请重新输入。");
                            break;
                        default:
                            /** 账号不存在，先来注册一个吧 */
                            final YesNoDialog dialog = new YesNoDialog(LoginActivity.this, YesNoDialog.TYPE_YES_NO, "账号不存在，先来注册一个吧", "取消", "快速注册", new YesNoDialog.DialogListener() {
                                @Override
                                public void onConfirm() {
                                    RegisterActivity.jumpToRegisterActivity(mContext, phone);
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                            dialog.show();
                            break;
                    }
                } catch (Exception e) {
                    String msg = e.getMessage();
                    Log.e("error", msg);
                }
            }

            @Override
            public void onFailed(Object object) {
                /** 网络连接失败 */
                AppUtils.showTextToast(LoginActivity.this,"网络连接失败");
            }
        });
        // Sends the number that onClick took from the field just before calling this method.
        aPI.getUserByMobile(phone);
    }


    private void doQQLogin() {
        // A fresh QQLogin is built for each attempt with this activity as its success callback, so
        // a completed QQ login ends in doAfterComplete.
        qqLogin = new QQLogin(this, this);
        QQLogin.mTencent.a(this, "", qqLogin);
    }

    private void doWeixinLogin() {
        // Registers the app with the WeChat API, then stops with a toast when b() returns false or
        // when d() is below the fixed threshold 553779201; only otherwise is the request sent.
        api = com.tencent.mm.sdk.openapi.c.a(this, "YOUR_WECHAT_APP_ID", false);
        api.a("YOUR_WECHAT_APP_ID");
        if (!api.b()) {
            AppUtils.showTextToast(mContext, "您尚未安装微信");
        } else if (api.d() < 553779201) {
            AppUtils.showTextToast(mContext, "当前微信版本不支持分享功能，建议升级");
        } else {
            // The request carries the scope snsapi_userinfo; the login continues in
            // onEventMainThread when a WeixinGrandSuccessEvent is posted.
            com.tencent.mm.sdk.modelmsg.c.a req = new com.tencent.mm.sdk.modelmsg.c.a();
            req.c = "snsapi_userinfo";
            req.d = "wechat_sdk_demo";
            api.a(req);
        }
    }

    private void doWeiboLogin() {
        // Looks up the com.sina.weibo package first: a missing package leaves packageInfo null and
        // shows a toast, and a versionCode below 238 shows an upgrade prompt instead of starting
        // authorization.
        PackageInfo packageInfo = null;
        try {
            packageInfo = mContext.getPackageManager().getPackageInfo("com.sina.weibo", 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            AppUtils.showTextToast(mContext, "您尚未安装新浪微博客户端");
        }
        if (packageInfo != null) {
            // The redirect URL is read from the analytics library's online configuration parameter
            // sina_redirect_url, not from a constant.
            String SINA_URL = MobclickAgent.getConfigParams(this,"sina_redirect_url");
            if (packageInfo.versionCode >= 238) {
                // 创建微博授权信息
                mAuthInfo = new com.sina.weibo.sdk.auth.a(mContext, "YOUR_WEIBO_APP_KEY", SINA_URL, "");
                // SSO 授权
                mSsoHandler = new com.sina.weibo.sdk.auth.sso.a(LoginActivity.this, mAuthInfo);
                // Results arrive in AuthListener; onActivityResult forwards activity results to
                // mSsoHandler for this flow.
                mSsoHandler.b(new AuthListener());
            } else {
                AppUtils.showTextToast(mContext, "您的新浪微博客户端低于v3.0.5,建议升级");
            }
        }
    }

    /**
     * Dispatches by view id. Each login entry is guarded by Utils.isFastDoubleClick and stores a
     * login type before starting: 0 for phone, 1 for QQ, 2 for WeChat and 3 for Weibo.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.phone_cancel:
                // Clearing the number clears the password too.
                etPhone.setText("");
                etPassword.setText("");
                break;
            case R.id.password_cancel:
                etPassword.setText("");
                break;
            case R.id.login:
                if (!Utils.isFastDoubleClick()) {
                    phone = etPhone.getText().toString().trim();
                    PrefAppStore.setLoginType(this, 0);
                    // Only an 11-character number proceeds; shorter or longer input is ignored
                    // without a message.
                    if (phone != null && phone.length() == 11) {
                        verifyMobile();
                    }
                }
                break;
            case R.id.register:
                // Register and find-password receive the cached phone, which can lag behind the
                // field until the button has been enabled or login clicked.
                RegisterActivity.jumpToRegisterActivity(LoginActivity.this, phone);
                break;
            case R.id.find_password:
                FindPasswordActivity.jumpToFindPasswordActivity(this, phone);
                break;
            case R.id.weixin_login:
                if (!Utils.isFastDoubleClick()) {
                    PrefAppStore.setLoginType(this, 2);
                    doWeixinLogin();
                }
                break;
            case R.id.qq_login:
                if (!Utils.isFastDoubleClick()){
                    PrefAppStore.setLoginType(this, 1);
                    doQQLogin();
                }
                break;
            case R.id.weibo_login:
                if (!Utils.isFastDoubleClick()){
                    PrefAppStore.setLoginType(this, 3);
                    doWeiboLogin();
                }
                break;
            default:
                break;
        }
    }

    private void doLogin() {
        AuthAPI aPI = new AuthAPI(mContext);
        // Freezes the number at call time, so the callbacks compare and store the number actually
        // submitted even if phone changes meanwhile.
        final String mobile = phone;
        aPI.setAPIListener(new BaseApi.APIListener() {
            @Override
            public void onSuccess(Object object) {
                JSONObject obj = (JSONObject) object;
                try {
                    int status = obj.getInt("status");
                    if (status == 0) {
                        String json = obj.toString();
                        Gson gson = new Gson();
                        LoginModel model = gson.fromJson(json, LoginModel.class);
                        if (null != model) {
                            if (null != model.result) {
                                LoginModel.LoginResult result = model.result;
                                if (mContext != null) {
                                    PrefAppStore.setUserLogin(mContext, true);
                                    PrefAppStore.setToken(mContext, result.token);
                                    // Only this password-based path stores the password, encrypted
                                    // with the key that restorePhoneAndPassword decrypts with.
                                    PrefAppStore.setPassword(mContext, Utils.encrypt("password_encrypt", pwd));
                                    getUserInfo(model);
                                    // The previous number is read here, before
                                    // setUserPreviousLoginNumber below overwrites it with mobile.
                                    String userPreviousLoginNumber = PrefAppStore.getUserPreviousLoginNumber(mContext);
                                    long userContactsLastUpdateTime= PrefAppStore.getUserContactsLastUpdateTime(mContext.getApplicationContext());
                                    long lastUpdateDiffFromNow = System.currentTimeMillis() - userContactsLastUpdateTime;
                                    // Contacts are reloaded when there is no previous number, when
                                    // the number differs, or when the last contacts update is more
                                    // than 86400000 ms (24 hours) old. For example, the same
                                    // number with a last update 25 hours ago gives 90000000 >
                                    // 86400000, so friends are deleted and LoadContactsService
                                    // starts.
                                    if(TextUtils.isEmpty(userPreviousLoginNumber) || !userPreviousLoginNumber.equals(mobile) || lastUpdateDiffFromNow > 86400000L){
                                        FriendData.deleteAll(mContext.getApplicationContext());
                                        Intent iContacts = new Intent(mContext, LoadContactsService.class);
                                        startService(iContacts);
                                    }
                                    PrefAppStore.setUserPreviousLoginNumber(mContext, mobile);
                                    // The three recommendation values are reset to empty strings
                                    // on each successful login.
                                    PrefAppStore.setRecommentKnowledge(mContext,"");
                                    PrefAppStore.setRecommentSubject(mContext,"");
                                    PrefAppStore.setRecommentGrade(mContext,"");
                                }
                            }
                        } else {
                            return;
                        }
                    } else {
                        // Codes -1002 and -1004 show the server message, -1003 offers a
                        // password-recovery dialog for the submitted number, and other nonzero
                        // codes end silently. A response without msg throws JSONException, which
                        // is only printed.
                        String msg = obj.getString("msg");
                        switch (status) {
                            case -1002:
                            case -1004:
                                Utils.showToast((Activity) mContext, msg);
                                break;
                            case -1003:
                                final YesNoDialog dialog = new YesNoDialog(LoginActivity.this, YesNoDialog.TYPE_YES_NO, msg, "取消", "找回密码", new YesNoDialog.DialogListener() {
                                    @Override
                                    public void onConfirm() {
                                        FindPasswordActivity.jumpToFindPasswordActivity(LoginActivity.this, mobile);
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                                dialog.show();
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Object object) {
                /** 登录失败 */
                Utils.showToast((Activity) mContext, "登录失败");
            }
        });
        // Sends phone, pwd and mSaltcode as they stand when doLogin is called.
        aPI.userLogIn(phone, pwd, mSaltcode);
    }


    private void doLoginByThirdParty(String openId, String accessToken, String type) {
        AuthAPI aPI = new AuthAPI(mContext);
        // For a third-party login this is whatever phone held at call time, possibly null or
        // empty. Since equals(null) is false, a null mobile with a stored previous number triggers
        // the contacts reload.
        final String mobile = phone;
        aPI.setAPIListener(new BaseApi.APIListener() {
            @Override
            public void onSuccess(Object object) {
                JSONObject obj = (JSONObject) object;
                try {
                    int status = obj.getInt("status");
                    // Success handling matches doLogin except that no password is stored.
                    if (status == 0) {
                        String json = obj.toString();
                        Gson gson = new Gson();
                        LoginModel model = gson.fromJson(json, LoginModel.class);
                        if (null != model) {
                            if (null != model.result) {
                                LoginModel.LoginResult result = model.result;
                                if (mContext != null) {
                                    PrefAppStore.setUserLogin(mContext, true);
                                    PrefAppStore.setToken(mContext, result.token);
                                    PrefAppStore.getUserLogin(mContext);
                                    getUserInfo(model);
                                    String userPreviousLoginNumber = PrefAppStore.getUserPreviousLoginNumber(mContext);
                                    long userContactsLastUpdateTime= PrefAppStore.getUserContactsLastUpdateTime(mContext.getApplicationContext());
                                    long lastUpdateDiffFromNow = System.currentTimeMillis() - userContactsLastUpdateTime;
                                    if(TextUtils.isEmpty(userPreviousLoginNumber) || !userPreviousLoginNumber.equals(mobile) || lastUpdateDiffFromNow > 86400000L){
                                        FriendData.deleteAll(mContext.getApplicationContext());
                                        Intent iContacts = new Intent(mContext, LoadContactsService.class);
                                        startService(iContacts);
                                    }
                                    PrefAppStore.setUserPreviousLoginNumber(mContext, mobile);
                                    PrefAppStore.setRecommentKnowledge(mContext,"");
                                    PrefAppStore.setRecommentSubject(mContext,"");
                                    PrefAppStore.setRecommentGrade(mContext,"");
                                }
                            }
                        } else {
                            return;
                        }
                    } else {
                        // Any nonzero status simply shows the server's msg.
                        String msg = obj.getString("msg");
                        Utils.showToast((Activity) mContext, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Object object) {
                /** 登录失败 */
                Utils.showToast((Activity) mContext, "登录失败");
            }
        });
        // type is 1 for QQ, 2 for WeChat and 3 for Weibo, as passed by the three callers.
        aPI.userLogInByThirdParty(openId, accessToken, type);
    }

    /**
     * Fetches the salt code for phone. On status 0 it stores result.salt_code in mSaltcode and
     * calls doLogin at once; any other status shows msg, and the login stops there.
     */
    private void getSaltcodeByMobile() {
        AuthAPI aPI = new AuthAPI(mContext);
        aPI.setAPIListener(new BaseApi.APIListener() {
            @Override
            public void onSuccess(Object object) {
                JSONObject obj = (JSONObject) object;

                try {
                    int status = obj.getInt("status");
                    if (status == 0) {
                        JSONObject objResult = obj.getJSONObject("result");
                        mSaltcode = objResult.getString("salt_code");
                        doLogin();
                    } else {
                        String msg = obj.getString("msg");
                        Utils.showToast((Activity) mContext, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Object object) {
                /** 获取失败 */
                Utils.showToast((Activity) mContext, "没有网络了，检查一下吧！");
            }
        });
        aPI.getSaltcodeByMobile(phone, "2");
    }

    @Override
    public int titleRes() {
        return R.string.login;
    }

    /**
     * Final step after either login succeeds. On success it clears stored messages, requests the
     * push server URL, uploads user info, posts LoginSuccessEvent, sets RESULT_OK, opens the home
     * screen and finishes.
     */
    public void getUserInfo(LoginModel event) {
        AuthAPI aPI = new AuthAPI(mContext);
        aPI.setAPIListener(new BaseApi.APIListener() {
            @Override
            public void onSuccess(Object object) {
                MessageDao.deleteAllMessages(mContext);
                // 获取push url
                ApiCaller.getPushServerUrl(mContext);
                AppUtils.showTextToast(LoginActivity.this, "登录成功");
                ApiCaller.uploadUserInfo(mContext);
                EventBus.getDefault().post(new LoginSuccessEvent());
                LoginActivity.this.setResult(RESULT_OK);
                HomeActivity.jumpToHomeActivity(LoginActivity.this);
                finish();
            }

            @Override
            public void onFailed(Object object) {
                // On failure the object is cast to String for the toast, and the activity still
                // finishes with RESULT_OK without opening the home screen.
                AppUtils.showTextToast(LoginActivity.this, (String) object);
                LoginActivity.this.setResult(RESULT_OK);
                LoginActivity.this.finish();
            }
        });
        aPI.getUserInfoApi(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards results to the Weibo SSO handler so that its authorization callback can fire;
        // when Weibo login was never started, the result is dropped.
        if (mSsoHandler != null) {
            mSsoHandler.a(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired onResume and onPause calls let the analytics library measure time spent on this
        // screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void doAfterComplete(String openId, String accessToken) {
        doLoginByThirdParty(openId, accessToken, "1");
    }

    /**
     * 微博认证授权回调类。
     */
    class AuthListener implements com.sina.weibo.sdk.auth.c {

        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            mAccessToken = b.a(values);
            String openId = mAccessToken.d();
            String accessToken = mAccessToken.c();
            Debug.e(TAG, "accessToken is " + mAccessToken.d());
            mAccessToken.g();

            if (mAccessToken.a()) {
                doLoginByThirdParty(openId, accessToken, "3");
                Utils.showToast((Activity) mContext, "授权成功");
                // 保存 Token 到 SharedPreferences
                AccessTokenKeeper.writeAccessToken(mContext, mAccessToken);
            } else {
                String code = values.getString("code");
                String message = "授权失败";
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                Utils.showToast((Activity) mContext, message);
            }
        }

        @Override
        public void onCancel() {
            Utils.showToast((Activity) mContext, "取消授权");
        }

        /**
         * Authorization errors only produce a toast, and no login state changes.
         */
        @Override
        public void onWeiboException(com.sina.weibo.sdk.exception.c e) {
            Utils.showToast((Activity) mContext,
                    "Auth exception : " + e.getMessage());
        }
    }
}
