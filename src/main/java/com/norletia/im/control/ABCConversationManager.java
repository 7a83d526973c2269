/*
 * Declares the contract for storing and querying conversations and their messages. A handful of
 * calls return a value directly, such as inserting a message, reading the latest message or a page
 * of messages, looking up or checking a conversation, and synchronous removal. Most operations
 * instead hand their outcome to an ABCResultCallback parameterized with the result type. Observers
 * register through addConversationListener and addMessageNotifyListener, and conversation
 * listeners can be detached again with removeConversationListener.
 */
package com.norletia.im.control;

import com.norletia.im.core.listener.ABCOnConversationListener;
import com.norletia.im.core.listener.ABCOnMessageNotifyListener;
import com.norletia.im.core.listener.ABCResultCallback;
import com.norletia.im.core.message.content.ABCMessageContent;
import com.norletia.im.core.message.conversation.ABCConversation;
import com.norletia.im.core.message.system.ABCMessage;
import com.norletia.im.core.message.system.ConversationType;
import com.norletia.im.mo.ABCSearchConversationResult;

import java.util.List;

/**
 * 会话回话层
 */
public interface ABCConversationManager {

  /**
   * Returns a long directly rather than through a callback; the other insertMessage overload
   * builds the message from type, chat id, sender, content and sent time and reports the resulting
   * ABCMessage asynchronously.
   */
  long insertMessage(ABCMessage abcMessage);

  ABCMessage getLatestMessage(ConversationType conversationType, String targetChatId);

  /**
   * Synchronous form taking the same type, chat id, timestamp and limit parameters as
   * loadMessages, which instead delivers the list through a callback.
   */
  List<ABCMessage> getMessages(ConversationType imType, String chatId, long timestamp, int limit);

  void clearAll();

  void addConversationListener(ABCOnConversationListener listener);

  void addMessageNotifyListener(ABCOnMessageNotifyListener listener);

  void getConversations(ABCResultCallback<List<ABCConversation>> callback);

  /**
   * The callback comes first because a varargs parameter must be last; callers may pass any number
   * of conversations, including none, and receive one Integer.
   */
  void getUnreadCount(ABCResultCallback<Integer> callback, ABCConversation... conversations);

  /**
   * Same shape as getUnreadCount, but selecting by conversation types instead of conversation
   * objects.
   */
  void getUnreadCountByType(ABCResultCallback<Integer> callback, ConversationType... conversationTypes);

  /**
   * Ids are varargs and the outcome is delivered as a Long array, the same shape removeMessage
   * uses.
   */
  void getMessagesByIds(ABCResultCallback<Long[]> callback, Long... ids);

  void saveConversation(ABCConversation conversation, ABCResultCallback<ABCConversation> callback);

  void setConversationTop(ABCConversation conversation, boolean toTop, ABCResultCallback<Boolean> callback);


  void updateMessage(ABCMessage abcMessage, ABCResultCallback<ABCMessage> callback);

  void setMessageRead(ABCMessage abcMessage, boolean isRead);


  void loadMessages(ConversationType conversationType, String chatId, long timestamp, int limit, ABCResultCallback<List<ABCMessage>> callback);

  void loadLatestMessages(ConversationType conversationType, String chatId, ABCResultCallback<List<ABCMessage>> callback);

  void setDraft(ConversationType conversationType, String chatId, String draft, ABCResultCallback<Boolean> callback);

  /**
   * Sender id, content and launchRequestTime travel with the target type and chat id, and the
   * resulting ABCMessage is reported through the callback.
   */
  void sendMessage(ConversationType conversationType, String chatId,
                   String senderId,
                   ABCMessageContent messageContent,
                   long launchRequestTime,
                   ABCResultCallback<ABCMessage> callback);

  /**
   * Identifies the conversation by chat id alone; overloads below also take the conversation type,
   * with or without an extra string, and removeConversationSync returns its boolean directly.
   */
  void removeConversation(String chatId, ABCResultCallback<Boolean> callback);

  void searchConversations(String keyword, ConversationType[] conversationTypes, String[] excludeIds,
                           ABCResultCallback<List<ABCSearchConversationResult>> callback);

  /**
   * Unlike searchMessagesInConversation, this search takes an exclude list, a limit and a
   * beforeMessageId rather than a single chat id.
   */
  void searchMessages(String[] excludeIds, ConversationType messageType, String keyword, int limit, long beforeMessageId, ABCResultCallback<List<ABCMessage>> callback);

