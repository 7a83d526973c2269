/* Stand-in for the Alipay SDK (not served), obfuscated pay result: the parsed status and memo. */
package com.alipay.android.app.msp;

public class c {

    /** resultStatus, e.g. "6001". */
    public String a;

    /** memo: the human-readable message. */
    public String c;
}
