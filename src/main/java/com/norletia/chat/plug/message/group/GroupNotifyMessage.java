/*
 * Holds a group event notification: the event type, the group's id, name, notice and avatar, the
 * acting and affected members, and a timestamp. The overrides tell the framework that each such
 * message updates its conversation, counts as unread except for type 2, and is filed under
 * imGroupId. The parcel methods write and read the ten fields in one fixed order, with no parent
 * state.
 */
package com.norletia.chat.plug.message.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.norletia.chat.plug.serialization.GroupNotifyMessageSerialization;
import com.norletia.im.annotation.ABCMessageTag;
import com.norletia.im.core.message.plug.ABCGroupNotification;
import com.norletia.im.kit.processor.ABCRegister;

/**
 * Description:群组事件消息实体
 */
@ABCMessageTag(actionName = "ABC:GROUP_NOTIFICATION", serializationMessage = GroupNotifyMessageSerialization.class)
@ABCRegister
public class GroupNotifyMessage extends ABCGroupNotification {


    /**
     * Event code; ABCGroupNotifyProvider shows text for 1, 2, 3, 5, 6 and 8 and hides the row for
     * any other value, 7 included.
     */
    public int type; // 群通知类型
    public long imGroupId;  // 群id
    public String imGroupName;
    public String imGroupNotice;
    public String masterId;  // 增加成员 / 添加管理员 / 移除管理员 （操作人） id
    public String masterName;
    public String memberId;  // 新增成员 / 被操作人 id  /设置为管理员的人
    public String memberName;
    public long timestamp;
    public String imGroupAvatarUrl;

    public GroupNotifyMessage() {
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean isUpdateConversion() {
        return true;
    }


    /**
     * Only type 2 is kept out of the unread count; every other type, unknown ones included,
     * returns true.
     */
    @Override
    public boolean isCountUnRead() {
        // 2: 群解散
        return  type != 2;
    }


    @Override
    public long getGroupId() {
        return imGroupId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeLong(this.imGroupId);
        dest.writeString(this.imGroupName);
        dest.writeString(this.imGroupNotice);
        dest.writeString(this.masterId);
        dest.writeString(this.masterName);
        dest.writeString(this.memberId);
        dest.writeString(this.memberName);
        dest.writeLong(this.timestamp);
        dest.writeString(this.imGroupAvatarUrl);
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, so both sides must change
     * together or later fields are misread.
     */
    protected GroupNotifyMessage(Parcel in) {
        this.type = in.readInt();
        this.imGroupId = in.readLong();
        this.imGroupName = in.readString();
        this.imGroupNotice = in.readString();
        this.masterId = in.readString();
        this.masterName = in.readString();
        this.memberId = in.readString();
        this.memberName = in.readString();
        this.timestamp = in.readLong();
        this.imGroupAvatarUrl = in.readString();
    }

    public static final Parcelable.Creator<GroupNotifyMessage> CREATOR = new Parcelable.Creator<GroupNotifyMessage>() {
        @Override
        public GroupNotifyMessage createFromParcel(Parcel source) {
            return new GroupNotifyMessage(source);
        }

        @Override
        public GroupNotifyMessage[] newArray(int size) {
            return new GroupNotifyMessage[size];
        }
    };
}
