/* Stand-in for the Testin crash agent's device settings (not served): fixed, neutral values. */
package com.testin.agent.util;

import android.content.Context;

public class DeviceInfo {

    private DeviceInfo() {
    }

    /** Upload timeout in milliseconds. */
    public static int getTimeout(Context context) {
        return 30000;
    }

    /** 0 = report (falls back to the cache when sending fails), 1 = cache only. */
    public static int getNetworkSetting(Context context) {
        return 0;
    }
}
