/* Stand-in for the WeChat SDK (not served), obfuscated BaseResp: error code field and response type. */
package com.tencent.mm.sdk.modelbase;

public abstract class b {

    /** Error code; 0 would mean success, so it starts as -2 (cancelled by the user). */
    public int a_4 = -2;

    /** The response type. */
    public abstract int a();
}
