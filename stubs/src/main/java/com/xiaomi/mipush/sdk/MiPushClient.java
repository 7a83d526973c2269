/* Stand-in for the Xiaomi push SDK (not served): no Xiaomi notifications exist, so there is nothing to clear. */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    private MiPushClient() {
    }

    public static void clearNotification(Context context) {
    }
}
