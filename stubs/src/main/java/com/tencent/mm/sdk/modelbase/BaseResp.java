/* Stand-in for the WeChat SDK (not served), BaseResp: only a parameter type of the app's (empty) handler. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
}
