/*
 * Models one entry in a conversation list. It holds ids, title and avatar, last message time and
 * sender, a pin flag, an unread count, a status, a type, and the ids of messages that mention the
 * user. compareTo sorts pinned entries first, then newer entries first. stringToVa flattens the
 * mention ids to a comma-separated string, and vaToList parses such a string back. writeToParcel
 * and the Parcel constructor must keep the same field order. The type travels as its enum ordinal,
 * or as -1 for null.
 */
package com.norletia.im.core.message.conversation;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.norletia.im.core.message.system.ABCMessage;
import com.norletia.im.core.message.system.ConversationType;

import java.util.ArrayList;
import java.util.List;

public class ABCConversation implements Parcelable , Comparable<ABCConversation> {
    private String id;
    /**Conversation id*/
    private String conversationId;
    private long messageId;
    /**specific message*/
    private ABCMessage message;
    /**Avatar*/
    private String portraitUrl;
    /**Conversation title*/
    private String conversationTitle;
    /**last message time*/
    private long time;
    /**sender UserID*/
    private String senderUserId;
    /**sender UserName*/
    private String senderUserName;
    /**top*/
    private boolean isTop;
    /**Conversation type*/
    public ConversationType conversationType;
    /**unread message*/
    private int unreadMessageCount;
    /**Extension fields*/
    private String extra;
    /**ToId*/
    private String target = "";
    private int status;
    /**status with @*/
    private List<Long> mentioneds;

    public ABCConversation() {

    }

    /**
     * Leaves message and unreadMessageCount unset, so they keep null and 0 until their setters
     * run.
     */
    public ABCConversation(String id, String conversationId, long messageId, String portraitUrl, String conversationTitle, long time, String senderUserId, String senderUserName, boolean isTop, List<Long> mentioneds, String extra, String target, int status, ConversationType conversationType) {
        this.id = id;
        this.conversationId = conversationId;
        this.messageId = messageId;
        this.portraitUrl = portraitUrl;
        this.conversationTitle = conversationTitle;
        this.time = time;
        this.senderUserId = senderUserId;
        this.senderUserName = senderUserName;
        this.isTop = isTop;
        this.mentioneds = mentioneds;
        this.extra = extra;
        this.target = target;
        this.status = status;
        this.conversationType = conversationType;
    }


    /**
     * the conversation list information comparison function: top conversations first,
     * then later time first
     */
    @Override
    public int compareTo(ABCConversation another) {
        // The result starts at -1, meaning this sorts first. It stays -1 when this is pinned and
        // the other is not, or when both have the same pin state and this.time is later. Example:
        // both unpinned, this.time 100, another 200 gives 1, so this goes after; equal times give
        // 0. If another is pinned and this is not, the result is always 1.
        int left = -1;
        if (!this.isTop) {
            if (another.isTop) {
                left = 1;
            } else if (this.time <= another.getTime()) {
                left = another.getTime() > this.time ? 1 : 0;
            }
        } else if (another.isTop && this.time <= another.getTime()) {
            // Both pinned: the same time rule as for two unpinned entries.
            left = another.getTime() > this.time ? 1 : 0;
        }
        return left;
    }

    /**
     * If there are at least one group chat is mentioned, then this is true.
     */
    public boolean isMentioned() {
        // A null list and an empty list both give false.
        if (mentioneds != null && mentioneds.size() > 0)
            return true;
        else
            return false;
    }