  /**
   * 根据消息体 取 对应的聊天会话
   */
  ABCConversation getConversationByMessage(ABCMessage message);

  /**
   * 根据chatId  获取 对应的聊天会话
   */
  ABCConversation getConversation(ConversationType conversationType, String chatId);


  /**
   * Counterpart of addConversationListener.
   */
  void removeConversationListener(ABCOnConversationListener listener);

  /**
   * 获取所有会话未读数总和
   */
  void getTotalUnreadCount(ABCResultCallback<Integer> callback);

  /**
   * 清除该会话 未读（全读）
   */
  void clearConversationUnread(ABCConversation chatInfo, ABCResultCallback<ABCConversation> callback);

  /**
   * 查询该消息getMessages 归属于那个 会话（像获取聊天条目、或者创建空白条目
   */
  void findConversationOfMessage(ABCMessage message, ABCResultCallback<ABCConversation> callback);

  /**
   * 设置消息标记
   */
  void setMessageFlag(ABCMessage chatMessage, boolean enable);

  void getLatestMessageAsync(ConversationType conversationType, String chatId, ABCResultCallback<ABCMessage> callback);

  void searchMessagesInConversation(ConversationType conversationType, String chatId, String keyword, ABCResultCallback<List<ABCMessage>> callback);

  void getConversationUnreadCount(String chatId, ABCResultCallback<Integer> callback);

  void getFailedMessages(ABCResultCallback<List<ABCMessage>> callback);

  void findConversation(ABCMessage message, ABCResultCallback<ABCConversation> callback);

  void createConversation(ConversationType conversationType, String chatId, ABCResultCallback<ABCConversation> callback);

  /**
   * Synchronous check keyed by type and chat id, the same key that createConversation takes.
   */
  boolean hasConversation(ConversationType conversationType, String chatId);

  void markAllRead(ABCResultCallback<Boolean> callback);

  void recallMessage(ABCMessage abcMessage, ABCResultCallback<ABCMessage> callback);

  void clearConversationMessages(ConversationType conversationType, String chatId, ABCResultCallback<Boolean> callback);

  void syncConversations(ABCResultCallback<Boolean> callback);

  void setConversationMute(ConversationType conversationType, String chatId, ABCResultCallback<Boolean> callback);

  void getTopConversations(ABCResultCallback<List<ABCConversation>> callback);

  void clearConversationTop(ConversationType conversationType, String chatId, ABCResultCallback<Boolean> callback);

  void insertMessage(ConversationType conversationType, String chatId, String senderId, ABCMessageContent messageContent, long sentTime, ABCResultCallback<ABCMessage> callback);

  void getUnReadMsgs(ABCResultCallback<List<ABCMessage>> callback);

  void updateLastMsgForMsg(ABCMessage message, ABCResultCallback<ABCConversation> callback);

  void removeMessage(ABCResultCallback<Long[]> callback, Long... ids);

  void updateMsgRead(ABCMessage abcMessage, ABCResultCallback<ABCMessage> callback);

  void updateSystemMsgRead(String chatId, ABCResultCallback<Boolean> callback);

  /**
   * Callback form of the synchronous getConversation lookup, with the same type and chat id key.
   */
  void getConversation(ConversationType conversationType, String chatId, ABCResultCallback<ABCConversation> callback);

  void removeConversation(ConversationType conversationType, String chatId, ABCResultCallback<Boolean> callback);

  void removeConversationWithExtra(ConversationType conversationType, String chatId, String extra, ABCResultCallback<Boolean> callback);

  boolean removeConversationSync(ConversationType conversationType, String chatId);

  void getMessageForObjName(ConversationType conversationType, String chatId, String objName, ABCResultCallback<List<ABCMessage>> callback);

  void updateConversationUnMentioned(ConversationType conversationType, String chatId, ABCResultCallback<Boolean> callback);

  void updateAllConversationUnMentioned(ABCResultCallback<Boolean> callback);

  /**
   * Combines a sender id array with the type, chat id, limit and timestamp paging parameters that
   * loadMessages also takes.
   */
  void getMsgForUser(String[] senderIds, ConversationType conversationType, String chatId, int limit, long olderThan, ABCResultCallback<List<ABCMessage>> callback);


}
