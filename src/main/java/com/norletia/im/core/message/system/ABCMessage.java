/*
 * Message envelope that pairs routing and bookkeeping data (sender, receiver, conversation,
 * timestamps, read and send status) with an ABCMessageContent payload. obtain builds an outgoing
 * message from the current user, a receiver, a conversation type and content. The long constructor
 * restores every field except the content. writeToParcel and the Parcel constructor move all
 * seventeen fields in one fixed order, storing enums as ordinals and the nested content through
 * its own Parcelable implementation.
 */
package com.norletia.im.core.message.system;

import android.os.Parcel;
import android.os.Parcelable;

import com.norletia.im.core.im.ABCIMClient;
import com.norletia.im.core.message.content.ABCMessageContent;
import com.norletia.im.core.message.type.ABCSendStatus;

public class ABCMessage implements Parcelable {
    public static final String SELECT_INDEX = "SELECT_INDEX";

    /**
     * This is boxed so it can stay null until an id is assigned, and obtain never sets it.
     */
    private Long messageId;
    private String sender;
    private String receiver;
    private long timestamp;
    private long recTimestamp;
    private String raw;
    private String uuid;
    private String objName;
    private String conversationId;
    private boolean isRead;
    /**
     * It starts at 0, and obtain leaves it there.
     */
    private int flag = 0;
    private String selectIndex;
    private String searchableWord;
    private String target;
    private ABCSendStatus sendStatus;
    private ABCMessageContent messageContent;
    private ConversationType conversationType;

    public ABCMessage() {
    }

