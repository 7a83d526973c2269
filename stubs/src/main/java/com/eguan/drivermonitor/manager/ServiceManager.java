/* Stand-in for the Eguan analytics SDK (not served): starts nothing, sends nothing. */
package com.eguan.drivermonitor.manager;

import android.content.Context;

public class ServiceManager {

    private static final ServiceManager INSTANCE = new ServiceManager();

    private ServiceManager() {
    }

    public static ServiceManager getInstance() {
        return INSTANCE;
    }

    public void startProgress(Context context, String appKey, String channel) {
    }
}
