/* Stands in for the IM server (not available): everything it keeps, in memory — tokens, each user's and group's messages, who is online, uploaded media and push tokens. */
package stubs.im;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All methods are synchronized, and every answer or push is queued to the sessions while the lock
 * is held, so each session sees frames in the order things happened here.
 * <p>
 * Each user has a list of the private messages they sent or received; each group has a list of
 * its messages. Positions in a list are the sync keys (1, 2, 3 ...). A client syncs with the last
 * key it has and gets what follows, except the messages it sent itself from the same device.
 */
final class Store {

    private static final int SYNC_BATCH = 100;
    private static final Pattern RECALLED_ID = Pattern.compile("\"msgId\"\\s*:\\s*\"([^\"]*)\"");
    private static final String RECALL = "ABC:Recall";

    static final class Token {
        final String token;
        final String uid;
        final String deviceId;

        Token(String token, String uid, String deviceId) {
            this.token = token;
            this.uid = uid;
            this.deviceId = deviceId;
        }
    }

    /** A message in a list, with the device it was sent from. */
    private static final class Entry {
        final long key;
        final Wire.Msg msg;
        final String originUid;
        final String originDevice;

        Entry(long key, Wire.Msg msg, String originUid, String originDevice) {
            this.key = key;
            this.msg = msg;
            this.originUid = originUid;
            this.originDevice = originDevice;
        }
    }

    /** A message by uuid, with its key in the sender's list (or the group's). */
    private static final class Sent {
        final Wire.Msg msg;
        final long senderKey;

        Sent(Wire.Msg msg, long senderKey) {
            this.msg = msg;
            this.senderKey = senderKey;
        }
    }

    static final class Media {
        final byte[] bytes;
        final String contentType;

