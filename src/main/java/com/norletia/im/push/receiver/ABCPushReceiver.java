package com.norletia.im.push.receiver;

import android.content.Context;
import android.text.TextUtils;

import com.norletia.im.mo.ABCPushMessage;
import com.norletia.im.push.platform.huawei.push.ABCDeviceService;
import com.norletia.im.util.ABCPreferencesUtil;
import com.norletia.im.util.ABCPushUtil;
import com.google.gson.JsonParseException;

/**
 * Entry point of the vendor push receivers (Xiaomi, Huawei) into the IM kit. IM messages are
 * handed on to the app's ABCPushMessageReceiver; anything else is left to the caller. Push tokens
 * are stored and posted to the IM server.
 */
public class ABCPushReceiver {

    private ABCPushReceiver() {
    }

    static class InstanceHolder {
        static final ABCPushReceiver INSTANCE = new ABCPushReceiver();
    }

    public static ABCPushReceiver getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * A push arrived. Returns true when it is an IM message, which is then broadcast under
     * {@code action}; false leaves it to the caller.
     */
    public boolean recMessage(Context context, String content, String action) {
        return dispatch(context, content, action);
    }

    /**
     * A push notification was clicked. Returns true when it is an IM message, which is then
     * broadcast under {@code action}; false leaves it to the caller.
     */
    public boolean onNotificationMessageClicked(Context context, String content, String action) {
        return dispatch(context, content, action);
    }

    private boolean dispatch(Context context, String content, String action) {
        if (TextUtils.isEmpty(content) || !ABCPushUtil.isImMessage(content)) {
            return false;
        }
        ABCPushMessage pushMessage;
        try {
            pushMessage = ABCPushUtil.decodeMessage(content);
        } catch (JsonParseException e) {
            return false;
        }
        if (pushMessage == null) {
            return false;
        }
        pushMessage.setPush(true);
        ABCPushMessageReceiver.sendBroadcast(context, pushMessage, content, action);
        return true;
    }

    /**
     * Stores the push token of a vendor and posts it to the IM server (the device service sends
     * it only while logged in).
     */
    public void bindToken(Context context, String token, @PushType String pushType) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        if (PushType.XIAOMI.equals(pushType)) {
            ABCPreferencesUtil.getInstance().setXiaomiToken(token);
        } else if (PushType.HUAWEI.equals(pushType)) {
            ABCPreferencesUtil.getInstance().setHuWeiToken(token);
        } else {
            return;
        }
        ABCDeviceService.startDeviceService(context, ABCDeviceService.DeviceAction.BIND_ACTION);
    }
}
