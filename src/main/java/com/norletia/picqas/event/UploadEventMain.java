/*
 * Carries an image id with postNow and isFromPush flags; the constructor order is postNow,
 * imageId, isFromPush, which differs from the field order.
 */
package com.norletia.picqas.event;

public class UploadEventMain {

    public String imageId;
    public boolean postNow;
    public boolean isFromPush;

    public UploadEventMain(boolean postNow, String imageId, boolean isFromPush) {
        this.postNow = postNow;
        this.imageId = imageId;
        this.isFromPush = isFromPush;
    }

}
