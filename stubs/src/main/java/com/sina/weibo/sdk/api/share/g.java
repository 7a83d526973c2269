/* Stand-in for the Sina Weibo SDK (not served), obfuscated IWeiboShareAPI: only the type of an unset field. */
package com.sina.weibo.sdk.api.share;

public interface g {
}
