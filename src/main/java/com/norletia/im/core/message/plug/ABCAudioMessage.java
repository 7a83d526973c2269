/*
 * Audio message content that adds a duration to the media fields kept by ABCMediaContent. obtain
 * builds a ready message from a file path and push data. The Parcel constructor rebuilds it by
 * reading in exactly the order writeToParcel writes: the parent block first, then the duration as
 * a long.
 */
package com.norletia.im.core.message.plug;

import android.os.Parcel;
import android.os.Parcelable;

import com.norletia.im.annotation.ABCMessageTag;
import com.norletia.im.core.message.content.ABCMediaContent;

@ABCMessageTag(actionName = "ABC:Audio")
public class ABCAudioMessage extends ABCMediaContent {

    public long duration;

    public ABCAudioMessage() {
    }

    /**
     * The int duration is widened into the long field, and its unit is whatever the caller
     * supplies.
     */
    public static ABCAudioMessage obtain(int duration, String filePath, String pushData, String extra) {
        ABCAudioMessage abcAudioMessage = new ABCAudioMessage();
        abcAudioMessage.setPushData(pushData, extra);
        abcAudioMessage.duration = duration;
        abcAudioMessage.setFilePath(filePath);
        return abcAudioMessage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        this.writeParentParcelable(dest);
        dest.writeLong(this.duration);
    }

    /**
     * These reads must mirror writeToParcel, because reading duration before the parent block
     * would misalign every later value.
     */
    protected ABCAudioMessage(Parcel in) {
        this.readParentParcelable(in);
        this.duration = in.readLong();
    }

    public static final Parcelable.Creator<ABCAudioMessage> CREATOR = new Parcelable.Creator<ABCAudioMessage>() {
        @Override
        public ABCAudioMessage createFromParcel(Parcel source) {
            return new ABCAudioMessage(source);
        }

        @Override
        public ABCAudioMessage[] newArray(int size) {
            return new ABCAudioMessage[size];
        }
    };
}
