/*
 * Declares the client-facing IM API: connecting, reading and changing conversations and messages,
 * sending messages, and registering listeners. Most operations report their results through an
 * ABCResultCallback typed to the result, such as a conversation, a message list or an unread
 * count. The two Sync methods and the plain getters return their values directly. sendMessage
 * takes its own ABCISendMessageCallback instead.
 */
package com.norletia.im.core.im;

import android.content.Context;

import com.norletia.im.control.HttpClient;
import com.norletia.im.core.listener.ABCISendMessageCallback;
import com.norletia.im.core.listener.ABCOnConversationListener;
import com.norletia.im.core.listener.ABCOnReceiveMessageListener;
import com.norletia.im.core.listener.ABCOnSendMessageListener;
import com.norletia.im.core.listener.ABCOnSendNotify;
import com.norletia.im.core.listener.ABCResultCallback;
import com.norletia.im.core.message.content.ABCMessageContent;
import com.norletia.im.core.message.conversation.ABCConversation;
import com.norletia.im.core.message.system.ABCMessage;
import com.norletia.im.core.message.system.ConversationType;
import com.norletia.im.mo.ABCConnectState;
import com.norletia.im.mo.ABCSearchConversationResult;

import java.util.List;

/**
 * Client use API
 */
public interface IMApi {

    /**
     * Two ways to connect: this one takes an Android Context, a key, an app token and an ip, while
     * connect() takes no arguments. Neither reports its outcome through a callback;
     * getConnectState exposes the state.
     */
    void connectWithToken(Context context, String key, String appToken, String ip);

    void connect();

    HttpClient getHttpClient();

    String getCurUid();

    /**
     * Ids are varargs, so any number can be passed, and the callback receives a Long array rather
     * than a single value.
     */
    void removeMessage(ABCResultCallback<Long[]> allReadCallback, Long... id);

    void updateMsgRead(ABCMessage message, ABCResultCallback<ABCMessage> messageCallback);

    void updateAllMsgRead(ABCResultCallback<Boolean> callback);

    void updateAllConversationUnMentioned(ABCResultCallback<Boolean> allReadCallback);

    /**
     * Identifies a conversation by its type plus a target id, as most conversation-scoped methods
     * here do.
     */
    void delMsgForConversation(ConversationType type, String targetId, ABCResultCallback<Boolean> allReadCallback);

    void updateMsg(ABCMessage message, ABCResultCallback<ABCMessage> messageCallback);

    void getConversation(ConversationType type, String targetId, ABCResultCallback<ABCConversation> handler);

    void createOrUpdateConversation(ABCConversation conversation, ABCResultCallback<ABCConversation> handler);

    /**
     * Synchronous counterpart of getConversation: it returns the conversation instead of passing
     * it to a handler.
     */
    ABCConversation getConversationSync(ConversationType type, String targetId);

    /**
     * 根据ID删除会话
     */
    boolean  removeConversationSync(ConversationType type, String targetId);
    /***
     * 更新会话的提及状态
     */
    void updateConversationUnMentioned(ConversationType type, String id, ABCResultCallback<Boolean> conversations);

    void updateSystemMsgRead(String id, ABCResultCallback<Boolean> conversations);

    void updateConversationMsgRead(ABCConversation conversation, ABCResultCallback<ABCConversation> conversationHandler);

    /**
     * The isTop flag selects between pinning and unpinning; the outcome arrives as a Boolean.
     */
    void setConversationToTop(ABCConversation conversation, boolean isTop, ABCResultCallback<Boolean> resultHandler);

    /**
     * The conversation types are varargs after the callback, so one call can total unread counts
     * across several types.
     */
    void getTotalUnReadCountForConversationType(ABCResultCallback<Integer> callback, ConversationType... type);
    /***
     * 获得会话的未读条数
     *
     * @param conversations 所有会话的信息
     */
    void getTotalUnreadCount(ABCResultCallback<Integer> callback, ABCConversation... conversations);

    /***
     * 获得所有会话未读条数
     */
    void getTotalUnreadCount(ABCResultCallback<Integer> callback);

    void clearMessages(ConversationType type, String targetId, ABCResultCallback<Boolean> callback);

    /**
     * 获取本地所有置顶会话
     */
    void getAllTopConversion(ABCResultCallback<List<ABCConversation>> callback);
    /**
     * 获取本地所有会话
     */
    void getAllConversion(ABCResultCallback<List<ABCConversation>> callback);

    /**
     * 获取未读消息
     */
    void getUnReadMsgs(ABCResultCallback<List<ABCMessage>> callback);

    /**
     * Takes a set of user ids, a conversation, a page size and a message id, and delivers a
     * message list.
     */
    void getMsgForUser(String[] uids, ConversationType type, String conversationId, int size, long id, ABCResultCallback<List<ABCMessage>> callback);


    /**
     * 获取最后一条消息
     */
    void  getLastMessage(ConversationType type, String targetId, ABCResultCallback<ABCMessage> callback);

    /**
     * 获取该会话的所有消息
     */
    void getAllMessage(ConversationType type, String targetId, ABCResultCallback<List<ABCMessage>> callback);

    /**
     * Paged read of one conversation: startId and size select the page delivered to the callback.
     */
    void getMessages(ConversationType type, String targetId, long startId, int size, ABCResultCallback<List<ABCMessage>> callback);

    /**
     * 按消息类型获取消息
     */
    void getMessageForObjName(ConversationType type, String targetId, String objNames, ABCResultCallback<List<ABCMessage>> callback);

    /**
     * 获取系统未读消息条数
     */
    void getSystemMsgUnReadCount(String targetId, ABCResultCallback<Integer> callback);

    /**
     * 搜索本地会话
     */
    void searchConversations(String title, ConversationType[] conversationType, String[] sourceIds, ABCResultCallback<List<ABCSearchConversationResult>> callback);

    /**
     * Takes the parts of a message (conversation, sender, content and an explicit send time) and
     * reports the resulting ABCMessage through the callback.
     */
    void insertMessage(ConversationType type, String targetId, String senderId, ABCMessageContent content, long sendTime, ABCResultCallback<ABCMessage> callback);

    void sendMessage(ABCMessage message, ABCISendMessageCallback listener);

    /**
     * The two overloads differ only by the extra source string in the second.
     */
    void removeConversation(final ConversationType type, final String targetId,final ABCResultCallback<Boolean> callback);

    void removeConversation(final ConversationType type, final String targetId,final String source,final ABCResultCallback<Boolean> callback);

    void registerOnSendListener(ABCOnSendMessageListener listener);

    void unRegisterOnReceiveListener(ABCOnReceiveMessageListener listener);
    /**
     * 注册全局通知监听器
     */
    void registerOnReceiveListener(ABCOnReceiveMessageListener listener);

    void unRegisterOnSendNotifyListener(ABCOnSendNotify listener);

    void registerOnSendNotifyListener(ABCOnSendNotify listener);

    void unRegisterOnConversationListener(ABCOnConversationListener listener);
    /**
     * 注册会话监听器
     */
    void registerOnConversationListener(ABCOnConversationListener listener);

    ABCConnectState getConnectState();
}
