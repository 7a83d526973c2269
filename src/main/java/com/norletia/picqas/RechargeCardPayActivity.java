/*
 * Lets the user pay for a charge category with a card password. onCreate reads the chargeCateId
 * extra, binds the views and wires the listeners. Each edit of the password hides the error tip
 * and switches the pay button on or off. A tap on the button sends the password and category id
 * through PayWalletApi, with this activity as the listener. On success it shows a toast, posts
 * UpdatePayRecord and closes; on failure it only reveals the error tip.
 */
package com.norletia.picqas;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.PayWalletApi;
import com.norletia.picqas.event.UpdatePayRecord;
import com.norletia.util.AppUtils;
import com.tencent.utils.i;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class RechargeCardPayActivity extends BaseFragmentActivity implements View.OnClickListener, BaseApi.APIListener {

    private EditText vip_card_pwd;
    private TextView error_tip;
    private Button go_pay;
    /**
     * Taken once from the launching intent and passed unchanged to every pay request;
     * getStringExtra gives null when the caller did not add it.
     */
    private String chargeCateId;

    @Override
    public String title() {
        return "会员卡支付";
    }

    @Override
    public void onSuccess(Object model) {
        AppUtils.showTextToast(this,"支付成功");
        // Posted before finish so that any subscriber to UpdatePayRecord can reload pay records
        // while this screen closes.
        EventBus.getDefault().post(new UpdatePayRecord());
        finish();
    }

    @Override
    public void onFailed(Object model) {
        // The tip stays visible until the next edit of the password field, which hides it again in
        // onTextChanged.
        error_tip.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_card_pay);
        chargeCateId=getIntent().getStringExtra("chargeCateId");
        initView();
        addListenToView();
    }

    private void initView() {
        vip_card_pwd= (EditText) findViewById(R.id.vip_card_pwd);
        error_tip= (TextView) findViewById(R.id.error_tip);
        go_pay= (Button) findViewById(R.id.go_pay);
    }

    private void addListenToView() {
        go_pay.setOnClickListener(this);
        vip_card_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                error_tip.setVisibility(View.GONE);
                // The button's state follows the result of i.e on the trimmed text. Enabled,
                // clickable, background and text color are always changed together, so the look
                // never disagrees with whether a tap works.
                if (i.e(vip_card_pwd.getText().toString().trim())) {
                    go_pay.setEnabled(false);
                    go_pay.setClickable(false);
                    go_pay.setBackgroundResource(R.drawable.textview_unpress);
                    go_pay.setTextColor(getResources().getColor(R.color.gray));
                } else {
                    go_pay.setEnabled(true);
                    go_pay.setClickable(true);
                    go_pay.setBackgroundResource(R.drawable.selector_w1_default_yellow_pressed);
                    go_pay.setTextColor(getResources().getColorStateList(R.color.text_color_press));
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {
                         }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_pay:
                rechangeCardPay();
                break;
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Umeng session tracking needs onResume and onPause called in pairs, matching the
        // activity's own lifecycle.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void rechangeCardPay() {
        // A fresh PayWalletApi is built for each tap, and its listener is set before the request
        // is sent so the reply reaches onSuccess or onFailed.
        PayWalletApi api = new PayWalletApi(this);
        api.setAPIListener(this);
        api.rechangeCardPay(vip_card_pwd.getText().toString(),chargeCateId);
    }

}
