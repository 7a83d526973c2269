/* Stand-in for the Sina Weibo SDK (not served), IWeiboHandler: share-result callback the app implements. */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse response);
    }
}
