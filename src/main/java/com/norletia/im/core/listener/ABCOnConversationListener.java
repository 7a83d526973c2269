package com.norletia.im.core.listener;

import com.norletia.im.core.message.conversation.ABCConversation;

/**
 * Hears changes of the locally stored conversations.
 */
public interface ABCOnConversationListener {

    /**
     * A conversation was created or changed (new last message, unread count, top flag ...).
     */
    void onConversationUpdate(ABCConversation conversation);

    void onConversationRemove(ABCConversation conversation);
}
