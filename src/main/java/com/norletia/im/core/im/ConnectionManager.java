package com.norletia.im.core.im;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.norletia.im.control.ABCConversationManager;
import com.norletia.im.control.ImController;
import com.norletia.im.core.handler.MessageHandler;
import com.norletia.im.core.listener.ABCConnectionStatusListener;
import com.norletia.im.core.listener.ABCISendMediaMessageCallback;
import com.norletia.im.core.listener.ABCISendMessageCallback;
import com.norletia.im.core.listener.ABCOnReceiveMessageListener;
import com.norletia.im.core.listener.ABCOnSendMessageListener;
import com.norletia.im.core.listener.ABCOnSendNotify;
import com.norletia.im.core.listener.ABCOnVOIPMessageListener;
import com.norletia.im.core.listener.ABCResultCallback;
import com.norletia.im.core.listener.ABCResultUploadCallback;
import com.norletia.im.core.message.content.ABCMessageContent;
import com.norletia.im.core.message.plug.ABCAudioMessage;
import com.norletia.im.core.message.plug.ABCImageMessage;
import com.norletia.im.core.message.plug.ABCVideoMessage;
import com.norletia.im.core.message.system.ABCMessage;
import com.norletia.im.core.message.system.ABCVOIPControlMessage;
import com.norletia.im.core.message.system.ConversationType;
import com.norletia.im.core.message.type.ABCSendStatus;
import com.norletia.im.db.SyncKeyManager;
import com.norletia.im.mo.ABCConnectState;
import com.norletia.im.mo.ABCPushMessage;
import com.norletia.im.mo.ABCUserInfo;
import com.norletia.im.util.ABCErrorCode;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The IM connection: a TLS socket to the IM server speaking the binary frames below, kept up
 * (heartbeat, reconnect with back-off) between connect() and disconnect() / logout().
 * <p>
 * Threads: everything that changes state, writes to the socket or stores messages runs on one
 * worker thread ("abc-im"); a reader thread per socket only reads frames and hands them to the
 * worker; media uploads run on the HTTP threads. ABCIMClient re-posts the receive, send-notify and
 * connection events to the main thread itself; the send callbacks, the logout and VOIP callbacks
 * and the VOIP listener are called on the main thread here.
 * <p>
 * Wire format. Every frame is {@code int length, int command, payload}, big-endian, where length
 * counts the bytes after itself. Payload fields, written with BytePacketUtil:
 * ID = 36 bytes, ASCII, space padded (uids, tokens, message uuids, group ids);
 * INT = 4 bytes; LONG = 8 bytes;
 * TEXT = INT byte count (-1 for null) followed by that many UTF-8 bytes.
 * A message record is ID uuid, ID sender, ID receiver, INT conversation type
 * (ConversationType value), LONG timestamp, TEXT objName, TEXT target, TEXT raw (the content as
 * MessageContentManager serializes it). Commands (c = client, s = server):
 * <pre>
 *  1 LOGIN          c-&gt;s  ID token, ID uid, TEXT deviceId
 *  2 LOGIN_ACK      s-&gt;c  INT status (0 ok, 1 token rejected), LONG server time
 *  3 HEARTBEAT      c-&gt;s  -
 *  4 HEARTBEAT_ACK  s-&gt;c  LONG server time
 *  5 SEND           c-&gt;s  message record (the server replaces sender and timestamp)
 *  6 SEND_ACK       s-&gt;c  ID uuid, INT status (0 ok, 1 refused), LONG server time,
 *                          LONG key of the message in the sender's own list (group: in the group)
 *  7 PUSH           s-&gt;c  LONG key, message record
 *  8 SYNC           c-&gt;s  LONG sync key (the last key the client has)
 *  9 SYNC_ACK       s-&gt;c  LONG new key, INT more (1 = ask again), INT count, count x record
 * 10 SYNC_GROUP     c-&gt;s  ID group id, LONG group key
 * 11 SYNC_GROUP_ACK s-&gt;c  ID group id, LONG new key, INT more, INT count, count x record
 * 12 VOIP           both  ID sender, ID receiver, INT action, LONG timestamp, TEXT data
 * 13 VOIP_ACK       s-&gt;c  INT status (0 handed to the receiver, 1 receiver offline), LONG time
 * 14 LOGOUT         c-&gt;s  - (the server drops the token)
 * 15 KICKED         s-&gt;c  INT reason (1 token replaced by a newer one for the device, 2 the device
 *                          logged in again on another connection); the server then closes
 * </pre>
 * Keys: the server numbers the messages of each user (private and system) 1, 2, 3 ... and those
 * of each group likewise; the client keeps the last key it has in SyncKeyManager. A pushed message
 * whose key follows the stored one is taken; a gap makes the client sync instead. A recall travels
 * as an ordinary SEND of ABCRecallMessage content.
 */
