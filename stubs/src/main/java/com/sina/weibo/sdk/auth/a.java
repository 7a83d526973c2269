/* Stand-in for the Sina Weibo SDK (not served), obfuscated AuthInfo: holds the app's authorization settings. */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class a {

    public a(Context context, String appKey, String redirectUrl, String scope) {
    }
}
