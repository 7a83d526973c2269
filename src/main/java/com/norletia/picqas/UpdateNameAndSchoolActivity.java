/*
 * Lets the user change their nickname. The text field is prefilled from the "login_name" extra,
 * and the confirm button is enabled only while the field has text. A valid new name is sent as
 * "loginname" to the account-update API. On a status 0 reply the user info is fetched again, and
 * only when that fetch succeeds is the new name handed back under the "str" extra and the screen
 * closed. nameTmp carries the submitted name from the click through both asynchronous callbacks.
 */
package com.norletia.picqas;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.api.AuthAPI;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.util.Constants;
import com.norletia.util.AppUtils;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateNameAndSchoolActivity extends BaseFragmentActivity {

    private Button verfy_btn;
    private EditText mobile_et;
    /**
     * Name passed in by the caller, or null when no extra was given; when it is null, any
     * non-empty input counts as a change.
     */
    private String name;
    /**
     * Pending name, set just before updateUserInfo and read again in the getUserInfo success
     * callback.
     */
    private String nameTmp;

    @Override
    public void onCreate(Bundle icicle) {
        setContentView(R.layout.update_name_and_school);
        super.onCreate(icicle);
        initView();
        setTitleStr("修改昵称");
        if (getIntent().getStringExtra("login_name") != null) {
            name = (getIntent().getStringExtra("login_name"));
            mobile_et.setText(name);
            // Puts the cursor after the prefilled text, for example at index 4 for a
            // four-character name.
            mobile_et.setSelection(name.length());
        } else {
            mobile_et.setHint(getString(R.string.setting_name));
        }

        verfy_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This empty check is still needed because the watcher adjusts the button only
                // after an edit, so before any typing the button keeps its layout state.
                if (mobile_et.getText().toString().length() < 1) {
                    AppUtils.showTextToast(UpdateNameAndSchoolActivity.this, "请输入你的昵称!");
                } else if (mobile_et.getText().toString().equals(name)) {
                    finish();
                } else if (mobile_et.getText().toString().length() <= 8) {
                    nameTmp = mobile_et.getText().toString();
                    updateUserInfo();
                } else {
                    AppUtils.showTextToast(UpdateNameAndSchoolActivity.this, "输入字符长度超出8~");
                }
            }

        });
        initViewMethod();
    }

    private void initViewMethod() {
        mobile_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any length of 1 or more enables and restyles the button, and length 0 disables
                // it, so exactly one branch runs on each change.
                if (mobile_et.getText().length() >= 1) {
                    verfy_btn.setTextColor(getResources().getColorStateList(R.color.text_color_press));
                    verfy_btn.setClickable(true);
                    verfy_btn.setBackgroundResource(R.drawable.textview_style);
                } else if (mobile_et.getText().length() == 0) {
                    verfy_btn.setTextColor(getResources().getColorStateList(R.color.text_color_unpress));
                    verfy_btn.setClickable(false);
                    verfy_btn.setBackgroundResource(R.drawable.textview_unpress);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void updateUserInfo() {
        RequestParams params = new RequestParams();
        params.put("loginname", nameTmp);

        AuthAPI mAuthAPI = new AuthAPI(UpdateNameAndSchoolActivity.this);
        mAuthAPI.setAPIListener(new BaseApi.APIListener() {

            @Override
            public void onSuccess(Object o) {
                // The refresh flag is raised on any successful response, before the status is
                // read, so it is set even when the server rejects the name.
                Constants.isNeededRefreadHead = true;
                JSONObject json = (JSONObject) o;
                try {
                    // Status 0 goes on to reload the user info, and -6 shows the server's msg. Any
                    // other status, or a missing field caught as JSONException, leaves the screen
                    // open with no message.
                    if (json.getInt("status") == 0) {
                        getUserInfo();
                    } else if (json.getInt("status") == -6) {
                        AppUtils.showTextToast(UpdateNameAndSchoolActivity.this, json.getString("msg"));
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailed(Object o) {

            }
        });
        mAuthAPI.updateAccount(params);
    }

    public void getUserInfo() {
        AuthAPI authAPI = new AuthAPI(this);
        authAPI.setAPIListener(new BaseApi.APIListener() {

            @Override
            public void onSuccess(Object data) {
                Intent intent = new Intent();
                intent.putExtra("str", nameTmp);
                // Sets result code 0 with the new name under "str", then closes the screen.
                UpdateNameAndSchoolActivity.this.setResult(0, intent);
                finish();
            }

            @Override
            public void onFailed(Object exception) {

            }
        });
        authAPI.getUserInfoApi(false);
    }

    public void initView() {
        verfy_btn = (Button) findViewById(R.id.verfy_btn);
        mobile_et = (EditText) findViewById(R.id.mobile_et);
        // Focus is requested both normally and in touch mode, so the field is active as soon as
        // the screen opens.
        mobile_et.requestFocus();
        mobile_et.requestFocusFromTouch();
    }

    @Override
    public int titleRes() {
        return R.string.setting;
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