public class ConnectionManager implements ImController {

    /** The IM server's host name and port. */
    private static final String IM_HOST = "im.example";
    private static final int IM_PORT = 9090;

    private static final int LOGIN = 1;
    private static final int LOGIN_ACK = 2;
    private static final int HEARTBEAT = 3;
    private static final int HEARTBEAT_ACK = 4;
    private static final int SEND = 5;
    private static final int SEND_ACK = 6;
    private static final int PUSH = 7;
    private static final int SYNC = 8;
    private static final int SYNC_ACK = 9;
    private static final int SYNC_GROUP = 10;
    private static final int SYNC_GROUP_ACK = 11;
    private static final int VOIP = 12;
    private static final int VOIP_ACK = 13;
    private static final int LOGOUT = 14;
    private static final int KICKED = 15;

    private static final int ID_LENGTH = 36;
    private static final int MAX_FRAME_LENGTH = 8 * 1024 * 1024;
    private static final int CONNECT_TIMEOUT_MILLIS = 10000;
    private static final long HEARTBEAT_INTERVAL_MILLIS = 30000;
    /** No frame from the server for this long means the connection is dead. */
    private static final long SILENCE_LIMIT_MILLIS = 75000;
    private static final long SEND_TIMEOUT_MILLIS = 30000;
    private static final long RECONNECT_MIN_MILLIS = 1000;
    private static final long RECONNECT_MAX_MILLIS = 32000;

    /** onFail codes. */
    private static final int FAIL_TOKEN_REJECTED = 1;
    private static final int FAIL_KICKED = 2;

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final Handler work;
    private final Handler main = new Handler(Looper.getMainLooper());
    private RepeatingTimer heartbeat;
    private boolean heartbeatRunning;

    private volatile MessageHandler messageHandler;
    private volatile ABCOnReceiveMessageListener receiveListener;
    private volatile ABCOnSendNotify sendNotify;
    private volatile ABCConnectionStatusListener statusListener;
    private volatile ABCOnSendMessageListener sendMessageListener;
    private volatile ABCOnVOIPMessageListener voipListener;
    private volatile ABCConnectState state = ABCConnectState.STATE_DISCONNECTED;
    private volatile String deviceId = "";

    // The fields below are used on the worker thread only.
    private String uid;
    private String token;
    private SyncKeyManager syncKeys;
    /** Keep the connection up (reconnect when it drops). */
    private boolean wanted;
    /** Counts sockets; frames and failures of an older socket are ignored. */
    private int generation;
    private Socket socket;
    private OutputStream out;
    private boolean loggedIn;
    private long lastFrameAt;
    private long reconnectDelay = RECONNECT_MIN_MILLIS;
    private boolean syncing;
    /** Highest key of a pushed message dropped while syncing or because of a gap. */
    private long pushedBeyond;
    private boolean groupsToSync;
    private final Set<String> groupsSyncing = new HashSet<>();
    private final Map<String, Long> groupPushedBeyond = new HashMap<>();
    private final Map<String, PendingSend> pendingSends = new LinkedHashMap<>();
    private final LinkedList<PendingVoip> pendingVoips = new LinkedList<>();
    private ABCVOIPControlMessage heldVoip;

    private final Runnable reconnect = new Runnable() {
        @Override
        public void run() {
            if (wanted && socket == null) {
                open();
            }
        }
    };

    public ConnectionManager() {
        HandlerThread thread = new HandlerThread("abc-im");
        thread.start();
        work = new Handler(thread.getLooper());
        // The timer ticks on the looper of the thread that builds it.
        work.post(new Runnable() {
            @Override
            public void run() {
                heartbeat = new RepeatingTimer() {
                    @Override
                    protected void onTick() {
                        onHeartbeat();
                    }
                };
            }
        });
    }

    // ---------------------------------------------------------------- setters

    @Override
    public void setConversationManager(ABCConversationManager conversationManager) {
        messageHandler = new DefaultMessageHandler(conversationManager);
    }

