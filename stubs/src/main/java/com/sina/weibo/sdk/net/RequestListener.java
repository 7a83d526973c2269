/* Stand-in for the Sina Weibo SDK (not served), RequestListener: result callbacks of a Weibo call. */
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {

    void onComplete(String response);

    void onWeiboException(WeiboException e);
}
