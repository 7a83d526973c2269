/* Stand-in for the WeChat SDK (not served), WXAPIFactory: hands out an api that finds WeChat not installed. */
package com.tencent.mm.sdk.openapi;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

public final class WXAPIFactory {

    private static final List<String> REGISTERED = new ArrayList<>();

    private WXAPIFactory() {
    }

    /** The app ids the app asked WeChat to register, in order (a run can read them); none is registered. */
    public static synchronized List<String> registrations() {
        return new ArrayList<>(REGISTERED);
    }

    static synchronized void asked(String appId) {
        REGISTERED.add(appId);
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new AbsentWXAPI();
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new AbsentWXAPI();
    }
}