    /**
     * Clear the @ messages of the current chat
     */
    public void cleanMentioned() {
        // Clears the list in place, so a list passed to setMentioneds or taken from getMentioneds
        // is emptied too. A null list stays null.
        if (mentioneds != null) mentioneds.clear();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public ABCMessage getMessage() {
        return message;
    }

    public void setMessage(ABCMessage message) {
        this.message = message;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public String getConversationTitle() {
        return conversationTitle;
    }

    public void setConversationTitle(String conversationTitle) {
        this.conversationTitle = conversationTitle;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    public String getSenderUserName() {
        return senderUserName;
    }

    public void setSenderUserName(String senderUserName) {
        this.senderUserName = senderUserName;
    }

    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean top) {
        isTop = top;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public void setConversationType(ConversationType conversationType) {
        this.conversationType = conversationType;
    }

    /**
     * Reads the same field as isTop. setIsTop below mirrors setTop the same way.
     */
    public boolean getIsTop() {
        return isTop;
    }

    public void setIsTop(boolean top) {
        isTop = top;
    }

    protected ABCConversation(Parcel in) {
        this.id = in.readString();
        this.conversationId = in.readString();
        this.messageId = in.readLong();
        // The message is read with ABCMessage's own class loader, matching the writeParcelable
        // call in writeToParcel.
        this.message = in.readParcelable(ABCMessage.class.getClassLoader());
        this.portraitUrl = in.readString();
        this.conversationTitle = in.readString();
        this.time = in.readLong();
        this.senderUserId = in.readString();
        this.senderUserName = in.readString();
        // The boolean travels as one byte: any nonzero value reads as pinned, matching the 1 or 0
        // that writeToParcel writes.
        this.isTop = in.readByte() != 0;
        // A new list is created before readList fills it. After unparceling, mentioneds is never
        // null, even if it was null when written; in that case it comes back empty.
        mentioneds = new ArrayList<Long>();
        in.readList(mentioneds, Long.class.getClassLoader());
        this.unreadMessageCount = in.readInt();
        this.extra = in.readString();
        this.target = in.readString();
        this.status = in.readInt();
        int type = in.readInt();
        // A stored -1 means the type was null. Any other value indexes ConversationType.values(),
        // so reordering that enum changes how already-parceled entries decode.
        this.conversationType = type == -1 ? null : ConversationType.values()[type];
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly. A new field has to go at
        // the same position in both places.
        dest.writeString(this.id);
        dest.writeString(this.conversationId);
        dest.writeLong(this.messageId);
        dest.writeParcelable(this.message, flags);
        dest.writeString(this.portraitUrl);
        dest.writeString(this.conversationTitle);
        dest.writeLong(this.time);
        dest.writeString(this.senderUserId);
        dest.writeString(this.senderUserName);
        dest.writeByte(this.isTop ? (byte) 1 : (byte) 0);
        dest.writeList(this.mentioneds);
        dest.writeInt(this.unreadMessageCount);
        dest.writeString(this.extra);
        dest.writeString(this.target);
        dest.writeInt(this.status);
        dest.writeInt(this.conversationType == null ? -1 : this.conversationType.ordinal());
    }

    public static final Creator<ABCConversation> CREATOR = new Creator<ABCConversation>() {
        @Override
        public ABCConversation createFromParcel(Parcel source) {
            return new ABCConversation(source);
        }

        @Override
        public ABCConversation[] newArray(int size) {
            return new ABCConversation[size];
        }
    };

    /**
     * Sets only id, type, avatar and title. Time stays 0, pin stays false, mentions and message
     * stay null, and target keeps its empty-string default.
     */
    public static ABCConversation obtain(String conversationId, ConversationType conversationType, String portraitUrl, String title) {
        ABCConversation conversation = new ABCConversation();
        conversation.conversationId = conversationId;
        conversation.conversationType = conversationType;
        conversation.portraitUrl = portraitUrl;
        conversation.conversationTitle = title;
        return conversation;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void addMentioned(Long messageId) {
        // The list is created lazily when it is null. Duplicates are not checked, so the same id
        // can be added twice and then counts twice.
        if (this.mentioneds == null)
            this.mentioneds = new ArrayList<Long>();
        this.mentioneds.add(messageId);
    }

    public void removeMentioned(Long messageId) {
        // Because the argument is a Long, List.remove(Object) is chosen: it removes the first
        // matching id, not an element at an index.
        if (this.mentioneds != null)
            this.mentioneds.remove(messageId);
    }

    public List<Long> getMentioneds() {
        return mentioneds;
    }

    public void setMentioneds(List<Long> mentioneds) {
        this.mentioneds = mentioneds;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Unboxes the argument into the int field, so passing null throws NullPointerException.
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * Boxes the primitive field, so the result is never null.
     */
    public Integer getStatus() {
        return status;
    }

    /**
     * Joins ids in list order, so [5, 9] becomes "5,9". An empty list gives "", while a null list
     * gives "0".
     */
    public String stringToVa() {
        String mentionOids = "";
        if (mentioneds != null) {
            for (int j = 0; j < mentioneds.size(); j++) {
                if (j == 0)
                    mentionOids += String.valueOf(mentioneds.get(j));
                else
                    mentionOids += "," + String.valueOf(mentioneds.get(j));
            }
        } else {
            mentionOids += "0";
        }
        return mentionOids;
    }

    /**
     * Null or empty input gives null. This method does not exactly reverse stringToVa: a null list
     * becomes "0" there and [0] here, and an empty list becomes "" there and null here.
     */
    public List<Long> vaToList(String mentions) {
        if (TextUtils.isEmpty(mentions))
            return null;
        List<Long> mentionLongList = new ArrayList<>();
        String[] mentionList = mentions.split(",");
        for (String mention : mentionList) {
            try {
                // Pieces that Long.parseLong rejects are dropped without notice. Examples are the
                // blank piece in "5,,9" or a piece with a leading space, so "5,,9" gives [5, 9].
                mentionLongList.add(Long.parseLong(mention));
            } catch (Exception e) {
            }
        }
        return mentionLongList;

    }
}
