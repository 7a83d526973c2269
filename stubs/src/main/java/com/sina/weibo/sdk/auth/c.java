/* Stand-in for the Sina Weibo SDK (not served), obfuscated WeiboAuthListener: authorization callbacks the app implements. */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public interface c {

    void onComplete(Bundle values);

    void onCancel();

    void onWeiboException(com.sina.weibo.sdk.exception.c e);
}
