/* Stand-in for the Umeng update SDK (not served): the callback the app implements. */
package com.umeng.update;

public interface UmengUpdateListener {

    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
