package com.norletia.chat;

import android.content.Context;
import android.text.TextUtils;

import com.norletia.chat.plug.message.QuestionMessage;
import com.norletia.chat.plug.message.group.GroupNotifyMessage;
import com.norletia.chat.plug.message.system.SystemMessage;
import com.norletia.chat.plug.message.system.SystemMessageSerialization;
import com.norletia.im.core.im.ABCIMClient;
import com.norletia.im.core.listener.ABCConnectionStatusListener;
import com.norletia.im.core.listener.ABCOnConversationListener;
import com.norletia.im.core.listener.ABCOnReceiveMessageListener;
import com.norletia.im.core.listener.ABCResultCallback;
import com.norletia.im.core.message.content.ABCMessageContent;
import com.norletia.im.core.message.conversation.ABCConversation;
import com.norletia.im.core.message.system.ABCMessage;
import com.norletia.im.core.message.system.ConversationType;
import com.norletia.im.mo.ABCConnectState;
import com.norletia.im.mo.ABCUserInfo;
import com.norletia.im.util.ABCErrorCode;
import com.norletia.picqas.model.UserInfo;
import com.norletia.picqas.prefs.PrefAppStore;

import de.greenrobot.event.EventBus;

/**
 * The app's side of the IM client: sets it up, and turns its events into the app's EventBus
 * events (Event): the unread count for the home tab badge, sync start / end and conversation
 * changes for the conversation list, and removals announced by system and group notices.
 * Callbacks of ABCIMClient arrive on the main thread, so the events are posted from there.
 */
public class IMUtil {

    /** Bit of ABCConversation.status that MessageDatabase sets for a muted conversation. */
    private static final int STATUS_MUTE = 1;

    private boolean initialized;

    private IMUtil() {
    }

    static class InstanceHolder {
        static final IMUtil INSTANCE = new IMUtil();
    }

    public static IMUtil getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Called once from Application.onCreate.
     *
     * @param debug true outside production builds
     */
    public void init(Context context, boolean debug) {
        if (initialized) {
            return;
        }
        initialized = true;
        ABCIMClient.eventMode = debug ? ABCIMClient.EventMode.DEV : ABCIMClient.EventMode.PRD;
        // The app's own content and user classes (the generated ImRegister is not part of the
        // build); the built-in IM contents register themselves.
        ABCIMClient.registerUserInfoModel(UserInfo.class);
        ABCIMClient.registerSystemMessage(SystemMessage.class);
        ABCIMClient.registerSystemSerialization(SystemMessageSerialization.class);
        ABCIMClient.registerMessageType(QuestionMessage.class);
        ABCIMClient.registerMessageType(GroupNotifyMessage.class);

        ABCIMClient client = ABCIMClient.getInstance();
        client.init(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        client.registerOnReceiveListener(receiveListener);
        client.registerOnConnectListener(connectionListener);
        client.registerOnConversationListener(conversationListener);
        if (PrefAppStore.getUserLogin(context)) {
            setUserInfo(PrefAppStore.getCurrentUserInfo(context));
        }
    }

    /**
     * The current user as the IM messages they send carry them (name and portrait).
     */
    public void setUserInfo(UserInfo info) {
        if (info != null) {
            ABCIMClient.getInstance().setCurUserInfo(info);
        }
    }

    /**
     * Posts Event.UnReadEvent with the unread count of all conversations.
     */
    public void requestUnRead() {
        if (!ABCIMClient.isInit()) {
            return;
        }
        ABCIMClient.getInstance().getTotalUnreadCount(new ABCResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer count) {
                EventBus.getDefault().post(new Event.UnReadEvent(count != null ? count : 0));
            }

            @Override
            public void onError(ABCErrorCode errorCode) {
            }
        });
    }

    /**
     * Marks the conversation's messages read, then updates the badge.
     */
    public void makeReadConversation(ABCConversation conversation) {
        if (conversation == null) {
            return;
        }
        ABCIMClient.getInstance().updateConversationMsgRead(conversation, new ABCResultCallback<ABCConversation>() {
            @Override
            public void onSuccess(ABCConversation abcConversation) {
                requestUnRead();
            }

            @Override
            public void onError(ABCErrorCode errorCode) {
            }
        });
    }

    /**
     * Marks every message read, then updates the badge.
     */
    public void makeAllRead() {
        ABCIMClient.getInstance().updateAllMsgRead(new ABCResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                requestUnRead();
            }

            @Override
            public void onError(ABCErrorCode errorCode) {
            }
        });
    }

    /**
     * Whether the conversation is muted (no disturbing).
     */
    public boolean isDisturb(String conversationId, ConversationType conversationType) {
        if (TextUtils.isEmpty(conversationId) || conversationType == null) {
            return false;
        }
        ABCConversation conversation = ABCIMClient.getInstance().getConversationSync(conversationType, conversationId);
        return conversation != null && conversation.getStatus() != null
                && (conversation.getStatus() & STATUS_MUTE) != 0;
    }

    // ---------------------------------------------------------------- IM events

    private final ABCOnReceiveMessageListener receiveListener = new ABCOnReceiveMessageListener() {
        @Override
        public void onReceived(ABCMessage message, boolean left) {
            ABCMessageContent content = message.getMessageContent();
            if (content instanceof SystemMessage || content instanceof GroupNotifyMessage) {
                // The conversation list removes the conversation the notice is about, if it is one.
                EventBus.getDefault().post(new Event.ConversationRemove(content));
            }
            if (message.getConversationType() == ConversationType.PRIVATE && content != null
                    && !TextUtils.equals(message.getSender(), ABCIMClient.getInstance().getCurUid())) {
                // The conversation takes the peer's name and portrait from their message.
                ABCUserInfo sender = content.getUserInfo();
                if (sender != null && (!TextUtils.isEmpty(sender.getDisplayName()) || !TextUtils.isEmpty(sender.getAvatarUrl()))) {
                    ABCConversation conversation = ABCConversation.obtain(message.getConversationId(), ConversationType.PRIVATE,
                            sender.getAvatarUrl(), sender.getDisplayName());
                    ABCIMClient.getInstance().createOrUpdateConversation(conversation, null);
                }
            }
            if (!left) {
                requestUnRead();
            }
        }

        @Override
        public void onSyncEnd() {
            EventBus.getDefault().post(new Event.SyncStatus(false));
            requestUnRead();
        }
    };

    private final ABCConnectionStatusListener connectionListener = new ABCConnectionStatusListener() {
        @Override
        public void onConnectStatusChange(ABCConnectState connectState) {
            if (connectState == ABCConnectState.STATE_CONNECTED) {
                // Every login starts with a sync.
                EventBus.getDefault().post(new Event.SyncStatus(true));
            }
        }

        @Override
        public void onFail(int errCode) {
        }
    };

    private final ABCOnConversationListener conversationListener = new ABCOnConversationListener() {
        @Override
        public void onConversationUpdate(ABCConversation conversation) {
            EventBus.getDefault().post(new Event.ConversationEvent(conversation));
        }

        @Override
        public void onConversationRemove(ABCConversation conversation) {
            requestUnRead();
        }
    };
}
