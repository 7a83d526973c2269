/*
 * Defines an event notice whose only payload is one string, registered under the "ABC:Event"
 * action through its tag annotation. It is Parcelable: the fields of the parent content are
 * written first and then the string, and the Parcel constructor reads them back in that same
 * order. The ABCEventMessage class is what EventMessageProvider binds to.
 */
package com.norletia.imkit.plug;

import android.os.Parcel;
import android.os.Parcelable;

import com.norletia.im.annotation.ABCMessageTag;
import com.norletia.im.core.message.content.ABCMessageContent;

@ABCMessageTag(flag = 1, actionName = "ABC:Event")
public class ABCEventMessage extends ABCMessageContent {

    /**
     * 消息正文
     */
    private String content;

    public ABCEventMessage() {
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent fields must come before the content string, in the order the Parcel
        // constructor reads them.
        writeParentParcelable(dest);
        dest.writeString(this.content);
    }

    protected ABCEventMessage(Parcel in) {
        readParentParcelable(in);
        // Reads back in the same order as writeToParcel; swapping the two reads would misalign the
        // string.
        this.content = in.readString();

    }

    /**
     * Android uses this static CREATOR to rebuild instances from a Parcel, and also to allocate
     * typed arrays.
     */
    public static final Parcelable.Creator<ABCEventMessage> CREATOR = new Parcelable.Creator<ABCEventMessage>() {
        @Override
        public ABCEventMessage createFromParcel(Parcel source) {
            return new ABCEventMessage(source);
        }

        @Override
        public ABCEventMessage[] newArray(int size) {
            return new ABCEventMessage[size];
        }
    };
}
