/* Stand-in for the Sina Weibo SDK (not served), BaseResponse: a share result with its error code. */
package com.sina.weibo.sdk.api.share;

public abstract class BaseResponse {
    public int errCode;
}
