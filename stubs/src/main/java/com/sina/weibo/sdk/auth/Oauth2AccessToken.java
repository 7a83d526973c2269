/*
 * Stand-in for the Sina Weibo SDK (not served), Oauth2AccessToken: a token read from a bundle. Weibo
 * never hands one out here, so tokens are empty and invalid.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {

    private String token;
    private String uid;
    private long expiresTime;

    protected Oauth2AccessToken(Bundle bundle) {
        if (bundle != null) {
            token = bundle.getString("access_token");
            uid = bundle.getString("uid");
            try {
                String expiresIn = bundle.getString("expires_in");
                if (!TextUtils.isEmpty(expiresIn)) {
                    expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
                }
            } catch (NumberFormatException e) {
                expiresTime = 0L;
            }
        }
    }

    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        return new Oauth2AccessToken(bundle);
    }

    /** Whether the token is usable: present and not expired. */
    public boolean a() {
        return !TextUtils.isEmpty(token) && expiresTime > System.currentTimeMillis();
    }

    /** The token string (null when absent). */
    public String c() {
        return token;
    }

    /** The user id (null when absent). */
    public String d() {
        return uid;
    }

    /** Expiry time in milliseconds (0 when absent). */
    public long g() {
        return expiresTime;
    }
}