    @Override
    public void setOnReceiveMessageListener(ABCOnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    @Override
    public void setOnSendNotify(ABCOnSendNotify listener) {
        sendNotify = listener;
    }

    @Override
    public void setConnectionStatusListener(ABCConnectionStatusListener listener) {
        statusListener = listener;
    }

    /**
     * onSend (which may change the message, or return null to drop it) and onSent are called on
     * the IM worker thread.
     */
    @Override
    public void setOnSendMessageListener(ABCOnSendMessageListener listener) {
        sendMessageListener = listener;
    }

    @Override
    public void setVOIPListener(ABCOnVOIPMessageListener listener) {
        voipListener = listener;
        work.post(new Runnable() {
            @Override
            public void run() {
                if (heldVoip != null && voipListener != null) {
                    deliverVoip(heldVoip);
                    heldVoip = null;
                }
            }
        });
    }

    @Override
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId != null ? deviceId : "";
    }

    @Override
    public ABCConnectState getConnectState() {
        return state;
    }

    // ---------------------------------------------------------------- connection

    @Override
    public void connect(final String uid, final String token) {
        work.post(new Runnable() {
            @Override
            public void run() {
                if (wanted && TextUtils.equals(uid, ConnectionManager.this.uid)
                        && TextUtils.equals(token, ConnectionManager.this.token)) {
                    // Already connected or reconnecting with these credentials.
                    return;
                }
                closeSocket();
                work.removeCallbacks(reconnect);
                if (!TextUtils.equals(uid, ConnectionManager.this.uid) || syncKeys == null) {
                    Context context = ABCIMClient.getInstance().getContext();
                    syncKeys = new SyncKeyManager(context, "abc_im_sync_" + uid);
                    syncKeys.load();
                }
                ConnectionManager.this.uid = uid;
                ConnectionManager.this.token = token;
                wanted = true;
                reconnectDelay = RECONNECT_MIN_MILLIS;
                open();
            }
        });
    }

    @Override
    public void disconnect() {
        work.post(new Runnable() {
            @Override
            public void run() {
                wanted = false;
                work.removeCallbacks(reconnect);
                closeSocket();
                setState(ABCConnectState.STATE_DISCONNECTED);
            }
        });
    }

