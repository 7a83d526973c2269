/*
 * Shared string keys and small payload classes describing sync progress, conversation changes,
 * new-friend and agency-change system messages, and unread counts. Each payload class holds the
 * constructor argument in a public mutable field. MakeAllReadEvent and NewFriend carry no data and
 * signal by their type alone.
 */
package com.norletia.chat;

import com.norletia.im.core.message.content.ABCMessageContent;
import com.norletia.im.core.message.conversation.ABCConversation;
import com.norletia.im.core.message.system.ABCMessage;

public class Event {

    public static final String SYNC_END = "sync_end";
    public static final String REFRESH_CONERSION = "refresh_conersion";
    public static final String CONVERSATION_REMOVE = "conversation_remove";
    public static final String CONVERSATION_EVENT = "ConversationEvent";
    public static final String ALL_UNREAD = "AllUnRead";

    public static final String SYSTEM_NEW_FRIEND = "system_new_friend";

    public static final String SYSTEM_CHANGE_AGENCY = "system_change_agency";
    public static final String SYNC_ING = "sync_ing";

    public static class SyncStatus{

        public boolean isSyncing;

        public SyncStatus(boolean isSyncing) {
            this.isSyncing = isSyncing;
        }
    }

    public static class ConversationEvent{

        public ABCConversation abcConversation;

        public ConversationEvent(ABCConversation abcConversation) {
            this.abcConversation = abcConversation;
        }
    }
    public static  class  ConversationRemove {
        /**
         * Carries message content rather than a conversation object.
         */
        public ABCMessageContent messageContent;
        public ConversationRemove(ABCMessageContent messageContent) {
            this.messageContent = messageContent;
        }
    }
    public static  class SystemChangeAgency {
        public ABCMessage message;
        public SystemChangeAgency(ABCMessage message) {
            this.message = message;
        }
    }


    public static  class MakeAllReadEvent {

    }

    public static class  NewFriend{

    }

    public static class UnReadEvent {
        /**
         * The count is stored exactly as given; no range is enforced, so zero or negative values
         * pass through.
         */
        public int num;
        public UnReadEvent(int num) {
            this.num = num;
        }
    }
}
