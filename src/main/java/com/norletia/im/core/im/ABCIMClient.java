/*
 * Acts as the single entry point of an instant-messaging client: a lazily created singleton that,
 * once init has wired a connection controller and a message database manager, forwards queries and
 * updates to the database manager and hands connection and send work to the controller. The
 * controller and database manager report back through the listener interfaces this class
 * implements. Each report is reposted onto the main thread and fanned out to the listeners that
 * apps registered in the Vector fields. Login state lives in the token and curUid fields, which
 * connectWithToken mirrors to preferences and which loginOut or clean clears. A database upgrade
 * flag set by onUpgradeDb holds back connecting until onUpgradeEnd clears it.
 */
package com.norletia.im.core.im;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.norletia.im.control.ABCConversationManager;
import com.norletia.im.control.HttpClient;
import com.norletia.im.control.ImController;
import com.norletia.im.core.listener.ABCConnectionStatusListener;
import com.norletia.im.core.listener.ABCDBOnUpgradeListener;
import com.norletia.im.core.listener.ABCISendMessageCallback;
import com.norletia.im.core.listener.ABCOnConversationListener;
import com.norletia.im.core.listener.ABCOnMessageNotifyListener;
import com.norletia.im.core.listener.ABCOnPushTokenListener;
import com.norletia.im.core.listener.ABCOnReceiveMessageListener;
import com.norletia.im.core.listener.ABCOnSendMessageListener;
import com.norletia.im.core.listener.ABCOnSendNotify;
import com.norletia.im.core.listener.ABCOnVOIPMessageListener;
import com.norletia.im.core.listener.ABCResultCallback;
import com.norletia.im.core.message.content.ABCMessageContent;
import com.norletia.im.core.message.content.ABCSystemMsgContent;
import com.norletia.im.core.message.conversation.ABCConversation;
import com.norletia.im.core.message.plug.ABCRecallMessage;
import com.norletia.im.core.message.system.ABCMessage;
import com.norletia.im.core.message.system.ABCVOIPControlMessage;
import com.norletia.im.core.message.system.ConversationType;
import com.norletia.im.db.MessageDatabase;
import com.norletia.im.http.HttpInitializer;
import com.norletia.im.http.MediaUploader;
import com.norletia.im.mo.ABCConnectState;
import com.norletia.im.mo.ABCPostDeviceToken;
import com.norletia.im.mo.ABCPushMessage;
import com.norletia.im.mo.ABCSearchConversationResult;
import com.norletia.im.mo.ABCUserInfo;
import com.norletia.im.push.platform.huawei.push.ABCDeviceService;
import com.norletia.im.push.receiver.ABCPushMessageReceiver;
import com.norletia.im.util.ABCErrorCode;
import com.norletia.im.util.ABCPreferencesUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;

import org.norletia.common.util.util.ALog;

/**
 * Implements the callback interfaces itself, so init can hand this one object to the controller
 * and the database manager as their listener, and it then relays each event to many app listeners.
 */
