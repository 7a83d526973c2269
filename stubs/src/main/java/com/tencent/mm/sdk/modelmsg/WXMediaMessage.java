/* Stand-in for the WeChat SDK (not served), WXMediaMessage: holds the shared message's fields. */
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {

    /** What the message carries (e.g. a web page). */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;

    /** Would attach a thumbnail; nothing is ever sent here, so it keeps nothing. */
    public void setThumbImage(Bitmap bitmap) {
    }
}
