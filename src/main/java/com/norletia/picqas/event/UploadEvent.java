/*
 * Carries an image id with postNow and isFromPush flags; the constructor takes postNow first, then
 * imageId, then isFromPush.
 */
package com.norletia.picqas.event;

public class UploadEvent {

    public String imageId;
    public boolean postNow;
    //是否发现一个新任务
    public boolean isFromPush;

    public UploadEvent(boolean postNow, String imageId, boolean isFromPush) {
        this.postNow = postNow;
        this.imageId = imageId;
        this.isFromPush = isFromPush;
    }

}
