/*
 * Video message content that adds width, height and duration to ABCMediaContent's fields. obtain
 * records the video file path and a separate thumbnail path, along with the size, duration and
 * push data. Its parcel layout is parent block, duration, width, height. That differs from the
 * field declaration order, so writeToParcel and the Parcel constructor must be edited together.
 */
package com.norletia.im.core.message.plug;

import android.os.Parcel;
import android.os.Parcelable;

import com.norletia.im.annotation.ABCMessageTag;
import com.norletia.im.core.message.content.ABCMediaContent;

@ABCMessageTag(actionName = "ABC:Video")
public class ABCVideoMessage extends ABCMediaContent {

    public float width;
    public float height;
    public long duration;

    public ABCVideoMessage() {
    }

    /**
     * imgPath becomes the thumbnail path, and the int width and height are stored as floats.
     */
    public static ABCVideoMessage obtain(int width, int height, String filePath, String imgPath, long duration, String pushData, String extra) {
        ABCVideoMessage abcVideoMessage = new ABCVideoMessage();
        abcVideoMessage.width = width;
        abcVideoMessage.height = height;
        abcVideoMessage.setFilePath(filePath);
        abcVideoMessage.setThumbPath(imgPath);
        abcVideoMessage.duration = duration;
        abcVideoMessage.setPushData(pushData, extra);
        return abcVideoMessage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        this.writeParentParcelable(dest);
        dest.writeLong(this.duration);
        dest.writeFloat(this.width);
        dest.writeFloat(this.height);
    }


    /**
     * Duration is read before the size fields because writeToParcel writes it first, right after
     * the parent block.
     */
    protected ABCVideoMessage(Parcel in) {
        this.readParentParcelable(in);
        this.duration = in.readLong();
        this.width = in.readFloat();
        this.height = in.readFloat();
    }

    public static final Parcelable.Creator<ABCVideoMessage> CREATOR = new Parcelable.Creator<ABCVideoMessage>() {
        @Override
        public ABCVideoMessage createFromParcel(Parcel source) {
            return new ABCVideoMessage(source);
        }

        @Override
        public ABCVideoMessage[] newArray(int size) {
            return new ABCVideoMessage[size];
        }
    };
}
