/*
 * Changes the signed-in user's password: two fields take the old and the new password, and a
 * shared text watcher enables the confirm button only when both hold at least six characters after
 * trimming. Confirm validates the new password, then runs two server calls in sequence: fetch the
 * salt stored for the user's mobile number, then, from that call's success callback, send the
 * change along with the salt. old_password, new_password and mSaltcode carry values between these
 * steps, so changePwd depends on the salt lookup having succeeded first. A status of 0 from the
 * change request shows a success toast and closes the screen.
 */
package com.norletia.picqas;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.api.AuthAPI;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.model.RegisterModel;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Utils;
import com.norletia.util.AppUtils;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdActivity extends BaseFragmentActivity implements View.OnClickListener {
    Context mContext = this;
    private Button changeokBtn;
    /**
     * Trimmed input stored by onClick and read again in the salt callback, which passes it on to
     * changePwd.
     */
    private String new_password;
    private String old_password;
    /**
     * 新密码
     */
    private EditText changepwd2Et;
    /**
     * 原密码
     */
    private EditText changepwd1Et;

    /**
     * 注册时的手机号
     */
    private String mMobile;

    /**
     * 保存原始密码的盐值
     */
    private String mSaltcode;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        // Both fields share this watcher, so editing either one rechecks both. Example: old
        // "abc123" and new "  12345 " leaves the button disabled and grey, because the new value
        // trims to 5 characters.
        @Override
        public void afterTextChanged(Editable s) {
            String name = changepwd1Et
                    .getText().toString();
            String pwd = changepwd2Et.getText()
                    .toString();
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pwd)
                    && name.trim().length() >= 6 && pwd.trim().length() >= 6) {
                changeokBtn.setEnabled(true);
                changeokBtn.setTextColor(getResources().getColorStateList(R.color.text_color_press));
                changeokBtn.setBackgroundResource(R.drawable.textview_style);
            } else {
                changeokBtn.setTextColor(Color.rgb(143, 143, 143));
                changeokBtn.setEnabled(false);
                changeokBtn.setBackgroundResource(R.drawable.textview_unpress);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changepwd);
        changepwd1Et = (EditText) findViewById(R.id.change_pwd1);
        changepwd2Et = (EditText) findViewById(R.id.change_pwd2);
        changepwd1Et.addTextChangedListener(textWatcher);
        changepwd2Et.addTextChangedListener(textWatcher);
        changeokBtn = (Button) findViewById(R.id.change_ok);
        changeokBtn.setOnClickListener(this);
        // Read once at creation; the salt lookup later sends this stored number, not anything
        // typed on screen.
        mMobile = PrefAppStore.getUserMobile(mContext);
    }

    @Override
    public int titleRes() {
        return R.string.changepwd;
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_ok:
                // Trimming here means surrounding spaces never reach the server.
                old_password = changepwd1Et.getText().toString().trim();
                new_password = changepwd2Et.getText().toString().trim();
                if (TextUtils.isEmpty(old_password) || TextUtils.isEmpty(new_password)) {
                    if (TextUtils.isEmpty(old_password)) {
                        AppUtils.showTextToast((Context) this, "密码不能为空");
                    } else if (TextUtils.isEmpty(new_password)) {
                        AppUtils.showTextToast((Context) this, "密码不能为空");
                    }
                } else {
                    // Bounds are inclusive: 6 and 16 characters pass, while 5 or 17 show a toast.
                    // The old password is only checked for emptiness here; its six-character
                    // minimum applies only through the button's enabled state.
                    if (new_password.length() >= 6 && new_password.length() <= 16) {
                        if (Utils.isContainChinese(new_password)) {
                            AppUtils.showTextToast((Context) this, "新密码中不能包含中文字符哦~");
                            return;
                        }
                        // The change is not sent here; it is issued from the salt lookup's success
                        // callback once mSaltcode is set.
                        getSaltcodeByMobile();
                    } else {
                        AppUtils.showTextToast((Context) this, "新密码请输入6-16位");
                    }
                }
                break;
            default:
                break;
        }
    }

    private void changePwd(final String oldPassword, final String newPassword, final String confirmPassword) {
        AuthAPI authAPI = new AuthAPI(this);
        authAPI.setAPIListener(new BaseApi.APIListener() {

            @Override
            public void onSuccess(Object message) {
                try {
                    Gson gson = new Gson();
                    String json = message.toString();
                    RegisterModel model = gson.fromJson(json, RegisterModel.class);
                    // Any nonzero status is reported as a wrong password. A parse exception is
                    // only printed, which leaves the screen open with no toast.
                    if (model.status == 0) {
                        AppUtils.showTextToast((Context) ChangePwdActivity.this, "修改成功");
                        ChangePwdActivity.this.finish();
                    } else {
                        AppUtils.showTextToast((Context) ChangePwdActivity.this, "密码错误，修改失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // A failed change request shows nothing and leaves the screen as it is.
            @Override
            public void onFailed(Object message) {

            }
        });
        authAPI.changePwd(oldPassword, newPassword, newPassword, mSaltcode);
    }

    /**
     * 根据手机号获取保存原始密码的盐值
     */
    private void getSaltcodeByMobile() {
        AuthAPI authAPI = new AuthAPI(mContext);
        authAPI.setAPIListener(new BaseApi.APIListener() {

            @Override
            public void onSuccess(Object message) {

                // The listener expects a JSONObject from this call. A missing status, result or
                // salt_code field throws a JSONException, which is printed and ends the flow
                // before changePwd.
                JSONObject json = (JSONObject) message;
                try {
                    int status = json.getInt("status");
                    if (status == 0) {
                        JSONObject result = json.getJSONObject("result");
                        mSaltcode = result.getString("salt_code");

                        changePwd(old_password,new_password,new_password);
                    } else {
                        String msg = json.getString("msg");
                        Utils.showToast((Activity) mContext, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Object message) {
                Utils.showToast((Activity) mContext, "登录失败");
            }

        });
        authAPI.getSaltcodeByMobile(mMobile, "4");
    }
}
