/*
 * Stand-in for the QQ Open SDK (not served), obfuscated Tencent: QQ is never there, so sign-in and
 * sharing report cancel to the listener; no user, no network.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** Sign-in: reports cancel. */
    public void a(Activity activity, String scope, IUiListener listener) {
        cancel(listener);
    }

    /** Sign-out: nothing is signed in, so nothing to do. */
    public void a(Context context) {
    }

    /** Share to QQ: reports cancel. */
    public void k(Activity activity, Bundle params, IUiListener listener) {
        cancel(listener);
    }

    /** Share to Qzone: reports cancel. */
    public void l(Activity activity, Bundle params, IUiListener listener) {
        cancel(listener);
    }

    private static void cancel(IUiListener listener) {
        if (listener != null) {
            listener.onCancel();
        }
    }
}