    @Override
    public void logout(final boolean releaseStore, final ABCResultCallback<Boolean> callback) {
        work.post(new Runnable() {
            @Override
            public void run() {
                if (loggedIn) {
                    write(new Packet().frame(LOGOUT));
                    try {
                        // The frame goes out before the socket closes. Android's TLS sockets
                        // don't half-close; closing them still sends what was written.
                        socket.shutdownOutput();
                    } catch (IOException | UnsupportedOperationException ignored) {
                    }
                }
                wanted = false;
                work.removeCallbacks(reconnect);
                closeSocket();
                setState(ABCConnectState.STATE_DISCONNECTED);
                uid = null;
                token = null;
                syncKeys = null;
                if (releaseStore && messageHandler != null) {
                    messageHandler.release();
                }
                if (callback != null) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(true);
                        }
                    });
                }
            }
        });
    }

    /**
     * Opens a socket in the background and logs in on it; its frames come back to the worker.
     */
    private void open() {
        final int gen = ++generation;
        setState(ABCConnectState.STATE_CONNECTING);
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                Socket s = new Socket();
                try {
                    s.connect(new InetSocketAddress(IM_HOST, IM_PORT), CONNECT_TIMEOUT_MILLIS);
                    SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(s, IM_HOST, IM_PORT, true);
                    s = tls;
                    tls.startHandshake();
                    if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(IM_HOST, tls.getSession())) {
                        throw new SSLException("The IM server's certificate is not for " + IM_HOST);
                    }
                    s.setTcpNoDelay(true);
                    s.setKeepAlive(true);
                    final Socket opened = s;
                    work.post(new Runnable() {
                        @Override
                        public void run() {
                            onOpened(gen, opened);
                        }
                    });
                    DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
                    while (true) {
                        int length = in.readInt();
                        if (length < 4 || length > MAX_FRAME_LENGTH) {
                            throw new IOException("bad frame length " + length);
                        }
                        final int command = in.readInt();
                        final byte[] payload = new byte[length - 4];
                        in.readFully(payload);
                        work.post(new Runnable() {
                            @Override
                            public void run() {
                                onFrame(gen, command, payload);
                            }
                        });
                    }
                } catch (IOException e) {
                    try {
                        s.close();
                    } catch (IOException ignored) {
                    }
                    work.post(new Runnable() {
                        @Override
                        public void run() {
                            onLost(gen);
                        }
                    });
                }
            }
        }, "abc-im-reader-" + gen);
        reader.setDaemon(true);
        reader.start();
    }

    private void onOpened(int gen, Socket s) {
        if (gen != generation) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
            return;
        }
        socket = s;
        try {
            out = new BufferedOutputStream(s.getOutputStream());
        } catch (IOException e) {
            onLost(gen);
            return;
        }
        lastFrameAt = SystemClock.uptimeMillis();
        byte[] login;
        try {
            login = new Packet().id(token).id(uid).text(deviceId).frame(LOGIN);
        } catch (IllegalArgumentException e) {
            // A uid or token the protocol cannot carry can never log in.
            refuse(FAIL_TOKEN_REJECTED);
            return;
        }
        write(login);
        startHeartbeat();
    }

    /**
     * The socket of this generation failed or was closed by the server.
     */
    private void onLost(int gen) {
        if (gen != generation || socket == null && !wanted) {
            return;
        }
        closeSocket();
        setState(ABCConnectState.STATE_DISCONNECTED);
        if (wanted) {
            work.removeCallbacks(reconnect);
            work.postDelayed(reconnect, reconnectDelay);
            reconnectDelay = Math.min(reconnectDelay * 2, RECONNECT_MAX_MILLIS);
        }
    }

    /**
     * Login refused or kicked: stays disconnected until connect() is called with new credentials.
     */
    private void refuse(final int failCode) {
        wanted = false;
        work.removeCallbacks(reconnect);
        closeSocket();
        setState(ABCConnectState.STATE_DISCONNECTED);
        ABCConnectionStatusListener listener = statusListener;
        if (listener != null) {
            listener.onFail(failCode);
        }
    }

    /**
     * Closes the current socket (if any) and fails whatever waits for an answer on it.
     */
    private void closeSocket() {
        generation++;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        socket = null;
        out = null;
        loggedIn = false;
        syncing = false;
        pushedBeyond = 0;
        groupsSyncing.clear();
        groupPushedBeyond.clear();
        stopHeartbeat();
        List<PendingSend> sends = new ArrayList<>(pendingSends.values());
        pendingSends.clear();
        for (PendingSend p : sends) {
            fail(p.message, p.callback, ABCErrorCode.NOT_CONNECTED);
        }
        while (!pendingVoips.isEmpty()) {
            failVoip(pendingVoips.poll(), ABCErrorCode.NOT_CONNECTED);
        }
    }

    private void write(byte[] frame) {
        if (out == null) {
            return;
        }
        try {
            out.write(frame);
            out.flush();
        } catch (IOException e) {
            final int gen = generation;
            work.post(new Runnable() {
                @Override
                public void run() {
                    onLost(gen);
                }
            });
        }
    }

    private void setState(ABCConnectState newState) {
        if (state != newState) {
            state = newState;
            ABCConnectionStatusListener listener = statusListener;
            if (listener != null) {
                listener.onConnectStatusChange(newState);
            }
        }
    }

    // ---------------------------------------------------------------- heartbeat

    private void startHeartbeat() {
        if (heartbeat != null && !heartbeatRunning) {
            heartbeat.scheduleWithInterval(SystemClock.uptimeMillis() + HEARTBEAT_INTERVAL_MILLIS, HEARTBEAT_INTERVAL_MILLIS);
            heartbeat.start();
            heartbeatRunning = true;
        }
    }

    private void stopHeartbeat() {
        if (heartbeat != null && heartbeatRunning) {
            heartbeat.stop();
            heartbeatRunning = false;
        }
    }

    private void onHeartbeat() {
        if (socket == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (now - lastFrameAt > SILENCE_LIMIT_MILLIS) {
            onLost(generation);
            return;
        }
        Iterator<PendingSend> it = pendingSends.values().iterator();
        List<PendingSend> expired = new ArrayList<>();
        while (it.hasNext()) {
            PendingSend p = it.next();
            if (now - p.sentAt > SEND_TIMEOUT_MILLIS) {
                it.remove();
                expired.add(p);
            }
        }
        for (PendingSend p : expired) {
            fail(p.message, p.callback, ABCErrorCode.SEND_TIMEOUT);
        }
        write(new Packet().frame(HEARTBEAT));
    }

    // ---------------------------------------------------------------- frames from the server

    private void onFrame(int gen, int command, byte[] payload) {
        if (gen != generation) {
            return;
        }
        lastFrameAt = SystemClock.uptimeMillis();
        Reader in = new Reader(payload);
        try {
            switch (command) {
                case LOGIN_ACK:
                    onLoginAck(in.i32());
                    break;
                case HEARTBEAT_ACK:
                    break;
                case SEND_ACK:
                    onSendAck(in.id(), in.i32(), in.i64(), in.i64());
                    break;
                case PUSH:
                    onPush(in.i64(), in.message());
                    break;
                case SYNC_ACK:
                    onSyncAck(in);
                    break;
                case SYNC_GROUP_ACK:
                    onGroupSyncAck(in);
                    break;
                case VOIP:
                    deliverVoip(in.voip());
                    break;
                case VOIP_ACK:
                    onVoipAck(in.i32(), in.i64());
                    break;
                case KICKED:
                    refuse(FAIL_KICKED);
                    break;
                default:
                    break;
            }
        } catch (IndexOutOfBoundsException e) {
            // A frame shorter than its command needs: the stream can no longer be trusted.
            onLost(gen);
        }
    }

    private void onLoginAck(int status) {
        if (status != 0) {
            refuse(FAIL_TOKEN_REJECTED);
            return;
        }
        loggedIn = true;
        reconnectDelay = RECONNECT_MIN_MILLIS;
        groupsToSync = true;
        setState(ABCConnectState.STATE_CONNECTED);
        startSync();
    }

    // ---------------------------------------------------------------- receiving

    private void onPush(long key, ABCMessage message) {
        if (message == null) {
            return;
        }
        if (message.getConversationType() == ConversationType.GROUP) {
            String groupId = message.getReceiver();
            Long current = syncKeys.getGroupSyncKeys().get(groupId);
            if (groupsSyncing.contains(groupId) || current != null && key > current + 1) {
                Long beyond = groupPushedBeyond.get(groupId);
                groupPushedBeyond.put(groupId, beyond == null ? key : Math.max(beyond, key));
                startGroupSync(groupId);
                return;
            }
            if (current != null && key <= current) {
                return;
            }
            // A group seen for the first time is followed from this message on.
            deliver(message, false, true);
            syncKeys.putGroupSyncKey(groupId, key);
        } else {
            long current = syncKeys.getSyncKey();
            if (syncing || key > current + 1) {
                pushedBeyond = Math.max(pushedBeyond, key);
                startSync();
                return;
            }
            if (key <= current) {
                return;
            }
            deliver(message, false, true);
            syncKeys.setSyncKey(key);
        }
    }

    private void startSync() {
        if (!loggedIn || syncing) {
            return;
        }
        syncing = true;
        write(new Packet().i64(syncKeys.getSyncKey()).frame(SYNC));
    }

    private void onSyncAck(Reader in) {
        long newKey = in.i64();
        boolean more = in.i32() != 0;
        int count = in.i32();
        for (int i = 0; i < count; i++) {
            ABCMessage message = in.message();
            if (message != null) {
                deliver(message, more || i < count - 1, false);
            }
        }
        // The server's key is taken as it is, also when it is lower (the server starts numbering
        // again after losing its lists).
        syncKeys.setSyncKey(newKey);
        if (more || pushedBeyond > syncKeys.getSyncKey()) {
            write(new Packet().i64(syncKeys.getSyncKey()).frame(SYNC));
            return;
        }
        syncing = false;
        pushedBeyond = 0;
        ABCOnReceiveMessageListener listener = receiveListener;
        if (listener != null) {
            listener.onSyncEnd();
        }
        if (groupsToSync) {
            groupsToSync = false;
            for (String groupId : new ArrayList<>(syncKeys.getGroupSyncKeys().keySet())) {
                startGroupSync(groupId);
            }
        }
    }

    @Override
    public void syncGroupMsg(final String groupId) {
        work.post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(groupId)) {
                    startGroupSync(groupId);
                }
            }
        });
    }

    private void startGroupSync(String groupId) {
        if (!loggedIn || groupsSyncing.contains(groupId)) {
            return;
        }
        Long key = syncKeys.getGroupSyncKeys().get(groupId);
        byte[] frame;
        try {
            frame = new Packet().id(groupId).i64(key != null ? key : 0).frame(SYNC_GROUP);
        } catch (IllegalArgumentException e) {
            return;
        }
        groupsSyncing.add(groupId);
        write(frame);
    }

    private void onGroupSyncAck(Reader in) {
        String groupId = in.id();
        long newKey = in.i64();
        boolean more = in.i32() != 0;
        int count = in.i32();
        for (int i = 0; i < count; i++) {
            ABCMessage message = in.message();
            if (message != null) {
                deliver(message, more || i < count - 1, false);
            }
        }
        syncKeys.putGroupSyncKey(groupId, newKey);
        long key = newKey;
        Long beyond = groupPushedBeyond.get(groupId);
        if (more || beyond != null && beyond > key) {
            write(new Packet().id(groupId).i64(key).frame(SYNC_GROUP));
            return;
        }
        groupsSyncing.remove(groupId);
        groupPushedBeyond.remove(groupId);
    }

    /**
     * Stores a received message and tells the receive listener.
     *
     * @param left whether more messages of the same batch follow
     * @param live pushed while online (not synced): also raise the in-app arrival notice
     */
    private void deliver(ABCMessage message, boolean left, boolean live) {
        boolean isSelf = TextUtils.equals(uid, message.getSender());
        message.setSendStatus(isSelf ? ABCSendStatus.SENT : ABCSendStatus.RECEIVED);
        if (message.getConversationType() == ConversationType.SYSTEM) {
            // System conversations are kept per kind of system message.
            message.setConversationId(!TextUtils.isEmpty(message.getObjName()) ? message.getObjName() : message.getSender());
        }
        MessageHandler handler = messageHandler;
        if (handler != null) {
            handler.handleReceive(message, isSelf);
        }
        ABCOnReceiveMessageListener listener = receiveListener;
        if (listener != null) {
            listener.onReceived(message, left);
        }
        if (live && !isSelf) {
            ABCIMClient.getInstance().showNotifyMsg(message);
        }
    }

    // ---------------------------------------------------------------- sending

    @Override
    public void sendMessage(final ABCMessage message, final ABCISendMessageCallback callback) {
        work.post(new Runnable() {
            @Override
            public void run() {
                prepareAndSend(message, callback);
            }
        });
    }

    private void prepareAndSend(ABCMessage message, final ABCISendMessageCallback callback) {
        if (TextUtils.isEmpty(message.getUuid())) {
            message.setUuid(UUID.randomUUID().toString());
        }
        if (TextUtils.isEmpty(message.getSender())) {
            message.setSender(uid != null ? uid : ABCIMClient.getInstance().getCurUid());
        }
        if (message.getTimestamp() == 0) {
            message.setTimestamp(System.currentTimeMillis());
        }
        ABCMessageContent content = message.getMessageContent();
        ABCUserInfo me = ABCIMClient.getInstance().getCurUserInfo();
        if (content != null && content.getUserInfo() == null && me != null) {
            // The receiver shows the sender's name and portrait from the content.
            content.setUserInfo(me);
        }
        ABCOnSendMessageListener listener = sendMessageListener;
        if (listener != null) {
            message = listener.onSend(message);
            if (message == null) {
                return;
            }
            content = message.getMessageContent();
        }
        MessageContentManager.getInstance().resolveMessageTag(message);
        final ABCMessage sending = message;
        MessageHandler handler = messageHandler;
        if (handler != null) {
            handler.handleSending(sending);
        }
        notifySend(sending);
        if (callback != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onAttached(sending);
                }
            });
        }
        if (handler != null && (content instanceof ABCAudioMessage || content instanceof ABCImageMessage
                || content instanceof ABCVideoMessage)) {
            handler.uploadMedia(sending, new ABCResultUploadCallback<ABCMessage>() {
                @Override
                public void onProgress(final ABCMessage m, final int progress) {
                    if (callback instanceof ABCISendMediaMessageCallback) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                ((ABCISendMediaMessageCallback) callback).onProgress(m, progress);
                            }
                        });
                    }
                }

                @Override
                public void onSuccess(ABCMessage m) {
                    work.post(new Runnable() {
                        @Override
                        public void run() {
                            // The content now carries the uploaded URL.
                            MessageContentManager.getInstance().resolveMessageTag(sending);
                            MessageHandler h = messageHandler;
                            if (h != null) {
                                h.handleMessageUpdate(sending);
                            }
                            transmit(sending, callback);
                        }
                    });
                }

                @Override
                public void onError(final ABCErrorCode errorCode) {
                    work.post(new Runnable() {
                        @Override
                        public void run() {
                            fail(sending, callback, errorCode);
                        }
                    });
                }
            });
        } else {
            transmit(sending, callback);
        }
    }

    private void transmit(ABCMessage message, ABCISendMessageCallback callback) {
        if (!loggedIn) {
            fail(message, callback, ABCErrorCode.NOT_CONNECTED);
            return;
        }
        byte[] frame;
        try {
            frame = new Packet().message(message).frame(SEND);
        } catch (IllegalArgumentException e) {
            fail(message, callback, ABCErrorCode.UNKNOWN);
            return;
        }
        pendingSends.put(message.getUuid(), new PendingSend(message, callback, SystemClock.uptimeMillis()));
        write(frame);
    }

    private void onSendAck(String uuid, int status, long serverTime, long key) {
        PendingSend p = pendingSends.remove(uuid);
        if (p == null) {
            return;
        }
        if (status != 0) {
            fail(p.message, p.callback, ABCErrorCode.UNKNOWN);
            return;
        }
        final ABCMessage message = p.message;
        message.setTimestamp(serverTime);
        MessageHandler handler = messageHandler;
        if (handler != null) {
            handler.handleSendSuccess(message);
        }
        if (key > 0) {
            // The message is also the next one of the sender's own list (or of the group).
            if (message.getConversationType() == ConversationType.GROUP) {
                String groupId = message.getReceiver();
                Long current = syncKeys.getGroupSyncKeys().get(groupId);
                if (!groupsSyncing.contains(groupId) && (current == null || key == current + 1)) {
                    syncKeys.putGroupSyncKey(groupId, key);
                }
            } else if (!syncing && key == syncKeys.getSyncKey() + 1) {
                syncKeys.setSyncKey(key);
            }
        }
        notifySend(message);
        final ABCISendMessageCallback callback = p.callback;
        if (callback != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(message);
                }
            });
        }
        ABCOnSendMessageListener listener = sendMessageListener;
        if (listener != null) {
            listener.onSent(message, null);
        }
    }

    private void fail(final ABCMessage message, final ABCISendMessageCallback callback, final ABCErrorCode errorCode) {
        MessageHandler handler = messageHandler;
        if (handler != null) {
            handler.handleSendFailure(message);
        }
        notifySend(message);
        if (callback != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(message, errorCode);
                }
            });
        }
        ABCOnSendMessageListener listener = sendMessageListener;
        if (listener != null) {
            listener.onSent(message, errorCode);
        }
    }

    private void notifySend(ABCMessage message) {
        ABCOnSendNotify listener = sendNotify;
        if (listener != null) {
            listener.onSendNotify(message);
        }
    }

    // ---------------------------------------------------------------- VOIP

    @Override
    public void sendVoipMessage(final ABCVOIPControlMessage message, final ABCResultCallback<ABCVOIPControlMessage> callback) {
        work.post(new Runnable() {
            @Override
            public void run() {
                PendingVoip p = new PendingVoip(message, callback);
                if (!loggedIn) {
                    failVoip(p, ABCErrorCode.NOT_CONNECTED);
                    return;
                }
                if (TextUtils.isEmpty(message.sender)) {
                    message.sender = uid;
                }
                if (message.timestamp == 0) {
                    message.timestamp = System.currentTimeMillis();
                }
                byte[] frame;
                try {
                    frame = new Packet().id(message.sender).id(message.receiver).i32(message.action)
                            .i64(message.timestamp).text(message.data).frame(VOIP);
                } catch (IllegalArgumentException e) {
                    failVoip(p, ABCErrorCode.UNKNOWN);
                    return;
                }
                pendingVoips.add(p);
                write(frame);
            }
        });
    }

    private void onVoipAck(int status, long serverTime) {
        final PendingVoip p = pendingVoips.poll();
        if (p == null) {
            return;
        }
        if (status != 0) {
            failVoip(p, ABCErrorCode.UNKNOWN);
            return;
        }
        p.message.timestamp = serverTime;
        if (p.callback != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    p.callback.onSuccess(p.message);
                }
            });
        }
    }

    private void failVoip(final PendingVoip p, final ABCErrorCode errorCode) {
        if (p.callback != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    p.callback.onError(errorCode);
                }
            });
        }
    }

    /**
     * The push content is the signal as JSON with the fields of ABCVOIPControlMessage. It waits
     * here until a VOIP listener is set.
     */
    @Override
    public void setPushVOIPMessage(final ABCPushMessage message) {
        work.post(new Runnable() {
            @Override
            public void run() {
                if (message == null || TextUtils.isEmpty(message.getContent())) {
                    return;
                }
                ABCVOIPControlMessage voip;
                try {
                    voip = new Gson().fromJson(message.getContent(), ABCVOIPControlMessage.class);
                } catch (JsonParseException e) {
                    return;
                }
                if (voip == null) {
                    return;
                }
                if (voipListener != null) {
                    deliverVoip(voip);
                } else {
                    heldVoip = voip;
                }
            }
        });
    }

    private void deliverVoip(final ABCVOIPControlMessage message) {
        final ABCOnVOIPMessageListener listener = voipListener;
        if (listener != null && message != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onReceived(message);
                }
            });
        }
    }

    // ---------------------------------------------------------------- codec

    private static final class PendingSend {
        final ABCMessage message;
        final ABCISendMessageCallback callback;
        final long sentAt;

        PendingSend(ABCMessage message, ABCISendMessageCallback callback, long sentAt) {
            this.message = message;
            this.callback = callback;
            this.sentAt = sentAt;
        }
    }

    private static final class PendingVoip {
        final ABCVOIPControlMessage message;
        final ABCResultCallback<ABCVOIPControlMessage> callback;

        PendingVoip(ABCVOIPControlMessage message, ABCResultCallback<ABCVOIPControlMessage> callback) {
            this.message = message;
            this.callback = callback;
        }
    }

    /**
     * Builds a frame payload field by field.
     */
    private static final class Packet {
        private byte[] buf = new byte[128];
        private int len;

        private void ensure(int more) {
            if (len + more > buf.length) {
                byte[] bigger = new byte[Math.max(buf.length * 2, len + more)];
                System.arraycopy(buf, 0, bigger, 0, len);
                buf = bigger;
            }
        }

        /**
         * @throws IllegalArgumentException when the value is not ASCII or longer than 36
         */
        Packet id(String value) {
            String v = value != null ? value : "";
            if (v.length() > ID_LENGTH) {
                throw new IllegalArgumentException("id longer than " + ID_LENGTH + ": " + v);
            }
            for (int i = 0; i < v.length(); i++) {
                if (v.charAt(i) > 0x7e || v.charAt(i) < 0x20) {
                    throw new IllegalArgumentException("id not printable ASCII: " + v);
                }
            }
            ensure(ID_LENGTH);
            BytePacketUtil.writeString(v, buf, len);
            len += ID_LENGTH;
            return this;
        }

        Packet i32(int value) {
            ensure(4);
            BytePacketUtil.writeInt(value, buf, len);
            len += 4;
            return this;
        }

        Packet i64(long value) {
            ensure(8);
            BytePacketUtil.writeLong(value, buf, len);
            len += 8;
            return this;
        }

        Packet text(String value) {
            if (value == null) {
                return i32(-1);
            }
            byte[] bytes = value.getBytes(UTF8);
            i32(bytes.length);
            ensure(bytes.length);
            BytePacketUtil.writeBytes(bytes, buf, len);
            len += bytes.length;
            return this;
        }

        Packet message(ABCMessage m) {
            ConversationType type = m.getConversationType();
            return id(m.getUuid()).id(m.getSender()).id(m.getReceiver()).i32(type != null ? type.getValue() : 0)
                    .i64(m.getTimestamp()).text(m.getObjName()).text(m.getTarget()).text(m.getRaw());
        }

        byte[] frame(int command) {
            byte[] frame = new byte[8 + len];
            BytePacketUtil.writeInt(4 + len, frame, 0);
            BytePacketUtil.writeInt(command, frame, 4);
            System.arraycopy(buf, 0, frame, 8, len);
            return frame;
        }
    }

    /**
     * Reads a frame payload field by field; reading past its end throws
     * IndexOutOfBoundsException.
     */
    private static final class Reader {
        private final byte[] buf;
        private int pos;

        Reader(byte[] buf) {
            this.buf = buf;
        }

        private void need(int n) {
            if (n < 0 || pos + n > buf.length) {
                throw new IndexOutOfBoundsException("frame too short");
            }
        }

        String id() {
            need(ID_LENGTH);
            String value = BytePacketUtil.readString(buf, pos);
            pos += ID_LENGTH;
            return value;
        }

        int i32() {
            need(4);
            int value = BytePacketUtil.readInt(buf, pos);
            pos += 4;
            return value;
        }

        long i64() {
            need(8);
            long value = BytePacketUtil.readLong(buf, pos);
            pos += 8;
            return value;
        }

        String text() {
            int n = i32();
            if (n == -1) {
                return null;
            }
            need(n);
            String value = new String(buf, pos, n, UTF8);
            pos += n;
            return value;
        }

        /**
         * A message record with its content parsed; null when its conversation type is unknown.
         */
        ABCMessage message() {
            ABCMessage m = new ABCMessage();
            m.setUuid(id());
            m.setSender(id());
            m.setReceiver(id());
            ConversationType type = ConversationType.setValue(i32());
            m.setTimestamp(i64());
            m.setObjName(text());
            m.setTarget(text());
            m.setRaw(text());
            if (type == null) {
                return null;
            }
            m.setConversationType(type);
            MessageContentManager.getInstance().resolveMessageTag(m);
            return m;
        }

        ABCVOIPControlMessage voip() {
            ABCVOIPControlMessage v = new ABCVOIPControlMessage();
            v.sender = id();
            v.receiver = id();
            v.action = i32();
            v.timestamp = i64();
            v.data = text();
            return v;
        }
    }
}
