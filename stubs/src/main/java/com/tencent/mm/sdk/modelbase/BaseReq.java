/* Stand-in for the WeChat SDK (not served), BaseReq: base of the requests the app builds. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
