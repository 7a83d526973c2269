/*
 * Stand-in for the Alipay SDK (not served), obfuscated PayTask: nothing is paid. pay answers a
 * result string saying the payment was cancelled (status 6001); no network, never success.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class i {

    /** The status a cancelled payment reports. */
    static final String STATUS_CANCELLED = "6001";

    public i(Activity activity) {
    }

    /** Pay (obfuscated pay(orderInfo)): answers unpaid. */
    public String a(String orderInfo) {
        return "resultStatus={" + STATUS_CANCELLED + "};memo={Alipay is not available, nothing was paid};result={}";
    }
}
