/*
 * Models a system notice from a type and subType pair, with org, user and group ids and a
 * timestamp. getSystemType joins the pair into a key that the constants name, and the conversation
 * and unread checks compare against that key. Instances are built by Gson in
 * SystemMessageSerialization or from a parcel.
 */
package com.norletia.chat.plug.message.system;

import android.os.Parcel;
import android.os.Parcelable;

import com.norletia.im.core.message.content.ABCSystemMsgContent;
import com.norletia.im.kit.processor.ABCRegister;

@ABCRegister( type = 4 )
public class SystemMessage extends ABCSystemMsgContent {

    /**
     * Keys in the form type:subType, matching the string that getSystemType builds.
     */
    public static final String TYPE_GROUP_APPLY     =  "1:1";
    public static final String TYPE_GROUP_EXIT      =  "1:2";
    public static final String TYPE_GROUP_REMOVE    =  "1:3";
    public static final String TYPE_FRIEND_APPLY    =  "2:1";
    public static final String TYPE_FRIEND_REMOVE   =  "2:2";
    public static final String TYPE_CHANGE_AGENCY   =  "3:1";

    public int type;        // 1:群组相关 2:好友相关 3:机构相关
    public int subType;     // 群组: 1:申请 2:主动退出 3:被踢 好友: 1:申请 2:被删除  机构：1：转移机构
    public long timestamp;
    public String orgId;
    public String imUserId;
    public String imGroupId;


    /**
     * Built fresh on each call; for example, type 2 and subType 1 give "2:1", which equals
     * TYPE_FRIEND_APPLY.
     */
    @Override
    public String getSystemType() {
        return  (type + ":" + subType);
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Only group and friend applications open a conversation; exits, removals and agency changes
     * do not.
     */
    @Override
    public boolean isCreateConversion() {
        return getSystemType().equals(TYPE_GROUP_APPLY) || getSystemType().equals(TYPE_FRIEND_APPLY);
    }

    @Override
    public boolean isCountUnRead() {
        return getSystemType().equals(TYPE_GROUP_APPLY) || getSystemType().equals(TYPE_FRIEND_APPLY);
    }



    public SystemMessage() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeInt(this.subType);
        dest.writeLong(this.timestamp);
        dest.writeString(this.orgId);
        dest.writeString(this.imUserId);
        dest.writeString(this.imGroupId);
    }

    /**
     * Reads in the order writeToParcel writes: two ints, a long, then three strings.
     */
    protected SystemMessage(Parcel in) {
        this.type = in.readInt();
        this.subType = in.readInt();
        this.timestamp = in.readLong();
        this.orgId = in.readString();
        this.imUserId = in.readString();
        this.imGroupId = in.readString();
    }

    public static final Parcelable.Creator<SystemMessage> CREATOR = new Parcelable.Creator<SystemMessage>() {
        @Override
        public SystemMessage createFromParcel(Parcel source) {
            return new SystemMessage(source);
        }

        @Override
        public SystemMessage[] newArray(int size) {
            return new SystemMessage[size];
        }
    };
}
