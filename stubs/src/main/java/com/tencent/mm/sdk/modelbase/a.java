/* Stand-in for the WeChat SDK (not served), obfuscated BaseReq: base of the requests the app builds. */
package com.tencent.mm.sdk.modelbase;

public abstract class a {
}
