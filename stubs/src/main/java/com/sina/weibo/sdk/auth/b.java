/*
 * Stand-in for the Sina Weibo SDK (not served), obfuscated Oauth2AccessToken: same as
 * Oauth2AccessToken (a subclass, so one token keeper serves both names).
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class b extends Oauth2AccessToken {

    protected b(Bundle bundle) {
        super(bundle);
    }

    /** Reads a token from a bundle (obfuscated parseAccessToken). */
    public static b a(Bundle bundle) {
        return new b(bundle);
    }
}
