/*
 * Image message content that stores a width and height on top of ABCMediaContent's fields. obtain
 * fills in the size, file path and push data. The parcel round trip writes the parent block, then
 * width, then height, and the Parcel constructor reads them back in that same order.
 */
package com.norletia.im.core.message.plug;

import android.os.Parcel;
import android.os.Parcelable;

import com.norletia.im.annotation.ABCMessageTag;
import com.norletia.im.core.message.content.ABCMediaContent;

@ABCMessageTag(actionName = "ABC:Image")
public class ABCImageMessage extends ABCMediaContent {

    public float width;
    public float height;

    public ABCImageMessage() {
    }

    /**
     * The int dimensions are stored as floats, so obtain(640, 480, ...) leaves width at 640.0 and
     * height at 480.0.
     */
    public static ABCImageMessage obtain(int width, int height, String filePath, String pushData, String extra) {
        ABCImageMessage abcImageMessage = new ABCImageMessage();
        abcImageMessage.width = width;
        abcImageMessage.height = height;
        abcImageMessage.setFilePath(filePath);
        abcImageMessage.setPushData(pushData,extra);
        return abcImageMessage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        this.writeParentParcelable(dest);
        dest.writeFloat(this.width);
        dest.writeFloat(this.height);
    }

    /**
     * Read order must match writeToParcel, because swapping width and height here would silently
     * transpose the image size.
     */
    protected ABCImageMessage(Parcel in) {
        this.readParentParcelable(in);
        this.width = in.readFloat();
        this.height = in.readFloat();
    }

    public static final Parcelable.Creator<ABCImageMessage> CREATOR = new Parcelable.Creator<ABCImageMessage>() {
        @Override
        public ABCImageMessage createFromParcel(Parcel source) {
            return new ABCImageMessage(source);
        }

        @Override
        public ABCImageMessage[] newArray(int size) {
            return new ABCImageMessage[size];
        }
    };
}
