package com.norletia.im.db;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.norletia.im.annotation.ABCMessageTag;
import com.norletia.im.control.ABCConversationManager;
import com.norletia.im.core.im.MessageContentManager;
import com.norletia.im.core.listener.ABCOnConversationListener;
import com.norletia.im.core.listener.ABCOnMessageNotifyListener;
import com.norletia.im.core.listener.ABCResultCallback;
import com.norletia.im.core.message.content.ABCMessageContent;
import com.norletia.im.core.message.content.ABCSystemMsgContent;
import com.norletia.im.core.message.conversation.ABCConversation;
import com.norletia.im.core.message.plug.ABCGroupNotification;
import com.norletia.im.core.message.plug.ABCRecallMessage;
import com.norletia.im.core.message.system.ABCMessage;
import com.norletia.im.core.message.system.ConversationType;
import com.norletia.im.core.message.type.ABCSendStatus;
import com.norletia.im.db.dao.ABCConversationDao;
import com.norletia.im.db.dao.ABCMessageDao;
import com.norletia.im.db.dao.DaoMaster;
import com.norletia.im.db.dao.DaoSession;
import com.norletia.im.mo.ABCSearchConversationResult;
import com.norletia.im.mo.ABCUserInfo;
import com.norletia.im.util.ABCErrorCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * The local message store: one greenDAO database per IM user ("abc_im_&lt;uid&gt;.db"), opened by
 * init() when ABCIMClient connects with a uid. Synchronous methods run on the caller's thread;
 * the ones taking a callback run on a single worker thread, one after another, and deliver their
 * result on the main thread, because callers update their views from it.
 * <p>
 * A conversation row is keyed by "conversationId:typeValue"; every message carries the same key in
 * SELECT_INDEX, so a conversation's messages are read through that index, newest first. Unread
 * means IS_READ = 0 on a message the current user did not send. The conversation's unread count
 * and last message are not columns; they are filled in whenever a conversation is read.
 */
public class MessageDatabase implements ABCConversationManager {

    private static final String DB_NAME_PREFIX = "abc_im_";
    /** Bit of the conversation STATUS column set by setConversationMute. */
    private static final int STATUS_MUTE = 1;

    private final Object lock = new Object();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<ABCOnConversationListener> conversationListeners = new CopyOnWriteArrayList<>();
    private final List<ABCOnMessageNotifyListener> messageNotifyListeners = new CopyOnWriteArrayList<>();
    private final ConversationType.ABCConversationTypeConvert typeConvert = new ConversationType.ABCConversationTypeConvert();

    private DatabaseHelper helper;
    private DaoSession session;
    private String uid;

    private MessageDatabase() {
    }

    static class InstanceHolder {
        static final MessageDatabase INSTANCE = new MessageDatabase();
    }

    public static MessageDatabase getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Opens the database of this uid, closing another user's first. Opening runs any schema
     * upgrade (DatabaseHelper tells ABCIMClient before and after it), so it finishes before
     * ABCIMClient decides whether to connect. The same uid again keeps the open database.
     */
    public void init(Context context, String uid) {
        synchronized (lock) {
            if (session != null && uid.equals(this.uid)) {
                return;
            }
            close();
            helper = new DatabaseHelper(context.getApplicationContext(), DB_NAME_PREFIX + uid + ".db");
            // No identity scope: rows changed by the SQL updates below are never served stale.
            session = new DaoMaster(helper.getWritableDb()).newSession(IdentityScopeType.None);
            this.uid = uid;
        }
    }

    private void close() {
        if (helper != null) {
            helper.close();
        }
        helper = null;
        session = null;
        uid = null;
    }

    /**
     * Closes the current user's database; the listeners stay registered for the next init().
     */
    @Override
    public void clearAll() {
        synchronized (lock) {
            close();
        }
    }

    // ---------------------------------------------------------------- listeners

    @Override
    public void addConversationListener(ABCOnConversationListener listener) {
        if (listener != null && !conversationListeners.contains(listener)) {
            conversationListeners.add(listener);
        }
    }

    @Override
    public void removeConversationListener(ABCOnConversationListener listener) {
        conversationListeners.remove(listener);
    }

    @Override
    public void addMessageNotifyListener(ABCOnMessageNotifyListener listener) {
        if (listener != null && !messageNotifyListeners.contains(listener)) {
            messageNotifyListeners.add(listener);
        }
    }

    private void notifyMessageUpdate(ABCMessage message) {
        for (ABCOnMessageNotifyListener listener : messageNotifyListeners) {
            listener.onMessageUpdate(message);
        }
    }

    private void notifyMessageDel(Long[] ids) {
        if (ids.length == 0) {
            return;
        }
        for (ABCOnMessageNotifyListener listener : messageNotifyListeners) {
            listener.onMessageDel(ids);
        }
    }