    /**
     * Takes every field except messageContent, which must be attached afterwards with
     * setMessageContent.
     */
    public ABCMessage(Long messageId, String uuid,String sender, String receiver, long timestamp, long recTimestamp, String raw, String objName, String conversationId, boolean isRead, int flag,  String selectIndex, String searchableWord, String target, ABCSendStatus sendStatus, ConversationType conversationType) {
        this.messageId = messageId;
        this.uuid = uuid;
        this.sender = sender;
        this.receiver = receiver;
        this.timestamp = timestamp;
        this.recTimestamp = recTimestamp;
        this.raw = raw;
        this.objName = objName;
        this.conversationId = conversationId;
        this.isRead = isRead;
        this.flag = flag;
        this.selectIndex = selectIndex;
        this.searchableWord = searchableWord;
        this.target = target;
        this.sendStatus = sendStatus;
        this.conversationType = conversationType;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getSearchableWord() {
        return searchableWord;
    }

    public void setSearchableWord(String searchableWord) {
        this.searchableWord = searchableWord;
    }

    @Override
    public String toString() {
        // conversationType must be non-null here because getValue is called on it. The content
        // prints through its own toString, so a text message "hi" ends in
        // msg:ABCTextMessage{text='hi'}.
        return String.format("conversationId:%s\tobjName:%s\tconversationType:%d\ttarget:%s\tmsg:%s", conversationId, objName, conversationType.getValue(), target, messageContent);
    }

    /**
     * Sender comes from ABCIMClient's current uid, and target is copied from the content, falling
     * back to "" when content is null. Timestamp is the wall-clock time in milliseconds at
     * creation. messageId, uuid, conversationId, raw, objName and sendStatus are left null.
     */
    public static ABCMessage obtain(String receiver, ConversationType conversationType, ABCMessageContent content) {
        ABCMessage abcMessage = new ABCMessage();
        abcMessage.setSender(ABCIMClient.getInstance().getCurUid());
        abcMessage.setTarget(content != null ? content.getTarget() : "");
        abcMessage.setReceiver(receiver);
        abcMessage.setConversationType(conversationType);
        abcMessage.setMessageContent(content);
        abcMessage.setTimestamp(System.currentTimeMillis());
        return abcMessage;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setRaw(String raw) {
        this.raw = raw;
    }

    public void setObjName(String objName) {
        this.objName = objName;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    /**
     * setRead and setIsRead write the same field, just as isRead and getIsRead both read it.
     */
    public void setRead(boolean read) {
        isRead = read;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setSendStatus(ABCSendStatus sendStatus) {
        this.sendStatus = sendStatus;
    }

    public void setMessageContent(ABCMessageContent messageContent) {
        this.messageContent = messageContent;
    }

    public void setConversationType(ConversationType conversationType) {
        this.conversationType = conversationType;
    }

    public Long getMessageId() {
        return messageId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getRaw() {
        return raw;
    }

    public String getObjName() {
        return objName;
    }

    public String getConversationId() {
        return conversationId;
    }

    public boolean isRead() {
        return isRead;
    }

    public int getFlag() {
        return flag;
    }

    public ABCSendStatus getSendStatus() {
        return sendStatus;
    }

    public ABCMessageContent getMessageContent() {
        return messageContent;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public long getRecTimestamp() {
        return recTimestamp;
    }

    public void setRecTimestamp(long recTimestamp) {
        this.recTimestamp = recTimestamp;
    }

    public void setMessageId(Long messageId) {
        this.messageId = messageId;
    }

    public boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public String getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(String selectIndex) {
        this.selectIndex = selectIndex;
    }


    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue keeps a null messageId distinct from any number, and the reader casts it back
        // to Long.
        dest.writeValue(this.messageId);
        dest.writeString(this.uuid);
        dest.writeString(this.sender);
        dest.writeString(this.receiver);
        dest.writeLong(this.timestamp);
        dest.writeLong(this.recTimestamp);
        dest.writeString(this.raw);
        dest.writeString(this.objName);
        dest.writeString(this.conversationId);
        // Booleans travel as a single byte, and any non-zero value reads back as true.
        dest.writeByte(this.isRead ? (byte) 1 : (byte) 0);
        dest.writeInt(this.flag);
        dest.writeString(this.selectIndex);
        dest.writeString(this.searchableWord);
        dest.writeString(this.target);
        // Enums are stored by ordinal, with -1 for null. Reordering the ABCSendStatus or
        // ConversationType constants therefore changes what already-written parcels decode to.
        dest.writeInt(this.sendStatus == null ? -1 : this.sendStatus.ordinal());
        // writeParcelable records the content's concrete class along with its data. This lets the
        // reader rebuild the right subclass, such as ABCTextMessage, through that class's CREATOR.
        dest.writeParcelable(this.messageContent, flags);
        dest.writeInt(this.conversationType == null ? -1 : this.conversationType.ordinal());
    }

    /**
     * These reads mirror writeToParcel one for one, so any field added to one side must be added
     * at the same position on the other.
     */
    protected ABCMessage(Parcel in) {
        this.messageId = (Long) in.readValue(Long.class.getClassLoader());
        this.uuid = in.readString();
        this.sender = in.readString();
        this.receiver = in.readString();
        this.timestamp = in.readLong();
        this.recTimestamp = in.readLong();
        this.raw = in.readString();
        this.objName = in.readString();
        this.conversationId = in.readString();
        this.isRead = in.readByte() != 0;
        this.flag = in.readInt();
        this.selectIndex = in.readString();
        this.searchableWord = in.readString();
        this.target = in.readString();
        int tmpSendStatus = in.readInt();
        // -1 restores null. Any other value indexes values(), so an ordinal beyond the enum's size
        // throws ArrayIndexOutOfBoundsException.
        this.sendStatus = tmpSendStatus == -1 ? null : ABCSendStatus.values()[tmpSendStatus];
        // Uses ABCMessageContent's class loader to locate the stored subclass's CREATOR.
        this.messageContent = in.readParcelable(ABCMessageContent.class.getClassLoader());
        int tmpConversationType = in.readInt();
        // The conversation type is read last because writeToParcel writes it after the content.
        this.conversationType = tmpConversationType == -1 ? null : ConversationType.values()[tmpConversationType];
    }

    public static final Parcelable.Creator<ABCMessage> CREATOR = new Parcelable.Creator<ABCMessage>() {
        @Override
        public ABCMessage createFromParcel(Parcel source) {
            return new ABCMessage(source);
        }

        @Override
        public ABCMessage[] newArray(int size) {
            return new ABCMessage[size];
        }
    };
}
