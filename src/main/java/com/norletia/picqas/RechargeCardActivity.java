/*
 * Takes a recharge card code and submits it. A text watcher strips every character that is not a
 * letter or digit and enables the button only once at least 10 remain. The button, with rapid
 * double clicks ignored, sends the code through PayWalletApi with this activity as listener.
 * Status 0 returns result code 1001 and closes the page, status -1 shows the server message, and a
 * failed request shows a network error.
 */
package com.norletia.picqas;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.PayWalletApi;
import com.norletia.picqas.model.PayCardModel;
import com.norletia.picqas.util.Utils;
import com.norletia.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 点卡充值页面
 */
public class RechargeCardActivity extends BaseFragmentActivity implements BaseApi.APIListener{
    private EditText editText;
    private Button btn_recharge;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_card);
        init();
        onClickListener();
        // setOnClickListener makes a view clickable again, so the button is disabled once more
        // after onClickListener attaches its listener.
        btn_recharge.setClickable(false);
    }
    private void onClickListener(){
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When filtering changes the text, setText fires this watcher again; the second
                // pass sees text that is already clean and reaches the enable check, so the loop
                // stops there.
                String editable = editText.getText().toString();
                String str = stringFilter(editable);
                if(!editable.equals(str)){
                    editText.setText(str);
                    //设置新的光标所在位置
                    editText.setSelection(str.length());
                }else{
                    // Ten or more filtered characters enable the button with the active colours;
                    // anything shorter greys it out and blocks clicks.
                    if(editText.getText().length() >= 10){
                        btn_recharge.setClickable(true);
                        ColorStateList colorStateList = RechargeCardActivity
                                .this.getResources().getColorStateList
                                (R.color.selector_yellow_default_white_pressed);
                        btn_recharge.setTextColor(colorStateList);
                        btn_recharge.setBackgroundResource(R.drawable.textview_style);
                    }else{
                        btn_recharge.setClickable(false);
                        btn_recharge.setTextColor(RechargeCardActivity.this.getResources().getColor(R.color.gray));
                        btn_recharge.setBackgroundResource(R.drawable.textview_unpress);
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        btn_recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps are ignored, so one tap sends one card request.
                if (!Utils.isFastDoubleClick()) {
                    PayWalletApi payWalletApi = new PayWalletApi(RechargeCardActivity.this);
                    payWalletApi.setAPIListener(RechargeCardActivity.this);
                    payWalletApi.getCardRequestInfo(editText.getText()
                            .toString());
                }
            }
        });
    }
    private void init(){
        editText = (EditText) findViewById(R.id.card_pwd);
        btn_recharge = (Button) findViewById(R.id.btn_recharge);
        btn_recharge.setClickable(false);
    }
    /**
     * Example: "ab-12 34" becomes "ab1234"; input with no letters or digits becomes the empty
     * string.
     */
    public static String stringFilter(String str) throws PatternSyntaxException {
        // 清除掉所有特殊字符
        String regEx = "[^a-zA-Z0-9]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    @Override
    public int titleRes() {
        return R.string.recharge_card_new;
    }

    @Override
    public void onSuccess(Object object) {
        if(object instanceof PayCardModel){
            PayCardModel payCardModel = (PayCardModel) object;
            // 0 reports success to the caller with result code 1001; -1 shows the server's msg;
            // any other status is ignored and the page stays open.
            if(payCardModel.status == 0) {
                Intent intent = new Intent();
                setResult(1001, intent);
                finish();
            }else if(payCardModel.status == -1) {
                AppUtils.showTextToast((Context) this,payCardModel.msg);
            }
        }
    }
    @Override
    public void onFailed(Object object) {
        // Any failure shows the same network error toast; the object passed in is not read.
        AppUtils.showTextToast((Context) this,getString(R.string.network_error));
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