public class ABCIMClient implements IMApi, ABCConnectionStatusListener, ABCOnMessageNotifyListener,
        ABCOnReceiveMessageListener,
        ABCOnSendNotify {
    /**
     * Static, so the first init call on the singleton wins, and later calls change nothing, even
     * with another Context.
     */
    private static boolean initialized = false;
    /**
     * Starts as DEV; nothing in this class reads or changes it.
     */
    public static EventMode eventMode = EventMode.DEV;
    /**
     * These three classes are registered statically, apart from the instance, and their getters
     * return null until the matching register method has run.
     */
    private static Class<? extends ABCUserInfo> userInfoClass;
    private static Class<? extends ABCSystemMsgContent> systemMsgClass;
    private static Class<? extends ABCSystemMessageSerialization> systemSerializationClass;
    /**
     * Starts empty rather than null; showNotifyMsg broadcasts only messages whose target equals
     * this value.
     */
    private String target = "";
    private Context context;
    /**
     * Bound to the main looper in init; every listener fan-out posts through it, so app callbacks
     * run on the main thread whichever thread the controller or database reported from.
     */
    private Handler uiHandler;
    private String curUid;
    /**
     * Null or empty means logged out for isLogin; set in connectWithToken and reset to empty by
     * loginOut and clean.
     */
    private String token;
    private ImController controller;
    private ABCConversationManager dbManager;
    /**
     * Each listener list is a Vector; notifiers copy it to an array while holding the Vector's own
     * lock, so a register or unregister during delivery does not disturb a loop already running.
     */
    private Vector<ABCOnReceiveMessageListener> receiveListeners = new Vector<ABCOnReceiveMessageListener>();
    private Vector<ABCOnSendNotify> sendNotifyListeners = new Vector<ABCOnSendNotify>();
    private Vector<ABCConnectionStatusListener> connectStatusListeners = new Vector<ABCConnectionStatusListener>();
    private Vector<ABCOnMessageNotifyListener> messageNotifyListeners = new Vector<ABCOnMessageNotifyListener>();
    /**
     * Only one upgrade listener is held, so registering another replaces it.
     */
    private ABCDBOnUpgradeListener dbUpgradeListener;
    private ABCUserInfo curUserInfo;
    private HttpClient httpClient;
    /**
     * True between onUpgradeDb and onUpgradeEnd; while set, connectWithToken stores credentials
     * and opens the database but does not start the device service or the controller connection.
     */
    private boolean upgrading = false;

    /**
     * Private, so the only instance is the one ABCIMClientHolder creates.
     */
    private ABCIMClient() {
    }

    public static boolean isInit() {
        return initialized;
    }

    public Context getContext() {
        return context;
    }

    public static void registerUserInfoModel(Class<? extends ABCUserInfo> clazz) {
        userInfoClass = clazz;
    }

    public static void registerSystemMessage(Class<? extends ABCSystemMsgContent> clazz) {
        systemMsgClass = clazz;
    }

    public static void registerSystemSerialization(Class<? extends ABCSystemMessageSerialization> clazz) {
        systemSerializationClass = clazz;
    }

    public static Class<? extends ABCSystemMessageSerialization> getSystemSerialization() {
        return systemSerializationClass;
    }

    public static Class<? extends ABCSystemMsgContent> getSystemMessage() {
        return systemMsgClass;
    }

    public static Class<? extends ABCUserInfo> getUserInfoClass() {
        return userInfoClass;
    }

    public void registerOnConnectListener(ABCConnectionStatusListener connectionStatusListener) {
        connectStatusListeners.add(connectionStatusListener);
    }

    public void unRegisterOnConnectListener(ABCConnectionStatusListener connectionStatusListener) {
        connectStatusListeners.remove(connectionStatusListener);
    }

    public void registerOnDbUpgradeListener(ABCDBOnUpgradeListener dbUpgradeListener) {
        this.dbUpgradeListener = dbUpgradeListener;
    }

    public void unRegisterOnDbUpgradeListener(ABCDBOnUpgradeListener dbUpgradeListener) {
        this.dbUpgradeListener = null;
    }

    public void registerOnMessageNotifyListener(ABCOnMessageNotifyListener listener) {
        messageNotifyListeners.add(listener);
    }

    public void unRegisterOnMessageNotifyListener(ABCOnMessageNotifyListener listener) {
        messageNotifyListeners.remove(listener);
    }

    /**
     * Unlike the other register methods, this stores nothing here; the type goes to the shared
     * MessageContentManager.
     */
    public static void registerMessageType(Class<? extends ABCMessageContent> messageContent) {
        MessageContentManager.getInstance().registerContentType(messageContent);
    }

    /**
     * Uses httpClient, which is assigned only in init, so this must be called after init.
     */
    public void setPushTokenListener(ABCOnPushTokenListener pushTokenListener) {
        this.httpClient.setPushTokenListener(pushTokenListener);
    }

    /**
     * Runs on whatever thread the controller calls from; delivery happens later on the main
     * thread, so listeners see the message after this method has returned.
     */
    @Override
    public void onReceived(final ABCMessage message, final boolean left) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                Object[] objects;
                synchronized (receiveListeners) {
                    objects = receiveListeners.toArray();
                }
                if (objects != null) {
                    // Walks the snapshot from the end, so the listener registered last is told
                    // first: with listeners A then B, B receives the message before A.
                    for (int i = objects.length - 1; i >= 0; i--) {
                        ((ABCOnReceiveMessageListener) objects[i]).onReceived(message, left);
                    }
                }
            }
        });
    }

    /**
     * Signals the end of a message sync to the same receive listeners, using the same snapshot and
     * reverse order as onReceived.
     */
    @Override
    public void onSyncEnd() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                Object[] objects;
                synchronized (receiveListeners) {
                    objects = receiveListeners.toArray();
                }
                if (objects != null) {
                    for (int i = objects.length - 1; i >= 0; i--) {
                        ((ABCOnReceiveMessageListener) objects[i]).onSyncEnd();
                    }
                }
            }
        });
    }

    /**
     * Only tells the controller to drop the connection; token, uid and stored preferences stay,
     * unlike with loginOut.
     */
    public void disconnect() {
        controller.disconnect();
    }

    /**
     * Relays the controller's send notices to sendNotifyListeners on the main thread, with the
     * newest registrant first.
     */
    @Override
    public void onSendNotify(final ABCMessage message) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                Object[] objects;
                synchronized (sendNotifyListeners) {
                    objects = sendNotifyListeners.toArray();
                }
                if (objects != null) {
                    for (int i = objects.length - 1; i >= 0; i--) {
                        ((ABCOnSendNotify) objects[i]).onSendNotify(message);
                    }
                }
            }
        });
    }

    public Handler getUIHandler() {
        return uiHandler;
    }

    /**
     * The asynchronous queries below hand the callback straight to the database manager; nothing
     * here moves results to the main thread, and paging values such as olderThan and count pass
     * through unchanged.
     */
    @Override
    public void getMessages(ConversationType conversationType, String conversationId, long olderThan, int count, ABCResultCallback<List<ABCMessage>> callback) {
        dbManager.loadMessages(conversationType, conversationId, olderThan, count, callback);
    }

    /**
     * Synchronous variant: runs the database query on the calling thread and returns its result
     * directly.
     */
    public List<ABCMessage> getMessagesSync(ConversationType conversationType, String conversationId, long olderThan, int count) {
        return dbManager.getMessages(conversationType, conversationId, olderThan, count);
    }

    @Override
    public void getAllMessage(ConversationType conversationType, String conversationId, ABCResultCallback<List<ABCMessage>> callback) {
        dbManager.loadLatestMessages(conversationType, conversationId, callback);
    }

    @Override
    public void getLastMessage(ConversationType conversationType, String conversationId, ABCResultCallback<ABCMessage> callback) {
        dbManager.getLatestMessageAsync(conversationType, conversationId, callback);
    }

    /**
     * Goes to the same database call as clearMessages.
     */
    @Override
    public void delMsgForConversation(ConversationType conversationType, String conversationId, ABCResultCallback<Boolean> callback) {
        dbManager.clearConversationMessages(conversationType, conversationId, callback);
    }

    @Override
    public void getUnReadMsgs(ABCResultCallback<List<ABCMessage>> callback) {
        dbManager.getUnReadMsgs(callback);
    }

    public ABCMessage getLastMessageSync(ConversationType conversationType, String conversationId) {
        return dbManager.getLatestMessage(conversationType, conversationId);
    }

    /**
     * Connection changes reach connectStatusListeners on the main thread, newest registrant first.
     */
    @Override
    public void onConnectStatusChange(final ABCConnectState connectState) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                Object[] objects;
                synchronized (connectStatusListeners) {
                    objects = connectStatusListeners.toArray();
                }
                if (objects != null) {
                    for (int i = objects.length - 1; i >= 0; i--) {
                        ((ABCConnectionStatusListener) objects[i]).onConnectStatusChange(connectState);
                    }
                }
            }
        });
    }

    /**
     * Failure codes go to the same connection status listeners rather than to a separate list.
     */
    @Override
    public void onFail(final int errCode) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                Object[] objects;
                synchronized (connectStatusListeners) {
                    objects = connectStatusListeners.toArray();
                }
                for (int i = objects.length - 1; i >= 0; i--) {
                    ((ABCConnectionStatusListener) objects[i]).onFail(errCode);
                }
            }
        });
    }

    /**
     * Runs on a new thread, so the token-deleting request and the controller logout never block
     * the caller. The order is: delete the push tokens while the session still exists, clear the
     * in-memory token, clear stored login data, then have the controller log out and report to
     * callback.
     */
    public void loginOut(ABCResultCallback<Boolean> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                unregisterDeviceToken();
                // curUid is left as it is; connectWithToken treats a new token as a change even
                // for the same uid, so the next login still connects.
                token = "";
                ABCPreferencesUtil.getInstance().loginOut();
                controller.logout(true, callback);
            }
        }).start();

    }

    public void syncGroupMsg(String targetId) {
        controller.syncGroupMsg(targetId);
    }

    /**
     * Returns null only when both stored push tokens are empty; if just one is set, for example
     * the first empty and the second "abc", the result carries both fields, one of them empty.
     */
    private ABCPostDeviceToken buildDeviceToken() {
        String xiaomiToken = ABCPreferencesUtil.getInstance().getXiaomiToken();
        String huweiToken = ABCPreferencesUtil.getInstance().getHuweiToken();
        boolean noXM = TextUtils.isEmpty(xiaomiToken);
        boolean noHW = TextUtils.isEmpty(huweiToken);
        ABCPostDeviceToken postDeviceToken = null;
        if (!(noHW && noXM)) {
            postDeviceToken = new ABCPostDeviceToken();
            postDeviceToken.xmDeviceToken = xiaomiToken;
            postDeviceToken.hwDeviceToken = huweiToken;
        }
        return postDeviceToken;
    }

    /**
     * Reports true when there is nothing to unregister, otherwise whatever the HTTP client's
     * delete returns; loginOut does not look at the result.
     */
    private boolean unregisterDeviceToken() {
        boolean isSuccess = true;
        if (buildDeviceToken() != null) {
            isSuccess = httpClient.deleteDeviceToken(buildDeviceToken());
        }
        return isSuccess;
    }

    /**
     * Relays deletions from the database manager, which got this object as its message notify
     * listener in init, to messageNotifyListeners on the main thread.
     */
    @Override
    public void onMessageDel(final Long[] ids) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                Object[] objects;
                synchronized (messageNotifyListeners) {
                    objects = messageNotifyListeners.toArray();
                }
                for (int i = objects.length - 1; i >= 0; i--) {
                    ((ABCOnMessageNotifyListener) objects[i]).onMessageDel(ids);
                }
            }
        });
    }

    /**
     * Same relay as onMessageDel, for a single updated message.
     */
    @Override
    public void onMessageUpdate(final ABCMessage message) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                Object[] objects;
                synchronized (messageNotifyListeners) {
                    objects = messageNotifyListeners.toArray();
                }
                for (int i = objects.length - 1; i >= 0; i--) {
                    ((ABCOnMessageNotifyListener) objects[i]).onMessageUpdate(message);
                }
            }
        });
    }

    /**
     * Only messages sent by the current uid can be recalled; for any other sender nothing is sent
     * and callback is never called. getSender() must not be null, since equals is invoked on it.
     */
    public void reCallMsg(final ABCMessage abcMessage, final ABCResultCallback<Boolean> callback) {
        if (abcMessage.getSender().equals(ABCIMClient.getInstance().getCurUid())) {
            sendRecallMessage(abcMessage, callback);
        }
    }

    /**
     * The recall is an ordinary outgoing message in the same conversation whose content carries
     * the original uuid. It goes through sendMessage and its SYSTEM check, its result is reduced
     * to true or the error code, and onAttached is ignored.
     */
    private void sendRecallMessage(ABCMessage abcMessage, final ABCResultCallback<Boolean> callback) {
        ABCRecallMessage recallMessage = ABCRecallMessage.obtain(abcMessage.getUuid());
        ABCMessage message = ABCMessage.obtain(abcMessage.getConversationId(), abcMessage.getConversationType(), recallMessage);
        ABCISendMessageCallback sendMessageCallback = new ABCISendMessageCallback() {
            @Override
            public void onAttached(ABCMessage message) {
            }

            @Override
            public void onSuccess(ABCMessage message) {
                callback.onSuccess(true);
            }

            @Override
            public void onError(ABCMessage message, ABCErrorCode abcErrorCode) {
                callback.onError(abcErrorCode);
            }
        };
        sendMessage(message, sendMessageCallback);
    }

    public void updateLastMsgForMsg(ABCMessage abcMessage, ABCResultCallback<ABCConversation> callback) {
        dbManager.updateLastMsgForMsg(abcMessage, callback);
    }

    public void setCurUserInfo(ABCUserInfo userInfo) {
        curUserInfo = userInfo;
    }

    public ABCUserInfo getCurUserInfo() {
        return curUserInfo;
    }

    public void setPushVOIPMessage(ABCPushMessage message) {
        controller.setPushVOIPMessage(message);
    }

    public String getToken() {
        return token;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getTarget() {
        return target;
    }

    /**
     * Holder class: the JVM creates instance the first time getInstance touches this class, which
     * gives lazy, once-only construction without explicit locking.
     */
    static class ABCIMClientHolder {
        static final ABCIMClient instance = new ABCIMClient();
    }

    /**
     * Clears only the in-memory token, leaving preferences, curUid and the connection untouched;
     * isLogin then returns false.
     */
    public void clean() {
        this.token = "";
    }

    /**
     * 通过反射调用 com.norletia.im.ImRegister.register()，类不存在时忽略
     */
    private void registerImModule() {
        try {
            // The class is looked up by name so the module is optional; if it is absent, or has no
            // accessible public register method, the failure is swallowed.
            Class<?> clazz = Class.forName("com.norletia.im" + ".ImRegister");
            Method m;
            try {
                m = clazz.getMethod("register");
                // register must be static, as it is invoked with a null target; exceptions it
                // throws arrive wrapped in InvocationTargetException and are only printed.
                m.invoke(null);
            } catch (NoSuchMethodException | IllegalAccessException e) {
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException e) {
        }
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(token);
    }

    @Override
    public HttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * Must run before nearly every instance method, since uiHandler, httpClient, dbManager and
     * controller are null until here.
     */
    public void init(Context ctx) {
        if (!initialized) {
            initialized = true;
            context = ctx;
            HttpInitializer.init(ctx);
            uiHandler = new Handler(Looper.getMainLooper());
            httpClient = MediaUploader.getInstance();
            // The database manager is obtained before the controller is built, because the
            // controller is handed it right after; this object also becomes its message-notify
            // listener for the delete and update relays.
            dbManager = MessageDatabase.getInstance();
            dbManager.addMessageNotifyListener(this);
            controller = new ConnectionManager();
            controller.setConversationManager(dbManager);
            // The controller reports receipts, send notices and connection changes to this object,
            // which reposts them to the main thread.
            controller.setOnReceiveMessageListener((ABCOnReceiveMessageListener) this);
            controller.setOnSendNotify((ABCOnSendNotify) this);
            controller.setConnectionStatusListener((ABCConnectionStatusListener) this);
            // Runs last, after every field above has been assigned.
            registerImModule();
        }
    }

    public static ABCIMClient getInstance() {
        return ABCIMClientHolder.instance;
    }

    /**
     * Reconnects from stored credentials; if the stored token or uid is empty it only logs an
     * error. Because connectWithToken skips unchanged credentials, this starts nothing while the
     * same uid and token are already held in memory.
     */
    @Override
    public void connect() {
        String storeToken = ABCPreferencesUtil.getInstance().getABCToken();
        String storeUid = ABCPreferencesUtil.getInstance().getABCUid();
        String deviceId = ABCPreferencesUtil.getInstance().getDeviceId();
        if (!TextUtils.isEmpty(storeToken) && !TextUtils.isEmpty(storeUid)) {
            connectWithToken(getContext(), storeUid, storeToken, deviceId);
        }else{
            ALog.e("token is empty or uid is empty");
        }
        ALog.d("zc", "connect");

    }

    @Override
    public String getCurUid() {
        return curUid;
    }

    /**
     * Acts only when uid and token are both non-empty and at least one differs from the current
     * values. For example, calling twice with ("u1", "t1") connects once, and the second call does
     * nothing. Credentials and deviceId are persisted so that connect() can reuse them.
     */
    @Override
    public void connectWithToken(Context ctx, String uid, String token, String deviceId) {
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token)) {
            if (!uid.equals(this.curUid) || !token.equals(this.token)) {
                this.curUid = uid;
                this.token = token;
                ABCPreferencesUtil.getInstance().setABCToken(token);
                ABCPreferencesUtil.getInstance().setABCUid(uid);
                ABCPreferencesUtil.getInstance().setDeviceId(deviceId);
                // Runs even during an upgrade; only the device service start and the controller
                // connect below are held back.
                MessageDatabase.getInstance().init(ctx, uid);
                if (!upgrading) {
                    ABCDeviceService.startDeviceService(ctx, "ABC_LOGIN_ACTION");
                    // setDeviceId comes before connect, so the id is in place when the controller
                    // starts connecting.
                    controller.setDeviceId(deviceId);
                    controller.connect(uid, token);
                }
            }
        } else {
            ALog.e("zc", "uid is empty  else token is empty");
        }
    }

    @Override
    public ABCConnectState getConnectState() {
        return controller.getConnectState();
    }

    /**
     * Nothing prevents duplicates: a listener added twice is notified twice and needs two
     * unregister calls, as Vector.remove drops one occurrence.
     */
    @Override
    public void registerOnReceiveListener(ABCOnReceiveMessageListener listener) {
        receiveListeners.add(listener);
    }

    @Override
    public void unRegisterOnReceiveListener(ABCOnReceiveMessageListener listener) {
        receiveListeners.remove(listener);
    }

    @Override
    public void registerOnSendNotifyListener(ABCOnSendNotify listener) {
        sendNotifyListeners.add(listener);
    }

    @Override
    public void searchConversations(String content, ConversationType[] conversationTypes, String[] objectName, ABCResultCallback<List<ABCSearchConversationResult>> callback) {
        dbManager.searchConversations(content, conversationTypes, objectName, callback);
    }

    /**
     * Conversation listeners are kept by the database manager, not by this class, so their
     * callbacks are not moved to the main thread here.
     */
    @Override
    public void registerOnConversationListener(ABCOnConversationListener listener) {
        dbManager.addConversationListener(listener);
    }

    @Override
    public void unRegisterOnConversationListener(ABCOnConversationListener listener) {
        dbManager.removeConversationListener(listener);
    }

    /**
     * Sets the flag at once on the calling thread, while the listener callback is posted to the
     * main thread and runs later.
     */
    public void onUpgradeDb() {
        upgrading = true;
        if (dbUpgradeListener != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    dbUpgradeListener.onUpgradeIng();
                }
            });
        }
    }

    /**
     * Clears the flag before calling connect, so connectWithToken is no longer held back; the
     * listener is told afterward on the main thread.
     */
    public void onUpgradeEnd() {
        upgrading = false;
        connect();
        if (dbUpgradeListener != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    dbUpgradeListener.onUpgradeEnd();
                }
            });
        }
    }

    @Override
    public void unRegisterOnSendNotifyListener(ABCOnSendNotify listener) {
        sendNotifyListeners.remove(listener);
    }

    /**
     * Passes the listener straight to the controller; it is added to no list here, and this class
     * has no matching unregister.
     */
    @Override
    public void registerOnSendListener(ABCOnSendMessageListener messageListener) {
        controller.setOnSendMessageListener(messageListener);
    }

    @Override
    public void getAllConversion(ABCResultCallback<List<ABCConversation>> callback) {
        dbManager.getConversations(callback);
    }

    /**
     * SYSTEM conversations are rejected synchronously with CANT_SNT_SYSTEM and never reach the
     * controller; with a null callback the rejection is silent.
     */
    @Override
    public void sendMessage(ABCMessage message, ABCISendMessageCallback callback) {
        if (message.getConversationType() == ConversationType.SYSTEM) {
            if (callback != null) {
                callback.onError(message, ABCErrorCode.CANT_SNT_SYSTEM);
            }
        } else {
            controller.sendMessage(message, callback);
        }
    }

    @Override
    public void insertMessage(ConversationType conversationType, String targetId, String senderUserId, ABCMessageContent content, long sentTime, ABCResultCallback<ABCMessage> resultCallback) {
        dbManager.insertMessage(conversationType, targetId, senderUserId, content, sentTime, resultCallback);
    }

    @Override
    public void clearMessages(ConversationType conversationType, String targetId, ABCResultCallback<Boolean> callback) {
        dbManager.clearConversationMessages(conversationType, targetId, callback);
    }

    @Override
    public void removeMessage(ABCResultCallback<Long[]> callback, Long... messageIds) {
        dbManager.removeMessage(callback, messageIds);
    }


    @Override
    public void updateConversationMsgRead(ABCConversation abcConversation, ABCResultCallback<ABCConversation> callback) {
        dbManager.clearConversationUnread(abcConversation, callback);
    }

    @Override
    public void updateMsgRead(ABCMessage message, ABCResultCallback<ABCMessage> callback) {
        dbManager.updateMsgRead(message, callback);
    }

    @Override
    public void updateAllMsgRead(ABCResultCallback<Boolean> callback) {
        dbManager.markAllRead(callback);
    }

    @Override
    public void updateMsg(ABCMessage message, ABCResultCallback<ABCMessage> callback) {
        dbManager.updateMessage(message, callback);
    }

    @Override
    public void updateSystemMsgRead(String objectName, ABCResultCallback<Boolean> callback) {
        dbManager.updateSystemMsgRead(objectName, callback);
    }

    @Override
    public void getSystemMsgUnReadCount(String objectName, ABCResultCallback<Integer> callback) {
        dbManager.getConversationUnreadCount(objectName, callback);
    }


    /**
     * Unread totals come in three forms, for everything, filtered by conversation types, or summed
     * over given conversations, and the database manager computes all of them.
     */
    @Override
    public void getTotalUnreadCount(ABCResultCallback<Integer> callback) {
        dbManager.getTotalUnreadCount(callback);
    }

    @Override
    public void getTotalUnReadCountForConversationType(final ABCResultCallback<Integer> callback, ConversationType... conversationTypes) {
        dbManager.getUnreadCountByType(callback, conversationTypes);
    }

    @Override
    public void getTotalUnreadCount(final ABCResultCallback<Integer> callback, ABCConversation... conversations) {
        dbManager.getUnreadCount(callback, conversations);
    }

    @Override
    public void setConversationToTop(ABCConversation conversation, boolean isTop, ABCResultCallback<Boolean> callback) {
        dbManager.setConversationTop(conversation, isTop, callback);
    }

    @Override
    public void createOrUpdateConversation(ABCConversation conversation, ABCResultCallback<ABCConversation> callback) {
        dbManager.saveConversation(conversation, callback);
    }

    @Override
    public void getConversation(ConversationType conversationType, String targetId, ABCResultCallback<ABCConversation> callback) {
        dbManager.getConversation(conversationType, targetId, callback);
    }

    /**
     * Sync variants such as this run on the caller's thread and return the result directly.
     */
    @Override
    public ABCConversation getConversationSync(ConversationType type, String uid) {
        return dbManager.getConversation(type, uid);
    }

    public void getConversionForMsg(ABCMessage message, ABCResultCallback<ABCConversation> callback) {
        dbManager.findConversationOfMessage(message, callback);
    }

    public ABCConversation getConversionForMsgSync(ABCMessage message) {
        return dbManager.getConversationByMessage(message);
    }

    @Override
    public void removeConversation(ConversationType conversationType, String conversationId, ABCResultCallback<Boolean> callback) {
        dbManager.removeConversation(conversationType, conversationId, callback);
    }

    @Override
    public void removeConversation(ConversationType conversationType, String conversationId, String extra, ABCResultCallback<Boolean> callback) {
        dbManager.removeConversationWithExtra(conversationType, conversationId, extra, callback);
    }

    @Override
    public boolean removeConversationSync(ConversationType conversationType, String targetId) {
        return dbManager.removeConversationSync(conversationType, targetId);
    }

    @Override
    public void getMessageForObjName(ConversationType type, String targetId, String objectName, ABCResultCallback<List<ABCMessage>> callback) {
        dbManager.getMessageForObjName(type, targetId, objectName, callback);
    }

    @Override
    public void updateConversationUnMentioned(ConversationType type, String targetId, ABCResultCallback<Boolean> callback) {
        dbManager.updateConversationUnMentioned(type, targetId, callback);
    }

    @Override
    public void updateAllConversationUnMentioned(ABCResultCallback<Boolean> callback) {
        dbManager.updateAllConversationUnMentioned(callback);
    }

    @Override
    public void getMsgForUser(String keyword[], ConversationType conversationType, String conversationId, int contentLength, long olderThan, ABCResultCallback<List<ABCMessage>> callback) {
        dbManager.getMsgForUser(keyword, conversationType, conversationId, contentLength, olderThan, callback);
    }

    @Override
    public void getAllTopConversion(ABCResultCallback<List<ABCConversation>> callback) {
        dbManager.getTopConversations(callback);
    }

    /**
     * Values for the static eventMode field.
     */
    public enum EventMode {
        INIT, DEV, PRD
    }

    /**
     * VOIP control messages go straight to the controller, so the SYSTEM check in sendMessage does
     * not apply to them.
     */
    public void sendVoipMessage(ABCVOIPControlMessage abcvoipControlMessage, ABCResultCallback<ABCVOIPControlMessage> callback) {
        controller.sendVoipMessage(abcvoipControlMessage, callback);
    }

    public void setVOIPListener(ABCOnVOIPMessageListener voipMessageListener) {
        controller.setVOIPListener(voipMessageListener);
    }

    /**
     * 消息目标与当前 target 一致时，在应用内广播消息到达通知
     */
    public void showNotifyMsg(ABCMessage message) {
        // TextUtils.equals treats two nulls as equal, so a message with a null target matches only
        // if this.target is null too; the field starts as an empty string.
        if (TextUtils.equals(message.getTarget(), this.target)) {
            ABCPushMessage pushMessage = new ABCPushMessage();
            pushMessage.setContent(message.getRaw());
            // Sender fields are filled only when content exists, and each falls back to an empty
            // string when the content has no user info.
            if (message.getMessageContent() != null) {
                ABCUserInfo userInfo = message.getMessageContent().getUserInfo();
                pushMessage.setSenderPortrait(userInfo != null ? userInfo.getAvatarUrl() : "");
                pushMessage.setSenderName(userInfo != null ? userInfo.getDisplayName() : "");
                pushMessage.setUserExtra(userInfo != null ? userInfo.getExtra() : "");
                pushMessage.setPushTitle(message.getMessageContent().getPushTitle());
                pushMessage.setPushContent(message.getMessageContent().getPushContent());
            }
            // Marked as not a push: this notice is built here from a message already received, not
            // from a push service.
            pushMessage.setPush(false);
            pushMessage.setTarget(message.getTarget());
            pushMessage.setObjectName(message.getObjName());
            pushMessage.setConversationId(message.getConversationId());
            pushMessage.setConversationType(message.getConversationType());
            // Hands the built notice, the raw message and the arrival action to
            // ABCPushMessageReceiver.sendBroadcast, using the context saved in init.
            ABCPushMessageReceiver.sendBroadcast(context, pushMessage, message.getRaw(), "io.norletia.push.intent.MESSAGE_ARRIVED");
        }
    }


}
