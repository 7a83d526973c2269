/* Stand-in for the Sina Weibo SDK (not served), obfuscated WeiboException: the error authorization reports. */
package com.sina.weibo.sdk.exception;

public class c extends WeiboException {

    public c(String message) {
        super(message);
    }
}
