/* Stand-in for the WeChat SDK (not served), obfuscated IWXAPI: behaves as if WeChat is not installed. */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface a {

    /** Registers the app id; answers false. */
    boolean a(String appId);

    /** Sends a request to WeChat; answers false (nothing is sent). */
    boolean a(com.tencent.mm.sdk.modelbase.a req);

    /** Hands an intent from WeChat to the handler; answers false (nothing is handled). */
    boolean a(Intent intent, b handler);

    /** Whether WeChat is installed; always false here. */
    boolean b();

    /** The supported WeChat API level; 0 here. */
    int d();

    /** Releases the api; does nothing. */
    void a();
}