    private void notifyConversationChanged(final ABCConversation conversation) {
        if (conversation == null || conversationListeners.isEmpty()) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ABCOnConversationListener listener : conversationListeners) {
                    listener.onConversationUpdate(conversation);
                }
            }
        });
    }

    private void notifyConversationRemoved(final ABCConversation conversation) {
        if (conversationListeners.isEmpty()) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ABCOnConversationListener listener : conversationListeners) {
                    listener.onConversationRemove(conversation);
                }
            }
        });
    }

    // ---------------------------------------------------------------- plumbing

    private interface Task<T> {
        T run(DaoSession s);
    }

    /**
     * Runs the task on the worker thread and hands its result (or the failure) to the callback on
     * the main thread. A null callback only runs the task.
     */
    private <T> void async(final ABCResultCallback<T> callback, final Task<T> task) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                T result;
                try {
                    synchronized (lock) {
                        if (session == null) {
                            throw new IllegalStateException("message database is not open");
                        }
                        result = task.run(session);
                    }
                } catch (final RuntimeException e) {
                    if (callback != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(ABCErrorCode.DB_ERROR);
                            }
                        });
                    }
                    return;
                }
                if (callback != null) {
                    final T value = result;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(value);
                        }
                    });
                }
            }
        });
    }

    private <T> T sync(T whenClosed, Task<T> task) {
        synchronized (lock) {
            if (session == null) {
                return whenClosed;
            }
            return task.run(session);
        }
    }

    private String key(ConversationType type, String chatId) {
        return chatId + ":" + (type == null ? "" : String.valueOf(type.getValue()));
    }

    private boolean isMine(ABCMessage message) {
        return uid != null && uid.equals(message.getSender());
    }

    /** Fills the content from OBJ_NAME and RAW (or RAW of a system message). */
    private ABCMessage withContent(ABCMessage message) {
        if (message != null && message.getMessageContent() == null) {
            MessageContentManager.getInstance().resolveMessageTag(message);
        }
        return message;
    }

    private List<ABCMessage> withContent(List<ABCMessage> messages) {
        for (ABCMessage message : messages) {
            withContent(message);
        }
        return messages;
    }

    private QueryBuilder<ABCMessage> messagesOf(DaoSession s, ConversationType type, String chatId) {
        return s.getMessageDao().queryBuilder().where(ABCMessageDao.Properties.SelectIndex.eq(key(type, chatId)));
    }

    /** Messages nobody has read yet, not counting the current user's own. */
    private QueryBuilder<ABCMessage> unread(DaoSession s) {
        QueryBuilder<ABCMessage> qb = s.getMessageDao().queryBuilder();
        qb.where(ABCMessageDao.Properties.IsRead.eq(false));
        qb.whereOr(ABCMessageDao.Properties.Sender.isNull(), ABCMessageDao.Properties.Sender.notEq(uid));
        return qb;
    }

    private ABCMessage findStored(DaoSession s, ABCMessage message) {
        ABCMessage stored = null;
        if (message.getMessageId() != null) {
            stored = s.getMessageDao().load(message.getMessageId());
        }
        if (stored == null && !TextUtils.isEmpty(message.getUuid())) {
            List<ABCMessage> list = s.getMessageDao().queryBuilder()
                    .where(ABCMessageDao.Properties.Uuid.eq(message.getUuid())).limit(1).list();
            stored = list.isEmpty() ? null : list.get(0);
        }
        return stored;
    }

    /** Adds the unread count and the last message, which have no columns. */
    private ABCConversation fill(DaoSession s, ABCConversation conversation) {
        if (conversation == null) {
            return null;
        }
        conversation.setUnreadMessageCount((int) unread(s)
                .where(ABCMessageDao.Properties.SelectIndex.eq(key(conversation.getConversationType(), conversation.getConversationId())))
                .count());
        conversation.setMessage(conversation.getMessageId() > 0
                ? withContent(s.getMessageDao().load(conversation.getMessageId())) : null);
        return conversation;
    }

    private List<ABCConversation> fillAndSort(DaoSession s, List<ABCConversation> conversations) {
        for (ABCConversation conversation : conversations) {
            fill(s, conversation);
        }
        Collections.sort(conversations);
        return conversations;
    }

    private ABCConversation newConversation(ConversationType type, String chatId) {
        ABCConversation conversation = ABCConversation.obtain(chatId, type, null, null);
        conversation.setId(key(type, chatId));
        return conversation;
    }

    private void setLastMessage(ABCConversation conversation, ABCMessage message) {
        conversation.setMessageId(message.getMessageId() != null ? message.getMessageId() : 0);
        conversation.setTime(message.getTimestamp());
        conversation.setSenderUserId(message.getSender());
        ABCUserInfo userInfo = message.getMessageContent() != null ? message.getMessageContent().getUserInfo() : null;
        conversation.setSenderUserName(userInfo != null ? userInfo.getDisplayName() : null);
        conversation.setTarget(message.getTarget());
    }

    /**
     * Stores a message (an update when its id or uuid is already stored, else an insert) and keeps
     * its conversation's last message and mentions. System content that does not count as unread
     * is stored as read and creates a conversation only if it says so; a group notification that
     * does not update the conversation leaves it alone; content whose tag flag lacks the counted
     * bit is stored as read too. A recall is not stored itself: it turns the message it names
     * into a recall notice.
     */
    private ABCMessage save(DaoSession s, ABCMessage message, boolean isRead) {
        ABCMessageContent content = message.getMessageContent();
        ABCMessageTag tag = null;
        if (content == null || content.getClass().isAnnotationPresent(ABCMessageTag.class)) {
            tag = MessageContentManager.getInstance().resolveMessageTag(message);
            content = message.getMessageContent();
        }
        if (content instanceof ABCRecallMessage) {
            if (message.getSendStatus() != ABCSendStatus.SENDING && message.getSendStatus() != ABCSendStatus.FAILED) {
                ABCMessage recalled = null;
                String uuid = ((ABCRecallMessage) content).getMsgId();
                if (!TextUtils.isEmpty(uuid)) {
                    List<ABCMessage> list = s.getMessageDao().queryBuilder()
                            .where(ABCMessageDao.Properties.Uuid.eq(uuid)).limit(1).list();
                    recalled = list.isEmpty() ? null : list.get(0);
                }
                if (recalled != null) {
                    replaceWithRecall(s, recalled, (ABCRecallMessage) content);
                }
            }
            return message;
        }
        boolean createConversation = true;
        boolean updateConversation = true;
        if (tag != null && (tag.flag() & 2) == 0) {
            // Only tags with the "counted" bit (2, as in the default 3) count as unread.
            isRead = true;
        }
        if (content instanceof ABCSystemMsgContent) {
            createConversation = ((ABCSystemMsgContent) content).isCreateConversion();
            isRead = isRead || !((ABCSystemMsgContent) content).isCountUnRead();
        } else if (content instanceof ABCGroupNotification) {
            updateConversation = ((ABCGroupNotification) content).isUpdateConversion();
            isRead = isRead || !((ABCGroupNotification) content).isCountUnRead();
        }
        message.setSelectIndex(key(message.getConversationType(), message.getConversationId()));

        ABCMessageDao dao = s.getMessageDao();
        ABCMessage stored = findStored(s, message);
        if (stored != null) {
            message.setMessageId(stored.getMessageId());
            message.setIsRead(isRead || stored.getIsRead());
            dao.update(message);
            notifyMessageUpdate(message);
        } else {
            message.setIsRead(isRead);
            dao.insert(message);
        }

        if (!updateConversation) {
            return message;
        }
        ABCConversationDao conversationDao = s.getConversationDao();
        ABCConversation conversation = conversationDao.load(key(message.getConversationType(), message.getConversationId()));
        if (conversation == null) {
            if (!createConversation) {
                return message;
            }
            conversation = newConversation(message.getConversationType(), message.getConversationId());
        }
        // An older message (history sync) does not replace the last one; a change of the last
        // message itself does.
        if (message.getTimestamp() >= conversation.getTime() || conversation.getMessageId() == message.getMessageId()) {
            setLastMessage(conversation, message);
        }
        if (content != null && content.isMentionedMe() && !message.getIsRead() && !isMine(message)
                && (conversation.getMentioneds() == null || !conversation.getMentioneds().contains(message.getMessageId()))) {
            conversation.addMentioned(message.getMessageId());
        }
        conversationDao.insertOrReplace(conversation);
        notifyConversationChanged(fill(s, conversation));
        return message;
    }

    private ABCMessage replaceWithRecall(DaoSession s, ABCMessage message, ABCRecallMessage recall) {
        message.setMessageContent(recall);
        MessageContentManager.getInstance().resolveMessageTag(message);
        s.getMessageDao().update(message);
        notifyMessageUpdate(message);
        notifyConversationChanged(fill(s, s.getConversationDao().load(message.getSelectIndex())));
        return message;
    }

    private ABCMessage newMessage(ConversationType type, String chatId, String senderId, ABCMessageContent content, long time, ABCSendStatus status) {
        ABCMessage message = new ABCMessage();
        message.setSender(senderId);
        message.setReceiver(chatId);
        message.setConversationId(chatId);
        message.setConversationType(type);
        message.setMessageContent(content);
        message.setTarget(content != null ? content.getTarget() : "");
        message.setTimestamp(time);
        message.setSendStatus(status);
        return message;
    }

    /** Marks the given messages read and reports the conversations that changed. */
    private void markRead(DaoSession s, String where, String... args) {
        List<String> keys = new ArrayList<>();
        Cursor cursor = s.getDatabase().rawQuery("SELECT DISTINCT " + ABCMessageDao.Properties.SelectIndex.columnName
                + " FROM " + ABCMessageDao.TABLENAME + " WHERE " + ABCMessageDao.Properties.IsRead.columnName + " = 0 AND " + where, args);
        try {
            while (cursor.moveToNext()) {
                keys.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        s.getDatabase().execSQL("UPDATE " + ABCMessageDao.TABLENAME + " SET " + ABCMessageDao.Properties.IsRead.columnName
                + " = 1 WHERE " + ABCMessageDao.Properties.IsRead.columnName + " = 0 AND " + where, args);
        for (String key : keys) {
            if (key != null) {
                notifyConversationChanged(fill(s, s.getConversationDao().load(key)));
            }
        }
    }

    /** Deletes the messages and points their conversations at the newest message left. */
    private Long[] deleteMessages(DaoSession s, List<ABCMessage> messages) {
        List<Long> ids = new ArrayList<>();
        Map<String, Boolean> keys = new LinkedHashMap<>();
        for (ABCMessage message : messages) {
            ids.add(message.getMessageId());
            keys.put(message.getSelectIndex(), Boolean.TRUE);
        }
        s.getMessageDao().deleteByKeyInTx(ids);
        for (String key : keys.keySet()) {
            ABCConversation conversation = key == null ? null : s.getConversationDao().load(key);
            if (conversation != null && ids.contains(conversation.getMessageId())) {
                List<ABCMessage> last = s.getMessageDao().queryBuilder()
                        .where(ABCMessageDao.Properties.SelectIndex.eq(key))
                        .orderDesc(ABCMessageDao.Properties.Timestamp).limit(1).list();
                if (last.isEmpty()) {
                    conversation.setMessageId(0);
                } else {
                    setLastMessage(conversation, withContent(last.get(0)));
                }
                s.getConversationDao().update(conversation);
                notifyConversationChanged(fill(s, conversation));
            }
        }
        Long[] deleted = ids.toArray(new Long[ids.size()]);
        notifyMessageDel(deleted);
        return deleted;
    }

    private boolean deleteConversation(DaoSession s, ABCConversation conversation) {
        if (conversation == null) {
            return false;
        }
        s.getConversationDao().delete(conversation);
        notifyConversationRemoved(conversation);
        return true;
    }

    private Boolean updateConversation(DaoSession s, ConversationType type, String chatId, ConversationChange change) {
        ABCConversation conversation = s.getConversationDao().load(key(type, chatId));
        if (conversation == null) {
            return false;
        }
        change.apply(conversation);
        s.getConversationDao().update(conversation);
        notifyConversationChanged(fill(s, conversation));
        return true;
    }

    private interface ConversationChange {
        void apply(ABCConversation conversation);
    }

    // ---------------------------------------------------------------- messages, synchronous

    @Override
    public long insertMessage(final ABCMessage abcMessage) {
        return sync(-1L, new Task<Long>() {
            @Override
            public Long run(DaoSession s) {
                Long id = save(s, abcMessage, abcMessage.getIsRead()).getMessageId();
                return id != null ? id : -1L;
            }
        });
    }

    /**
     * Stores a message the connection received, is sending or has sent, in the given read state.
     */
    @Override
    public void setMessageRead(final ABCMessage abcMessage, final boolean isRead) {
        sync(null, new Task<ABCMessage>() {
            @Override
            public ABCMessage run(DaoSession s) {
                return save(s, abcMessage, isRead);
            }
        });
    }

    @Override
    public void setMessageFlag(final ABCMessage chatMessage, final boolean enable) {
        chatMessage.setFlag(enable ? 1 : 0);
        sync(null, new Task<ABCMessage>() {
            @Override
            public ABCMessage run(DaoSession s) {
                ABCMessage stored = findStored(s, chatMessage);
                if (stored != null) {
                    stored.setFlag(chatMessage.getFlag());
                    s.getMessageDao().update(stored);
                    chatMessage.setMessageId(stored.getMessageId());
                    notifyMessageUpdate(chatMessage);
                }
                return stored;
            }
        });
    }

    @Override
    public ABCMessage getLatestMessage(final ConversationType conversationType, final String targetChatId) {
        return sync(null, new Task<ABCMessage>() {
            @Override
            public ABCMessage run(DaoSession s) {
                List<ABCMessage> list = messagesOf(s, conversationType, targetChatId)
                        .orderDesc(ABCMessageDao.Properties.Timestamp).limit(1).list();
                return list.isEmpty() ? null : withContent(list.get(0));
            }
        });
    }

    /**
     * Newest first, at most limit (all when limit &lt;= 0), older than timestamp (the newest when
     * timestamp &lt;= 0).
     */
    @Override
    public List<ABCMessage> getMessages(final ConversationType imType, final String chatId, final long timestamp, final int limit) {
        return sync(new ArrayList<ABCMessage>(), new Task<List<ABCMessage>>() {
            @Override
            public List<ABCMessage> run(DaoSession s) {
                QueryBuilder<ABCMessage> qb = messagesOf(s, imType, chatId);
                if (timestamp > 0) {
                    qb.where(ABCMessageDao.Properties.Timestamp.lt(timestamp));
                }
                qb.orderDesc(ABCMessageDao.Properties.Timestamp, ABCMessageDao.Properties.Id);
                if (limit > 0) {
                    qb.limit(limit);
                }
                return withContent(qb.list());
            }
        });
    }

    // ---------------------------------------------------------------- messages, asynchronous

    @Override
    public void loadMessages(final ConversationType conversationType, final String chatId, final long timestamp, final int limit, ABCResultCallback<List<ABCMessage>> callback) {
        async(callback, new Task<List<ABCMessage>>() {
            @Override
            public List<ABCMessage> run(DaoSession s) {
                return getMessages(conversationType, chatId, timestamp, limit);
            }
        });
    }

    /** Every message of the conversation, newest first. */
    @Override
    public void loadLatestMessages(ConversationType conversationType, String chatId, ABCResultCallback<List<ABCMessage>> callback) {
        loadMessages(conversationType, chatId, 0, 0, callback);
    }

    @Override
    public void getLatestMessageAsync(final ConversationType conversationType, final String chatId, ABCResultCallback<ABCMessage> callback) {
        async(callback, new Task<ABCMessage>() {
            @Override
            public ABCMessage run(DaoSession s) {
                return getLatestMessage(conversationType, chatId);
            }
        });
    }

    /** The conversation's messages of one content type (OBJ_NAME), oldest first. */
    @Override
    public void getMessageForObjName(final ConversationType conversationType, final String chatId, final String objName, ABCResultCallback<List<ABCMessage>> callback) {
        async(callback, new Task<List<ABCMessage>>() {
            @Override
            public List<ABCMessage> run(DaoSession s) {
                return withContent(messagesOf(s, conversationType, chatId)
                        .where(ABCMessageDao.Properties.ObjName.eq(objName))
                        .orderAsc(ABCMessageDao.Properties.Timestamp).list());
            }
        });
    }

    /**
     * The conversation's messages sent by the given users (any sender when none are given),
     * newest first, older than olderThan when it is &gt; 0, at most limit when it is &gt; 0.
     */
    @Override
    public void getMsgForUser(final String[] senderIds, final ConversationType conversationType, final String chatId, final int limit, final long olderThan, ABCResultCallback<List<ABCMessage>> callback) {
        async(callback, new Task<List<ABCMessage>>() {
            @Override
            public List<ABCMessage> run(DaoSession s) {
                QueryBuilder<ABCMessage> qb = messagesOf(s, conversationType, chatId);
                if (senderIds != null && senderIds.length > 0) {
                    qb.where(ABCMessageDao.Properties.Sender.in((Object[]) senderIds));
                }
                if (olderThan > 0) {
                    qb.where(ABCMessageDao.Properties.Timestamp.lt(olderThan));
                }
                qb.orderDesc(ABCMessageDao.Properties.Timestamp);
                if (limit > 0) {
                    qb.limit(limit);
                }
                return withContent(qb.list());
            }
        });
    }

    @Override
    public void searchMessagesInConversation(final ConversationType conversationType, final String chatId, final String keyword, ABCResultCallback<List<ABCMessage>> callback) {
        async(callback, new Task<List<ABCMessage>>() {
            @Override
            public List<ABCMessage> run(DaoSession s) {
                return withContent(messagesOf(s, conversationType, chatId)
                        .where(ABCMessageDao.Properties.SearchableWord.like("%" + keyword + "%"))
                        .orderDesc(ABCMessageDao.Properties.Timestamp).list());
            }
        });
    }

    /**
     * Messages of this conversation type whose text contains the keyword, newest first, outside
     * the conversations excludeIds names, with an id below beforeMessageId when it is &gt; 0.
     */
    @Override
    public void searchMessages(final String[] excludeIds, final ConversationType messageType, final String keyword, final int limit, final long beforeMessageId, ABCResultCallback<List<ABCMessage>> callback) {
        async(callback, new Task<List<ABCMessage>>() {
            @Override
            public List<ABCMessage> run(DaoSession s) {
                QueryBuilder<ABCMessage> qb = s.getMessageDao().queryBuilder()
                        .where(ABCMessageDao.Properties.SearchableWord.like("%" + keyword + "%"));
                if (messageType != null) {
                    qb.where(ABCMessageDao.Properties.ConversationType.eq(typeConvert.convertToDatabaseValue(messageType)));
                }
                if (excludeIds != null && excludeIds.length > 0) {
                    qb.where(ABCMessageDao.Properties.ConversationId.notIn((Object[]) excludeIds));
                }
                if (beforeMessageId > 0) {
                    qb.where(ABCMessageDao.Properties.Id.lt(beforeMessageId));
                }
                qb.orderDesc(ABCMessageDao.Properties.Timestamp);
                if (limit > 0) {
                    qb.limit(limit);
                }
                return withContent(qb.list());
            }
        });
    }

    /** Unread messages of others, newest first. */
    @Override
    public void getUnReadMsgs(ABCResultCallback<List<ABCMessage>> callback) {
        async(callback, new Task<List<ABCMessage>>() {
            @Override
            public List<ABCMessage> run(DaoSession s) {
                return withContent(unread(s).orderDesc(ABCMessageDao.Properties.Timestamp).list());
            }
        });
    }

    @Override
    public void getFailedMessages(ABCResultCallback<List<ABCMessage>> callback) {
        async(callback, new Task<List<ABCMessage>>() {
            @Override
            public List<ABCMessage> run(DaoSession s) {
                return withContent(s.getMessageDao().queryBuilder()
                        .where(ABCMessageDao.Properties.SendStatus.eq(ABCSendStatus.FAILED.getValue()))
                        .orderDesc(ABCMessageDao.Properties.Timestamp).list());
            }
        });
    }

    /** Of the given ids (nulls skipped), those whose messages are stored. */
    @Override
    public void getMessagesByIds(ABCResultCallback<Long[]> callback, final Long... ids) {
        async(callback, new Task<Long[]>() {
            @Override
            public Long[] run(DaoSession s) {
                List<Long> found = new ArrayList<>();
                for (ABCMessage message : messagesById(s, ids)) {
                    found.add(message.getMessageId());
                }
                return found.toArray(new Long[found.size()]);
            }
        });
    }

    /** The stored messages with these ids; null ids are skipped. */
    private static List<ABCMessage> messagesById(DaoSession s, Long[] ids) {
        List<Long> list = new ArrayList<>();
        if (ids != null) {
            for (Long id : ids) {
                if (id != null) {
                    list.add(id);
                }
            }
        }
        return list.isEmpty() ? new ArrayList<ABCMessage>()
                : s.getMessageDao().queryBuilder().where(ABCMessageDao.Properties.Id.in(list)).list();
    }

    /** Deletes the messages (null ids skipped) and hands back the ids deleted. */
    @Override
    public void removeMessage(ABCResultCallback<Long[]> callback, final Long... ids) {
        async(callback, new Task<Long[]>() {
            @Override
            public Long[] run(DaoSession s) {
                return deleteMessages(s, messagesById(s, ids));
            }
        });
    }

    @Override
    public void clearConversationMessages(final ConversationType conversationType, final String chatId, ABCResultCallback<Boolean> callback) {
        async(callback, new Task<Boolean>() {
            @Override
            public Boolean run(DaoSession s) {
                deleteMessages(s, messagesOf(s, conversationType, chatId).list());
                return true;
            }
        });
    }

    @Override
    public void updateMessage(final ABCMessage abcMessage, ABCResultCallback<ABCMessage> callback) {
        async(callback, new Task<ABCMessage>() {
            @Override
            public ABCMessage run(DaoSession s) {
                boolean stored = findStored(s, abcMessage) != null;
                save(s, abcMessage, abcMessage.getIsRead());
                if (!stored) {
                    notifyMessageUpdate(abcMessage);
                }
                return abcMessage;
            }
        });
    }

    @Override
    public void updateMsgRead(final ABCMessage abcMessage, ABCResultCallback<ABCMessage> callback) {
        abcMessage.setIsRead(true);
        async(callback, new Task<ABCMessage>() {
            @Override
            public ABCMessage run(DaoSession s) {
                ABCMessage stored = findStored(s, abcMessage);
                if (stored != null) {
                    abcMessage.setMessageId(stored.getMessageId());
                    markRead(s, ABCMessageDao.Properties.Id.columnName + " = ?", String.valueOf(stored.getMessageId()));
                }
                return abcMessage;
            }
        });
    }

    /** Marks read every message of the SYSTEM conversation with this id. */
    @Override
    public void updateSystemMsgRead(final String chatId, ABCResultCallback<Boolean> callback) {
        async(callback, new Task<Boolean>() {
            @Override
            public Boolean run(DaoSession s) {
                markRead(s, ABCMessageDao.Properties.SelectIndex.columnName + " = ?", key(ConversationType.SYSTEM, chatId));
                return true;
            }
        });
    }

    @Override
    public void markAllRead(ABCResultCallback<Boolean> callback) {
        async(callback, new Task<Boolean>() {
            @Override
            public Boolean run(DaoSession s) {
                markRead(s, "1 = 1");
                return true;
            }
        });
    }

    /** Turns the message into a recall notice in place (the message keeps its id and time). */
    @Override
    public void recallMessage(final ABCMessage abcMessage, ABCResultCallback<ABCMessage> callback) {
        async(callback, new Task<ABCMessage>() {
            @Override
            public ABCMessage run(DaoSession s) {
                ABCMessage stored = findStored(s, abcMessage);
                if (stored == null) {
                    throw new IllegalArgumentException("message is not stored");
                }
                replaceWithRecall(s, stored, ABCRecallMessage.obtain(stored.getUuid()));
                return stored;
            }
        });
    }

    /** Stores a message in the conversation without sending it. */
    @Override
    public void insertMessage(final ConversationType conversationType, final String chatId, final String senderId, final ABCMessageContent messageContent, final long sentTime, ABCResultCallback<ABCMessage> callback) {
        async(callback, new Task<ABCMessage>() {
            @Override
            public ABCMessage run(DaoSession s) {
                ABCMessage message = newMessage(conversationType, chatId, senderId, messageContent, sentTime,
                        uid.equals(senderId) ? ABCSendStatus.SENT : ABCSendStatus.RECEIVED);
                return save(s, message, false);
            }
        });
    }

    /** Stores an outgoing message as being sent (SENDING), with the time the send was started. */
    @Override
    public void sendMessage(final ConversationType conversationType, final String chatId, final String senderId, final ABCMessageContent messageContent, final long launchRequestTime, ABCResultCallback<ABCMessage> callback) {
        async(callback, new Task<ABCMessage>() {
            @Override
            public ABCMessage run(DaoSession s) {
                ABCMessage message = newMessage(conversationType, chatId, senderId, messageContent, launchRequestTime, ABCSendStatus.SENDING);
                return save(s, message, true);
            }
        });
    }

    // ---------------------------------------------------------------- unread counts

    @Override
    public void getTotalUnreadCount(ABCResultCallback<Integer> callback) {
        async(callback, new Task<Integer>() {
            @Override
            public Integer run(DaoSession s) {
                return (int) unread(s).count();
            }
        });
    }

    @Override
    public void getUnreadCount(ABCResultCallback<Integer> callback, final ABCConversation... conversations) {
        async(callback, new Task<Integer>() {
            @Override
            public Integer run(DaoSession s) {
                List<String> keys = new ArrayList<>();
                for (ABCConversation conversation : conversations) {
                    keys.add(key(conversation.getConversationType(), conversation.getConversationId()));
                }
                return keys.isEmpty() ? 0 : (int) unread(s).where(ABCMessageDao.Properties.SelectIndex.in(keys)).count();
            }
        });
    }

    @Override
    public void getUnreadCountByType(ABCResultCallback<Integer> callback, final ConversationType... conversationTypes) {
        async(callback, new Task<Integer>() {
            @Override
            public Integer run(DaoSession s) {
                List<Object> values = new ArrayList<>();
                for (ConversationType type : conversationTypes) {
                    values.add(typeConvert.convertToDatabaseValue(type));
                }
                return values.isEmpty() ? 0 : (int) unread(s).where(ABCMessageDao.Properties.ConversationType.in(values)).count();
            }
        });
    }

    @Override
    public void getConversationUnreadCount(final String chatId, ABCResultCallback<Integer> callback) {
        async(callback, new Task<Integer>() {
            @Override
            public Integer run(DaoSession s) {
                return (int) unread(s).where(ABCMessageDao.Properties.ConversationId.eq(chatId)).count();
            }
        });
    }

    /** Marks every message of the conversation read and hands it back with no unread left. */
    @Override
    public void clearConversationUnread(final ABCConversation chatInfo, ABCResultCallback<ABCConversation> callback) {
        async(callback, new Task<ABCConversation>() {
            @Override
            public ABCConversation run(DaoSession s) {
                markRead(s, ABCMessageDao.Properties.SelectIndex.columnName + " = ?",
                        key(chatInfo.getConversationType(), chatInfo.getConversationId()));
                chatInfo.setUnreadMessageCount(0);
                return chatInfo;
            }
        });
    }

    // ---------------------------------------------------------------- conversations

    @Override
    public ABCConversation getConversation(final ConversationType conversationType, final String chatId) {
        return sync(null, new Task<ABCConversation>() {
            @Override
            public ABCConversation run(DaoSession s) {
                return fill(s, s.getConversationDao().load(key(conversationType, chatId)));
            }
        });
    }

    @Override
    public void getConversation(final ConversationType conversationType, final String chatId, ABCResultCallback<ABCConversation> callback) {
        async(callback, new Task<ABCConversation>() {
            @Override
            public ABCConversation run(DaoSession s) {
                return getConversation(conversationType, chatId);
            }
        });
    }

    @Override
    public ABCConversation getConversationByMessage(ABCMessage message) {
        return getConversation(message.getConversationType(), message.getConversationId());
    }

    @Override
    public boolean hasConversation(final ConversationType conversationType, final String chatId) {
        return sync(false, new Task<Boolean>() {
            @Override
            public Boolean run(DaoSession s) {
                return s.getConversationDao().load(key(conversationType, chatId)) != null;
            }
        });
    }

    /** The stored conversation of the message, or a blank one (not stored) when there is none. */
    @Override
    public void findConversationOfMessage(final ABCMessage message, ABCResultCallback<ABCConversation> callback) {
        async(callback, new Task<ABCConversation>() {
            @Override
            public ABCConversation run(DaoSession s) {
                ABCConversation conversation = getConversationByMessage(message);
                return conversation != null ? conversation
                        : newConversation(message.getConversationType(), message.getConversationId());
            }
        });
    }

    /** The stored conversation of the message, or null. */
    @Override
    public void findConversation(final ABCMessage message, ABCResultCallback<ABCConversation> callback) {
        async(callback, new Task<ABCConversation>() {
            @Override
            public ABCConversation run(DaoSession s) {
                return getConversationByMessage(message);
            }
        });
    }

    /** Makes the message the last one of its conversation, which is created when missing. */
    @Override
    public void updateLastMsgForMsg(final ABCMessage message, ABCResultCallback<ABCConversation> callback) {
        async(callback, new Task<ABCConversation>() {
            @Override
            public ABCConversation run(DaoSession s) {
                ABCConversation conversation = s.getConversationDao().load(key(message.getConversationType(), message.getConversationId()));
                if (conversation == null) {
                    conversation = newConversation(message.getConversationType(), message.getConversationId());
                }
                setLastMessage(conversation, message);
                s.getConversationDao().insertOrReplace(conversation);
                ABCConversation filled = fill(s, conversation);
                notifyConversationChanged(filled);
                return filled;
            }
        });
    }

    /** The stored conversation, created (empty, dated now) when missing. */
    @Override
    public void createConversation(final ConversationType conversationType, final String chatId, ABCResultCallback<ABCConversation> callback) {
        async(callback, new Task<ABCConversation>() {
            @Override
            public ABCConversation run(DaoSession s) {
                ABCConversation conversation = s.getConversationDao().load(key(conversationType, chatId));
                if (conversation == null) {
                    conversation = newConversation(conversationType, chatId);
                    conversation.setTime(System.currentTimeMillis());
                    s.getConversationDao().insert(conversation);
                    notifyConversationChanged(fill(s, conversation));
                }
                return fill(s, conversation);
            }
        });
    }

    /**
     * Creates the conversation, or updates the stored one with the title, portrait, extra and
     * target given (empty values keep the stored ones). A new conversation without a time is dated
     * now, so it shows at the top of the list.
     */
    @Override
    public void saveConversation(final ABCConversation conversation, ABCResultCallback<ABCConversation> callback) {
        async(callback, new Task<ABCConversation>() {
            @Override
            public ABCConversation run(DaoSession s) {
                String key = key(conversation.getConversationType(), conversation.getConversationId());
                ABCConversation stored = s.getConversationDao().load(key);
                if (stored == null) {
                    conversation.setId(key);
                    if (conversation.getTime() == 0) {
                        conversation.setTime(System.currentTimeMillis());
                    }
                    stored = conversation;
                } else {
                    if (!TextUtils.isEmpty(conversation.getConversationTitle())) {
                        stored.setConversationTitle(conversation.getConversationTitle());
                    }
                    if (!TextUtils.isEmpty(conversation.getPortraitUrl())) {
                        stored.setPortraitUrl(conversation.getPortraitUrl());
                    }
                    if (!TextUtils.isEmpty(conversation.getExtra())) {
                        stored.setExtra(conversation.getExtra());
                    }
                    if (!TextUtils.isEmpty(conversation.getTarget())) {
                        stored.setTarget(conversation.getTarget());
                    }
                }
                s.getConversationDao().insertOrReplace(stored);
                ABCConversation filled = fill(s, stored);
                notifyConversationChanged(filled);
                return filled;
            }
        });
    }

    /** All conversations, pinned first, then the newest first. */
    @Override
    public void getConversations(ABCResultCallback<List<ABCConversation>> callback) {
        async(callback, new Task<List<ABCConversation>>() {
            @Override
            public List<ABCConversation> run(DaoSession s) {
                return fillAndSort(s, s.getConversationDao().loadAll());
            }
        });
    }

    @Override
    public void getTopConversations(ABCResultCallback<List<ABCConversation>> callback) {
        async(callback, new Task<List<ABCConversation>>() {
            @Override
            public List<ABCConversation> run(DaoSession s) {
                return fillAndSort(s, s.getConversationDao().queryBuilder()
                        .where(ABCConversationDao.Properties.isTop.eq(true)).list());
            }
        });
    }

    /**
     * Conversations of the given types (all types when none) with messages whose text contains
     * the keyword, newest first, each with its number of matches. objNames, when given, limits the
     * search to those content types.
     */
    @Override
    public void searchConversations(final String keyword, final ConversationType[] conversationTypes, final String[] objNames, ABCResultCallback<List<ABCSearchConversationResult>> callback) {
        async(callback, new Task<List<ABCSearchConversationResult>>() {
            @Override
            public List<ABCSearchConversationResult> run(DaoSession s) {
                QueryBuilder<ABCMessage> qb = s.getMessageDao().queryBuilder()
                        .where(ABCMessageDao.Properties.SearchableWord.like("%" + keyword + "%"));
                if (conversationTypes != null && conversationTypes.length > 0) {
                    List<Object> values = new ArrayList<>();
                    for (ConversationType type : conversationTypes) {
                        values.add(typeConvert.convertToDatabaseValue(type));
                    }
                    qb.where(ABCMessageDao.Properties.ConversationType.in(values));
                }
                if (objNames != null && objNames.length > 0) {
                    qb.where(ABCMessageDao.Properties.ObjName.in((Object[]) objNames));
                }
                Map<String, Integer> matches = new LinkedHashMap<>();
                for (ABCMessage message : qb.orderDesc(ABCMessageDao.Properties.Timestamp).list()) {
                    Integer count = matches.get(message.getSelectIndex());
                    matches.put(message.getSelectIndex(), count == null ? 1 : count + 1);
                }
                List<ABCSearchConversationResult> results = new ArrayList<>();
                for (Map.Entry<String, Integer> entry : matches.entrySet()) {
                    ABCConversation conversation = entry.getKey() == null ? null : s.getConversationDao().load(entry.getKey());
                    if (conversation != null) {
                        ABCSearchConversationResult result = new ABCSearchConversationResult();
                        result.setConversation(fill(s, conversation));
                        result.setMatchCount(entry.getValue());
                        results.add(result);
                    }
                }
                return results;
            }
        });
    }

    @Override
    public void setConversationTop(final ABCConversation conversation, final boolean toTop, ABCResultCallback<Boolean> callback) {
        async(callback, new Task<Boolean>() {
            @Override
            public Boolean run(DaoSession s) {
                conversation.setTop(toTop);
                return updateConversation(s, conversation.getConversationType(), conversation.getConversationId(), new ConversationChange() {
                    @Override
                    public void apply(ABCConversation stored) {
                        stored.setTop(toTop);
                    }
                });
            }
        });
    }

    @Override
    public void clearConversationTop(final ConversationType conversationType, final String chatId, ABCResultCallback<Boolean> callback) {
        async(callback, new Task<Boolean>() {
            @Override
            public Boolean run(DaoSession s) {
                return updateConversation(s, conversationType, chatId, new ConversationChange() {
                    @Override
                    public void apply(ABCConversation stored) {
                        stored.setTop(false);
                    }
                });
            }
        });
    }

    @Override
    public void setConversationMute(final ConversationType conversationType, final String chatId, ABCResultCallback<Boolean> callback) {
        async(callback, new Task<Boolean>() {
            @Override
            public Boolean run(DaoSession s) {
                return updateConversation(s, conversationType, chatId, new ConversationChange() {
                    @Override
                    public void apply(ABCConversation stored) {
                        stored.setStatus(stored.getStatus() | STATUS_MUTE);
                    }
                });
            }
        });
    }

    /** Keeps the draft in the conversation's extra field. */
    @Override
    public void setDraft(final ConversationType conversationType, final String chatId, final String draft, ABCResultCallback<Boolean> callback) {
        async(callback, new Task<Boolean>() {
            @Override
            public Boolean run(DaoSession s) {
                return updateConversation(s, conversationType, chatId, new ConversationChange() {
                    @Override
                    public void apply(ABCConversation stored) {
                        stored.setExtra(draft);
                    }
                });
            }
        });
    }

    @Override
    public void updateConversationUnMentioned(final ConversationType conversationType, final String chatId, ABCResultCallback<Boolean> callback) {
        async(callback, new Task<Boolean>() {
            @Override
            public Boolean run(DaoSession s) {
                return updateConversation(s, conversationType, chatId, new ConversationChange() {
                    @Override
                    public void apply(ABCConversation stored) {
                        stored.setMentioneds(null);
                    }
                });
            }
        });
    }

    @Override
    public void updateAllConversationUnMentioned(ABCResultCallback<Boolean> callback) {
        async(callback, new Task<Boolean>() {
            @Override
            public Boolean run(DaoSession s) {
                for (ABCConversation conversation : s.getConversationDao().queryBuilder()
                        .where(ABCConversationDao.Properties.mentioneds.isNotNull()).list()) {
                    conversation.setMentioneds(null);
                    s.getConversationDao().update(conversation);
                    notifyConversationChanged(fill(s, conversation));
                }
                return true;
            }
        });
    }

    /** Points every conversation at the newest message stored for it. */
    @Override
    public void syncConversations(ABCResultCallback<Boolean> callback) {
        async(callback, new Task<Boolean>() {
            @Override
            public Boolean run(DaoSession s) {
                for (ABCConversation conversation : s.getConversationDao().loadAll()) {
                    List<ABCMessage> last = messagesOf(s, conversation.getConversationType(), conversation.getConversationId())
                            .orderDesc(ABCMessageDao.Properties.Timestamp).limit(1).list();
                    if (last.isEmpty()) {
                        conversation.setMessageId(0);
                    } else if (last.get(0).getMessageId() != conversation.getMessageId()) {
                        setLastMessage(conversation, withContent(last.get(0)));
                    } else {
                        continue;
                    }
                    s.getConversationDao().update(conversation);
                    notifyConversationChanged(fill(s, conversation));
                }
                return true;
            }
        });
    }

    // ---------------------------------------------------------------- removing conversations

    /** Removes the conversations with this id, whatever their type; their messages stay. */
    @Override
    public void removeConversation(final String chatId, ABCResultCallback<Boolean> callback) {
        async(callback, new Task<Boolean>() {
            @Override
            public Boolean run(DaoSession s) {
                boolean removed = false;
                for (ABCConversation conversation : s.getConversationDao().queryBuilder()
                        .where(ABCConversationDao.Properties.conversationId.eq(chatId)).list()) {
                    removed |= deleteConversation(s, conversation);
                }
                return removed;
            }
        });
    }

    /** Removes the conversation; its messages stay. */
    @Override
    public void removeConversation(final ConversationType conversationType, final String chatId, ABCResultCallback<Boolean> callback) {
        async(callback, new Task<Boolean>() {
            @Override
            public Boolean run(DaoSession s) {
                return removeConversationSync(conversationType, chatId);
            }
        });
    }

    @Override
    public boolean removeConversationSync(final ConversationType conversationType, final String chatId) {
        return sync(false, new Task<Boolean>() {
            @Override
            public Boolean run(DaoSession s) {
                return deleteConversation(s, s.getConversationDao().load(key(conversationType, chatId)));
            }
        });
    }

    /** Removes the conversation only if its target is extra (null and "" are the same). */
    @Override
    public void removeConversationWithExtra(final ConversationType conversationType, final String chatId, final String extra, ABCResultCallback<Boolean> callback) {
        async(callback, new Task<Boolean>() {
            @Override
            public Boolean run(DaoSession s) {
                ABCConversation conversation = s.getConversationDao().load(key(conversationType, chatId));
                if (conversation == null || !TextUtils.equals(emptyIfNull(conversation.getTarget()), emptyIfNull(extra))) {
                    return false;
                }
                return deleteConversation(s, conversation);
            }
        });
    }

    private static String emptyIfNull(String value) {
        return value == null ? "" : value;
    }
}
