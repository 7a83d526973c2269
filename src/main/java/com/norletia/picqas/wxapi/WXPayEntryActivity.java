/*
 * Receives payment responses and forwards the result for the static lastOrderNo to the static
 * mHandler. Callers must set both fields before the response arrives. When resp.a() is 5 and an
 * order number exists, the number is saved to preferences and the handler gets a message with what
 * 3, whose Intent carries "order" and "err". The activity finishes on every path.
 */
package com.norletia.picqas.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.util.AppUtils;
import com.tencent.mm.sdk.openapi.b;
import com.tencent.mm.sdk.openapi.c;

public class WXPayEntryActivity extends BaseFragmentActivity implements b {
    private static WXPayEntryActivity _activity;
    /**
     * If this is empty when a payment response arrives, only a toast is shown and no message is
     * sent.
     */
    public static String lastOrderNo = "";
    public static Handler mHandler = null;

    private Boolean isok = false;
    private Boolean isfirst = true;
    private com.tencent.mm.sdk.openapi.a api;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _activity = this;
        setContentView(R.layout.activity_wxpay);
        HandleIntent(getIntent());
        api = c.a(this, null);
        api.a("YOUR_WX_APP_ID");
        api.a(getIntent(), this);

    }

    protected void onRestart() {
        super.onRestart();
    }

    public void onResume() {

        // The activity closes when it is resumed again without a new intent having set isok.
        if (!isfirst && !isok) {
            finish();
        }
        super.onResume();
        isfirst = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        isfirst = false;
        isok = true;
        Bundle extras = intent.getExtras();
        com.tencent.mm.sdk.modelmsg.c.b req = new com.tencent.mm.sdk.modelmsg.c.b(extras);
        super.onNewIntent(intent);
        setIntent(intent);
        api.a(intent, this);
        HandleIntent(intent);
    }

    private void HandleIntent(Intent signIntent) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onReq(com.tencent.mm.sdk.modelbase.a arg0) {
    }

    // 微信返回响应时回调该方法
    @Override
    public void onResp(com.tencent.mm.sdk.modelbase.b resp) {

        // Any other response type only shows the paid_failed toast and sends no handler message.
        if (resp.a() == 5) { //微信支付的回调类型
            String log = lastOrderNo + "   RechargeTCActivity   " + resp.a_4;
            if (TextUtils.isEmpty(lastOrderNo)) {
                AppUtils.showTextToast((Context) this, getResources().getString(R.string.get_orderno_fail));
            } else {
                Intent intent = new Intent();
                intent.putExtra("order", lastOrderNo);
                // The order number is saved before the outcome is checked, so it is kept for both
                // success and failure.
                PrefAppStore.setOrderNo(this, lastOrderNo);
                switch (resp.a_4) {
                    case
                            0:   //支付成功

                        intent.putExtra("err", "");
                        // An empty "err" marks success. In the default branch "err" holds the
                        // value as decimal text; for example, -2 gives "-2".
                        Message messages = Message.obtain(mHandler, 3, intent);
                        mHandler.sendMessage(messages);

                        break;

                    default:
                        AppUtils.showTextToast((Context) this, getResources().getString(R.string.paid_failed));
                        intent.putExtra("err", resp.a_4 + "");
                        Message messagess = Message.obtain(mHandler, 3, intent);
                        mHandler.sendMessage(messagess);

                }
            }
        } else {
            AppUtils.showTextToast((Context) this, getResources().getString(R.string.paid_failed));
        }

        // Runs on every path, after any handler message has been sent.
        _activity.finish();
    }
}
