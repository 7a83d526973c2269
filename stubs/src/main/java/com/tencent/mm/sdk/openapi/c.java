/* Stand-in for the WeChat SDK (not served), obfuscated WXAPIFactory: hands out an api that finds WeChat not installed. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class c {

    private c() {
    }

    public static a a(Context context, String appId) {
        return new AbsentWXAPI();
    }

    public static a a(Context context, String appId, boolean checkSignature) {
        return new AbsentWXAPI();
    }
}
