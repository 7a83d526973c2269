/* Stand-in for the Sina Weibo SDK (not served), AuthInfo: holds the app's authorization settings. */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
