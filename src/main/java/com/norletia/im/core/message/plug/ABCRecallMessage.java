/*
 * Recall message that carries only the id of the message to recall, built by obtain and exposed
 * through getMsgId. Unlike the text and media messages, its parcel holds just msgId and no parent
 * block, so writeToParcel and the Parcel constructor exchange a single string.
 */
package com.norletia.im.core.message.plug;

import android.os.Parcel;
import android.os.Parcelable;

import com.norletia.im.annotation.ABCMessageTag;
import com.norletia.im.core.message.content.ABCMessageContent;

/**
 * Sets flag to 1, whereas ABCCustomerMessage sets it to 0 and the other tags here leave it at its
 * default.
 */
@ABCMessageTag(actionName = "ABC:Recall", flag = 1)
public class ABCRecallMessage extends ABCMessageContent {
    private String msgId;

    public String getMsgId() {
        return msgId;
    }

    public static ABCRecallMessage obtain(String msgId) {
        ABCRecallMessage abcRecallMessage = new ABCRecallMessage();
        abcRecallMessage.msgId = msgId;
        return abcRecallMessage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only msgId is written, so the Parcel constructor must read back exactly one string and
     * nothing from the parent class.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.msgId);
    }

    public ABCRecallMessage() {
    }

    protected ABCRecallMessage(Parcel in) {
        super();
        this.msgId = in.readString();
    }

    public static final Parcelable.Creator<ABCRecallMessage> CREATOR = new Parcelable.Creator<ABCRecallMessage>() {
        @Override
        public ABCRecallMessage createFromParcel(Parcel source) {
            return new ABCRecallMessage(source);
        }

        @Override
        public ABCRecallMessage[] newArray(int size) {
            return new ABCRecallMessage[size];
        }
    };
}
