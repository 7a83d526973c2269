/* Stand-in for the Sina Weibo SDK (not served), obfuscated SsoHandler: authorization always reports cancel. */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

public class a {

    public a(Activity activity, com.sina.weibo.sdk.auth.a authInfo) {
    }

    /** Authorize: reports cancel, no token. */
    public void b(com.sina.weibo.sdk.auth.c listener) {
        if (listener != null) {
            listener.onCancel();
        }
    }

    /** Activity result from the Weibo client (authorizeCallBack): there is none, nothing to do. */
    public void a(int requestCode, int resultCode, Intent data) {
    }
}
