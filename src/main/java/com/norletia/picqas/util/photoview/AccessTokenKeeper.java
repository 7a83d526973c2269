package com.norletia.picqas.util.photoview;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo access token in private SharedPreferences after a Weibo sign-in or share
 * authorisation.
 */
public class AccessTokenKeeper {

    private static final String PREFERENCES_NAME = "weibo_access_token";
    private static final String KEY_UID = "uid";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_EXPIRES_TIME = "expires_time";

    /** Saves the user id, the token and its expiry time (milliseconds); null arguments are ignored. */
    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        if (context == null || token == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        pref.edit()
                .putString(KEY_UID, token.d())
                .putString(KEY_ACCESS_TOKEN, token.c())
                .putLong(KEY_EXPIRES_TIME, token.g())
                .apply();
    }
}
