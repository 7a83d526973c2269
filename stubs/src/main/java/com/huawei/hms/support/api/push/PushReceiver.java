/* Stand-in for the Huawei HMS push 2.x SDK (not served): a receiver base that hands the push service's broadcasts to its callbacks. */
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;

public abstract class PushReceiver extends BroadcastReceiver {

    /**
     * Hands the push service's broadcast to the callbacks, as the SDK does: REGISTRATION carries
     * "device_token", RECEIVE "msg_data" (both bytes), PUSH_STATE "push_state".
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = String.valueOf(intent.getAction());
        if (action.endsWith(".REGISTRATION")) {
            onToken(context, new String(intent.getByteArrayExtra("device_token"), StandardCharsets.UTF_8), intent.getExtras());
        } else if (action.endsWith(".RECEIVE")) {
            onPushMsg(context, intent.getByteArrayExtra("msg_data"), intent.getExtras());
        } else if (action.endsWith(".PUSH_STATE")) {
            onPushState(context, intent.getBooleanExtra("push_state", false));
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle extras) {
        return false;
    }

    public void onPushState(Context context, boolean pushState) {
    }
}
