/* Stand-in for the Sina Weibo SDK (not served), SsoHandler: authorization always reports cancel. */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    /** Authorize: reports cancel, no token. */
    public void b(WeiboAuthListener listener) {
        if (listener != null) {
            listener.onCancel();
        }
    }

    /** Activity result from the Weibo client: there is none, nothing to do. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
