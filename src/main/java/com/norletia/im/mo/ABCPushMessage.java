/*
 * Holds the sender, text and routing fields of one IM message for a push or in-app notice, and
 * carries them between components as a Parcelable. Each field is a plain property. writeToParcel
 * and the Parcel constructor must walk the same fields in the same order, with the boolean sent as
 * a byte and the conversation type as its enum name.
 */
package com.norletia.im.mo;

import android.os.Parcel;
import android.os.Parcelable;

import com.norletia.im.core.message.system.ConversationType;

/**
 * An IM message as a push or an in-app arrival notice carries it. It is read from push JSON by
 * ABCPushUtil (the field names are the JSON keys) and handed to ABCPushMessageReceiver in a
 * broadcast as a Parcelable.
 */
public class ABCPushMessage implements Parcelable {
    /**
     * The fields are nullable; Parcel writes and reads null strings as null, so an unset field
     * survives the round trip.
     */
    private String content;
    private String senderPortrait;
    private String senderName;
    private String userExtra;
    private String pushTitle;
    private String pushContent;
    /**
     * true when it came from a vendor push service, false when raised inside the app.
     */
    private boolean push;
    private String target;
    private String objectName;
    private String conversationId;
    private ConversationType conversationType;

    /**
     * Starts with all strings null, push false and no conversation type; the setters fill it in.
     */
    public ABCPushMessage() {
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSenderPortrait() {
        return senderPortrait;
    }

    public void setSenderPortrait(String senderPortrait) {
        this.senderPortrait = senderPortrait;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getUserExtra() {
        return userExtra;
    }

    public void setUserExtra(String userExtra) {
        this.userExtra = userExtra;
    }

    public String getPushTitle() {
        return pushTitle;
    }

    public void setPushTitle(String pushTitle) {
        this.pushTitle = pushTitle;
    }

    public String getPushContent() {
        return pushContent;
    }

    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }

    public boolean isPush() {
        return push;
    }

    public void setPush(boolean push) {
        this.push = push;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public void setConversationType(ConversationType conversationType) {
        this.conversationType = conversationType;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds only strings and a byte, with no file descriptors.
        return 0;
    }

    /**
     * The Parcel constructor reads the fields back in this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(senderPortrait);
        dest.writeString(senderName);
        dest.writeString(userExtra);
        dest.writeString(pushTitle);
        dest.writeString(pushContent);
        // Stored as one byte, 1 for true and 0 for false; reading treats any non-zero byte as
        // true.
        dest.writeByte(push ? (byte) 1 : (byte) 0);
        dest.writeString(target);
        dest.writeString(objectName);
        dest.writeString(conversationId);
        // The enum goes by name, so a null type stays null, and a constant renamed on either side
        // breaks the read.
        dest.writeString(conversationType == null ? null : conversationType.name());
    }

    /**
     * Reads strictly in write order; a new field must be added at the same position in both
     * methods, or every later value shifts.
     */
    protected ABCPushMessage(Parcel in) {
        content = in.readString();
        senderPortrait = in.readString();
        senderName = in.readString();
        userExtra = in.readString();
        pushTitle = in.readString();
        pushContent = in.readString();
        push = in.readByte() != 0;
        target = in.readString();
        objectName = in.readString();
        conversationId = in.readString();
        String type = in.readString();
        // valueOf throws IllegalArgumentException for a name that matches no ConversationType
        // constant.
        conversationType = type == null ? null : ConversationType.valueOf(type);
    }

    /**
     * Android finds this public static field by the name CREATOR to rebuild the object from a
     * Parcel, for example when a broadcast's extras are read.
     */
    public static final Parcelable.Creator<ABCPushMessage> CREATOR = new Parcelable.Creator<ABCPushMessage>() {
        @Override
        public ABCPushMessage createFromParcel(Parcel source) {
            return new ABCPushMessage(source);
        }

        @Override
        public ABCPushMessage[] newArray(int size) {
            // Array factory the framework uses for typed arrays; the elements start as null.
            return new ABCPushMessage[size];
        }
    };
}
