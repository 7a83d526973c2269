/* Stand-in for the WeChat SDK (not served), IWXAPI: behaves as if WeChat is not installed. */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    /** Registers the app id; answers false. */
    boolean registerApp(String appId);

    /** Sends a request to WeChat; answers false (nothing is sent). */
    boolean sendReq(BaseReq req);

    /** Whether WeChat is installed; always false here. */
    boolean b();

    /** The supported WeChat API level; 0 here. */
    int d();

    /** Releases the api; does nothing. */
    void a();
}
