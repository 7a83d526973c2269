/* Stand-in for the Sina Weibo SDK (not served), obfuscated StatusesAPI: posting always reports an error; no network. */
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class e {

    public e(Context context, String appKey, Oauth2AccessToken token) {
    }

    /** Post a status (obfuscated update): reports that Weibo is not available. */
    public void a(String content, String lat, String lon, RequestListener listener) {
        if (listener != null) {
            listener.onWeiboException(new WeiboException("Sina Weibo is not available"));
        }
    }
}
