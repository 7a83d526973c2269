package com.norletia.im.mo;

/**
 * A user as the chat views show it.
 */
public interface ABCIUser {

    String getUid();

    String getDisplayName();

    String getAvatarUrl();
}
