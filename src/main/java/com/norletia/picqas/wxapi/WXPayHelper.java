package com.norletia.picqas.wxapi;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.norletia.picqas.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands a WeChat Pay order to the WeChat app. WeChat answers through WXPayEntryActivity, which
 * sends the result to the handler given here (what 3 with the result intent). When the request
 * cannot be sent, the handler gets what 4 with the message to show.
 */
public class WXPayHelper {

    /** Handler message: WeChat Pay could not be called; obj is the text to show. */
    private static final int MSG_WX_PAY_FAILED = 4;

    private final Context mContext;

    public WXPayHelper(Context context) {
        mContext = context;
    }

    /**
     * @param handler receives the result (see the class comment)
     * @param arg     the pay server's order for WeChat, a JSON object with appid, partnerid,
     *                prepayid, noncestr, timestamp, package and sign
     * @param orderNo the order number; WXPayEntryActivity returns it with the result
     */
    public void BeginWXPay(Handler handler, String arg, String orderNo) {
        WXPayEntryActivity.mHandler = handler;
        WXPayEntryActivity.lastOrderNo = orderNo;

        PayReq req = new PayReq();
        if (arg == null) {
            sendFailed(handler, mContext.getString(R.string.recharge_parse_error));
            return;
        }
        try {
            JSONObject json = new JSONObject(arg);
            req.appId = json.getString("appid");
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            req.packageValue = json.getString("package");
            req.sign = json.getString("sign");
        } catch (JSONException e) {
            sendFailed(handler, mContext.getString(R.string.recharge_parse_error));
            return;
        }

        IWXAPI api = WXAPIFactory.createWXAPI(mContext, req.appId);
        api.registerApp(req.appId);
        if (!api.sendReq(req)) {
            sendFailed(handler, mContext.getString(R.string.paid_failed));
        }
    }

    private void sendFailed(Handler handler, String text) {
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, MSG_WX_PAY_FAILED, text));
        }
    }
}
