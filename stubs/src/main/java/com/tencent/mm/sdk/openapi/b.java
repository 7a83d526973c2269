/* Stand-in for the WeChat SDK (not served), obfuscated IWXAPIEventHandler: implemented by the app's WeChat callbacks. */
package com.tencent.mm.sdk.openapi;

public interface b {

    void onReq(com.tencent.mm.sdk.modelbase.a req);

    void onResp(com.tencent.mm.sdk.modelbase.b resp);
}
