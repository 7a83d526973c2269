/*
 * Lets the user type an invite code and submit it through AuthAPI.inputInviteCode. If the server
 * returns status 0, invited_msg is set to "ok" and getUserInfo refreshes the user record. Whether
 * that refresh succeeds or fails, the screen shows a success toast, returns RESULT_OK and closes.
 * Any other status shows the server's message and keeps the screen open for another try. The
 * title-bar left button instead returns result code 111 with the "str" extra set to invited_msg,
 * which stays null unless a code was accepted.
 */
package com.norletia.picqas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.api.AuthAPI;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.model.InviteModel;
import com.norletia.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 填写邀请码
 */
public class InviteInputActivity extends BaseFragmentActivity implements View.OnClickListener{
    private Context mContext;
    private EditText input;
    private TextView indication;
    private Button summit;
    private String invite_code = null;
    /**
     * Becomes "ok" only after the server accepts a code. onLeftClicked hands it back to the
     * caller.
     */
    private String invited_msg;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.setting_invite);
        initView();
    }

    private void initView()
    {
        input = (EditText) findViewById(R.id.input_invitation);
        indication = (TextView) findViewById(R.id.invitation_info);
        summit = (Button) findViewById(R.id.summit);
        summit.setOnClickListener(this);

    }

    @Override
    public int titleRes() {
        return R.string.setting_invite;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.summit:
                invite_code = input.getText().toString();
                // Only an empty field is rejected here. A code made only of spaces still passes
                // and is sent to the server.
                if(TextUtils.isEmpty(invite_code)) {
                    AppUtils.showTextToast(mContext, "邀请码不能为空");
                    return;
                }
                AuthAPI api = new AuthAPI(mContext);
                api.setAPIListener(new BaseApi.APIListener() {
                    @Override
                    public void onSuccess(Object o) {
                        // The listener for inputInviteCode receives an InviteModel. Its status
                        // field decides the branch: 0 means accepted, and anything else means
                        // rejected, with the reason in msg.
                        InviteModel inviteModel = (InviteModel) o;
                        String msg;
                        if (inviteModel.status == 0) {
                            invited_msg = "ok";
                            msg = inviteModel.msg;
                            // Only the accepted path continues to getUserInfo, which closes the
                            // screen. The rejected path leaves the screen open.
                            getUserInfo();
                        }
                        else {
                            msg = inviteModel.msg;
                            AppUtils.showTextToast(InviteInputActivity.this,msg);
                        }
                    }

                    @Override
                    public void onFailed(Object o) {
                        if (o instanceof String) {
                            String result = (String) o;
                        }
                    }
                });
                api.inputInviteCode(invite_code);
                break;
        }
    }

    @Override
    public void onLeftClicked() {
        Intent intent = new Intent();
        intent.putExtra("str", invited_msg);
        // Result code 111 tells the caller this screen was closed with the back button, as opposed
        // to RESULT_OK after a successful submit.
        setResult(111,intent);
        finish();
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

    public void getUserInfo() {

        AuthAPI api = new AuthAPI(mContext);
        api.setAPIListener(new BaseApi.APIListener() {
            // Both outcomes report success and close the screen, because the code was already
            // accepted. The refresh result does not change that.
            @Override
            public void onSuccess(Object o) {
                AppUtils.showTextToast(mContext, "填写邀请码成功");
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailed(Object o) {
                AppUtils.showTextToast(mContext, "填写邀请码成功");
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        api.getUserInfoApi(true);
    }
}
