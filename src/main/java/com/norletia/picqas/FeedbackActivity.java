/*
 * Sends user feedback. The send button takes the content and the contact text, rejects content
 * that is blank after trimming, and passes both to AuthAPI.feedback. The reply is read as a JSON
 * object: status 0 clears the field, thanks the user and closes the screen, and any other status
 * shows an error toast.
 */
package com.norletia.picqas;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.api.AuthAPI;
import com.norletia.picqas.api.BaseApi;
import com.norletia.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseFragmentActivity implements View.OnClickListener {


    private EditText mContentEt;
    private EditText msgEt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.feedback);
        super.onCreate(savedInstanceState);

        findViewById(R.id.send_btn).setOnClickListener(this);
        mContentEt = (EditText) findViewById(R.id.content_et);
        msgEt = (EditText) findViewById(R.id.msg_con);
    }

    @Override
    public int titleRes() {
        return R.string.feedback;
    }

    private void feedback(String content, String tel){
        AuthAPI api = new AuthAPI(this);
        api.setAPIListener(new BaseApi.APIListener() {
            @Override
            public void onSuccess(Object obj) {

                JSONObject msg = (JSONObject) obj;

                try {
                    // A missing or non-integer status throws JSONException, which is only printed,
                    // so no toast appears.
                    int error = msg.getInt("status");

                    if (error == 0) {
                        // UI changes are posted to the main thread so they run there whichever
                        // thread delivers the callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mContentEt.setText("");
                               AppUtils.showTextToast((Context) FeedbackActivity.this, "谢谢反馈");
                                finish();
                            }
                        });

                    } else {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.showTextToast((Context) FeedbackActivity.this, "出现错误");
                            }
                        });

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Object msg) {

            }
        });

        api.feedback(content, tel);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_btn:
                Editable content = mContentEt.getText();
                Editable tel = msgEt.getText();
                String cs ="";
                String ts="";
                // A null Editable is treated as an empty string, so the checks below never see
                // null.
                if (content!=null){
                    cs = content.toString();
                }
                if (tel!=null){
                    ts = tel.toString();
                }
                // Whitespace-only content counts as empty; the contact text may be empty and is
                // sent as it is.
                if (cs.trim().length() == 0) {

                    AppUtils.showTextToast((Context) this, "您还没有输入反馈哦，请写上您宝贵的意见吧");
                } else {
                    feedback(cs, ts);
                }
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
