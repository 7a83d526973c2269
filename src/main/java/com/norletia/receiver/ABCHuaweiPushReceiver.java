/*
 * Receives Huawei push callbacks. The token is bound through ABCPushReceiver under "HW". Message
 * bodies go to ABCPushReceiver first and fall back to PushReceiverUtil.
 */
package com.norletia.receiver;

import android.content.Context;
import android.os.Bundle;

import com.norletia.im.push.receiver.ABCPushReceiver;
import com.huawei.hms.support.api.push.PushReceiver;

import org.norletia.common.util.util.ALog;

public class ABCHuaweiPushReceiver extends PushReceiver {
    public static final String TAG = "ABCHuaweiPushReceiver";



    @Override
    public void onToken(Context context, String s, Bundle bundle) {
        ALog.dTag(TAG, "onToken: ",s);
        ABCPushReceiver.getInstance().bindToken(context,s, "HW");
    }

    @Override
    public boolean onPushMsg(Context context, byte[] bytes, Bundle bundle) {
        // Bytes are decoded as UTF-8. If ABCPushReceiver returns false, the content goes to
        // PushReceiverUtil with an empty extra, which returns at once without parsing. The method
        // returns false in every case, including when an exception is caught.
        try {
            //CP可以自己解析消息内容，然后做相应的处理
            String content = new String(bytes, "UTF-8");
            ALog.e(TAG, "onPushMsg", content);

            if (!ABCPushReceiver.getInstance().recMessage(context,content, "io.norletia.push.intent.MESSAGE_ARRIVED")) {
                PushReceiverUtil.recMessage(context, content,"");
            }

        } catch (Exception e) {

        }
        return false;
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        ALog.e("push", "onPushState:" + pushState);
    }
}
