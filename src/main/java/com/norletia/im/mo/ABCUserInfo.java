package com.norletia.im.mo;

import java.io.Serializable;

/**
 * The sender's user info carried by message content. ABCUserInfoConverter writes it to JSON, and
 * ABCParcelUtils parcels it as a Serializable so an app subclass (model.UserInfo) comes back as
 * itself.
 */
public class ABCUserInfo implements ABCIUser, Serializable {
    private static final long serialVersionUID = 1L;

    private String uid;
    private String displayName;
    private String avatarUrl;
    private String extra;

    public ABCUserInfo() {
    }

    @Override
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
