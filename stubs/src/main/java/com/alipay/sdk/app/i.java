/*
 * Stand-in for the Alipay SDK (not served), obfuscated PayTask: nothing is paid. pay answers a
 * result string saying the payment was cancelled (status 6001); no network. Only a test may set
 * another status (say 9000, "paid"): the pay server still holds the order unpaid until told.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class i {

    /** The status a cancelled payment reports. */
    static final String STATUS_CANCELLED = "6001";

    /** The status pay reports: cancelled, unless a test sets another. */
    public static volatile String status = STATUS_CANCELLED;

    public i(Activity activity) {
    }

    /** Pay (obfuscated pay(orderInfo)): answers unpaid unless a test set a status. */
    public String a(String orderInfo) {
        return "resultStatus={" + status + "};memo={Alipay is not available, nothing was paid};result={}";
    }
}
