/*
 * Base class for message payloads: it holds push title and text, an optional mention record,
 * sender user info, a uuid, an extra string and a target. A subclass parcels its own fields and
 * calls writeParentParcelable and readParentParcelable for these shared ones. Those two methods
 * must keep the same order: user info, uuid, extra, push title, push content, target. The mention
 * record is not among the fields these two methods write or read.
 */
package com.norletia.im.core.message.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.norletia.im.mo.ABCUserInfo;
import com.norletia.im.util.ABCParcelUtils;

public abstract class ABCMessageContent implements Parcelable {
    private String target;// to store target if it needs
    private String pushTitle;
    private String pushContent;
    private ABCMentionedInfo mentionedInfo;

    private ABCUserInfo userInfo;
    private String uuid;
    private String extra;

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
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

    public void setPushData(String pushTitle, String pushContent) {
        this.pushTitle = pushTitle;
        this.pushContent = pushContent;
    }

    public ABCMentionedInfo getMentionedInfo() {
        return mentionedInfo;
    }

    public void setMentionedInfo(ABCMentionedInfo mentionedInfo) {
        this.mentionedInfo = mentionedInfo;
    }

    public boolean isMentionedMe() {
        // A missing mention record means false. Otherwise the answer comes from
        // ABCMentionedInfo.isMentionedMe, which checks type 1 or the current uid in the list.
        return mentionedInfo != null ? mentionedInfo.isMentionedMe() : false;
    }

    public void setUserInfo(ABCUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public ABCUserInfo getUserInfo() {
        return userInfo;
    }

    public String getUuid() {
        return uuid;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * Returns an empty string here. A subclass can override it to give text for search.
     */
    public String getSearchableWord() {
        return "";
    }

    /**
     * 从Parcel中读取数据
     * 注意读取顺序应该和{@link #writeParentParcelable(Parcel)} 中的写入顺序一致
     */
    protected void readParentParcelable(Parcel in) {
        // Each read consumes the next value in the Parcel. Moving any line here without the
        // matching line in writeParentParcelable shifts every later field into the wrong member,
        // or into the wrong type for userInfo.
        userInfo = ABCParcelUtils.readFromParcel(in, ABCUserInfo.class);
        uuid = ABCParcelUtils.readFromParcel(in);
        extra = ABCParcelUtils.readFromParcel(in);
        pushTitle = ABCParcelUtils.readFromParcel(in);
        pushContent = ABCParcelUtils.readFromParcel(in);
        target = ABCParcelUtils.readFromParcel(in);
    }

    /**
     * 将数据写入Parcel
     */
    protected void writeParentParcelable(Parcel dest) {
        // Written in the same order that readParentParcelable reads. A subclass must call this at
        // the same point in its own write that it calls the read method in its own read.
        ABCParcelUtils.writeToParcel(dest, userInfo);
        ABCParcelUtils.writeToParcel(dest, uuid);
        ABCParcelUtils.writeToParcel(dest, extra);
        ABCParcelUtils.writeToParcel(dest, pushTitle);
        ABCParcelUtils.writeToParcel(dest, pushContent);
        ABCParcelUtils.writeToParcel(dest, target);
    }
}