        Media(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, String> tokenOfDevice = new HashMap<>();
    private final Map<String, List<Entry>> userLists = new HashMap<>();
    private final Map<String, List<Entry>> groupLists = new HashMap<>();
    private final Map<String, Set<String>> groupMembers = new HashMap<>();
    private final Map<String, Sent> byUuid = new HashMap<>();
    private final Map<String, List<Session>> online = new HashMap<>();
    private final Map<String, Media> media = new HashMap<>();
    private final Map<String, Set<String>> pushTokens = new HashMap<>();
    private long lastTime;

    // ---------------------------------------------------------------- tokens and sessions

    /**
     * A new token for this user on this device. The device's previous token stops working, and a
     * session logged in with it is kicked.
     */
    synchronized String issueToken(String uid, String deviceId) {
        String token = UUID.randomUUID().toString();
        String old = tokenOfDevice.put(deviceKey(uid, deviceId), token);
        tokens.put(token, new Token(token, uid, deviceId));
        if (old != null) {
            tokens.remove(old);
            for (Session s : new ArrayList<>(sessionsOf(uid))) {
                if (old.equals(s.token)) {
                    unregister(s);
                    s.kick(Wire.KICK_TOKEN_REPLACED);
                }
            }
        }
        return token;
    }

    /** The token's holder when it was issued to this uid, else null. */
    synchronized Token checkToken(String token, String uid) {
        Token t = tokens.get(token);
        return t != null && t.uid.equals(uid) ? t : null;
    }

    /**
     * Answers LOGIN. A session of the same user and device logged in before is kicked.
     */
    synchronized boolean login(Session s, String token, String uid, String deviceId) {
        long now = now();
        Token t = tokens.get(token);
        if (t == null || !t.uid.equals(uid) || !t.deviceId.equals(deviceId)) {
            s.send(new Wire.Packet().i32(1).i64(now).frame(Wire.LOGIN_ACK));
            return false;
        }
        for (Session other : new ArrayList<>(sessionsOf(uid))) {
            if (other.deviceId.equals(deviceId)) {
                unregister(other);
                other.kick(Wire.KICK_LOGGED_IN_AGAIN);
            }
        }
        s.uid = uid;
        s.deviceId = deviceId;
        s.token = token;
        sessionsOf(uid).add(s);
        s.send(new Wire.Packet().i32(0).i64(now).frame(Wire.LOGIN_ACK));
        return true;
    }

    /** LOGOUT: the session's token stops working. */
    synchronized void logout(Session s) {
        if (s.token != null && tokens.remove(s.token) != null) {
            tokenOfDevice.remove(deviceKey(s.uid, s.deviceId));
        }
        unregister(s);
    }

    /** Closes every connection of the user without a word to the client. */
    synchronized void drop(String uid) {
        for (Session s : new ArrayList<>(sessionsOf(uid))) {
            unregister(s);
            s.drop();
        }
    }

    synchronized void offline(Session s) {
        unregister(s);
    }

    private void unregister(Session s) {
        if (s.uid != null) {
            List<Session> list = online.get(s.uid);
            if (list != null) {
                list.remove(s);
            }
        }
    }

    private List<Session> sessionsOf(String uid) {
        List<Session> list = online.get(uid);
        if (list == null) {
            list = new ArrayList<>();
            online.put(uid, list);
        }
        return list;
    }

    private static String deviceKey(String uid, String deviceId) {
        return uid + "\n" + deviceId;
    }

    private long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    // ---------------------------------------------------------------- messages

    /**
     * Answers SEND: stores the message in the receiver's and the sender's list (or the group's),
     * pushes it to the receiver's sessions and the sender's other sessions, and acknowledges it
     * with the server time and its key in the sender's list. A uuid sent again is acknowledged as
     * before, not stored twice. Refused: no uuid or receiver, a system message, a uuid of someone
     * else's message, a recall of a message that is not the sender's own.
     */
    synchronized void send(Session s, Wire.Msg m) {
        m.sender = s.uid;
        Sent before = m.uuid.isEmpty() ? null : byUuid.get(m.uuid);
        if (before != null) {
            if (before.msg.sender.equals(s.uid)) {
                ack(s, m.uuid, 0, before.msg.timestamp, before.senderKey);
            } else {
                ack(s, m.uuid, 1, now(), 0);
            }
            return;
        }
        if (m.uuid.isEmpty() || m.receiver.isEmpty() || (m.type != Wire.TYPE_PRIVATE && m.type != Wire.TYPE_GROUP)
                || RECALL.equals(m.objName) && !recallsOwn(s.uid, m.raw)) {
            ack(s, m.uuid, 1, now(), 0);
            return;
        }
        m.timestamp = now();
        long senderKey;
        byte[] pushOwn;
        if (m.type == Wire.TYPE_PRIVATE) {
            Entry toReceiver = append(listOf(userLists, m.receiver), m, s);
            Entry own = m.receiver.equals(s.uid) ? toReceiver : append(listOf(userLists, s.uid), m, s);
            senderKey = own.key;
            byte[] pushReceiver = new Wire.Packet().i64(toReceiver.key).msg(m).frame(Wire.PUSH);
            pushOwn = new Wire.Packet().i64(own.key).msg(m).frame(Wire.PUSH);
            if (!m.receiver.equals(s.uid)) {
                for (Session r : sessionsOf(m.receiver)) {
                    r.send(pushReceiver);
                }
            }
            for (Session mine : sessionsOf(s.uid)) {
                if (mine != s) {
                    mine.send(pushOwn);
                }
            }
        } else {
            membersOf(m.receiver).add(s.uid);
            Entry entry = append(listOf(groupLists, m.receiver), m, s);
            senderKey = entry.key;
            pushOwn = new Wire.Packet().i64(entry.key).msg(m).frame(Wire.PUSH);
            for (String member : membersOf(m.receiver)) {
                for (Session r : sessionsOf(member)) {
                    if (r != s) {
                        r.send(pushOwn);
                    }
                }
            }
        }
        byUuid.put(m.uuid, new Sent(m, senderKey));
        ack(s, m.uuid, 0, m.timestamp, senderKey);
    }

    private boolean recallsOwn(String uid, String raw) {
        Matcher matcher = RECALLED_ID.matcher(raw != null ? raw : "");
        if (!matcher.find()) {
            return false;
        }
        Sent recalled = byUuid.get(matcher.group(1));
        return recalled != null && recalled.msg.sender.equals(uid);
    }

    private void ack(Session s, String uuid, int status, long time, long key) {
        s.send(new Wire.Packet().id(uuid).i32(status).i64(time).i64(key).frame(Wire.SEND_ACK));
    }

    private Entry append(List<Entry> list, Wire.Msg m, Session from) {
        Entry entry = new Entry(list.size() + 1, m, from.uid, from.deviceId);
        list.add(entry);
        return entry;
    }

    private static List<Entry> listOf(Map<String, List<Entry>> lists, String id) {
        List<Entry> list = lists.get(id);
        if (list == null) {
            list = new ArrayList<>();
            lists.put(id, list);
        }
        return list;
    }

    private Set<String> membersOf(String groupId) {
        Set<String> members = groupMembers.get(groupId);
        if (members == null) {
            members = new LinkedHashSet<>();
            groupMembers.put(groupId, members);
        }
        return members;
    }

    /** Answers SYNC with what follows the key in the user's list. */
    synchronized void sync(Session s, long key) {
        s.send(syncAnswer(new Wire.Packet(), listOf(userLists, s.uid), key, s).frame(Wire.SYNC_ACK));
    }

    /** Answers SYNC_GROUP; syncing a group makes the user one of its members. */
    synchronized void syncGroup(Session s, String groupId, long key) {
        if (groupId.isEmpty()) {
            return;
        }
        membersOf(groupId).add(s.uid);
        s.send(syncAnswer(new Wire.Packet().id(groupId), listOf(groupLists, groupId), key, s).frame(Wire.SYNC_GROUP_ACK));
    }

    /**
     * LONG new key, INT more, INT count, records. The new key is that of the last entry looked
     * at; a key beyond the list (the server lost its lists) gets the list's own end.
     */
    private Wire.Packet syncAnswer(Wire.Packet p, List<Entry> list, long key, Session s) {
        int index = (int) Math.max(0, Math.min(key, list.size()));
        List<Wire.Msg> found = new ArrayList<>();
        while (index < list.size() && found.size() < SYNC_BATCH) {
            Entry e = list.get(index++);
            if (!(s.uid.equals(e.originUid) && s.deviceId.equals(e.originDevice))) {
                found.add(e.msg);
            }
        }
        p.i64(index).i32(index < list.size() ? 1 : 0).i32(found.size());
        for (Wire.Msg m : found) {
            p.msg(m);
        }
        return p;
    }

    /** Answers VOIP: hands the signal to every session of the receiver. */
    synchronized void voip(Session s, String receiver, int action, String data) {
        long now = now();
        byte[] frame = new Wire.Packet().id(s.uid).id(receiver).i32(action).i64(now).text(data).frame(Wire.VOIP);
        int handed = 0;
        for (Session r : sessionsOf(receiver)) {
            if (r != s) {
                r.send(frame);
                handed++;
            }
        }
        s.send(new Wire.Packet().i32(handed > 0 ? 0 : 1).i64(now).frame(Wire.VOIP_ACK));
    }

    // ---------------------------------------------------------------- media and push tokens

    synchronized String putMedia(byte[] bytes, String contentType) {
        String id = UUID.randomUUID().toString();
        media.put(id, new Media(bytes, contentType));
        return id;
    }

    synchronized Media media(String id) {
        return media.get(id);
    }

    /** Adds (bind) or removes the tokens; returns how many the user has now. */
    synchronized int pushTokens(String uid, boolean bind, List<String> values) {
        Set<String> set = pushTokens.get(uid);
        if (set == null) {
            set = new HashSet<>();
            pushTokens.put(uid, set);
        }
        for (String value : values) {
            if (bind) {
                set.add(value);
            } else {
                set.remove(value);
            }
        }
        return set.size();
    }

    /** The push tokens bound for the user ("xm:..." Xiaomi, "hw:..." Huawei). */
    synchronized Set<String> pushTokens(String uid) {
        Set<String> set = pushTokens.get(uid);
        return set == null ? new HashSet<String>() : new HashSet<>(set);
    }
}
