/* Stands in for the IM server (not available): the binary frame format the app's ConnectionManager speaks. */
package stubs.im;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Frames are {@code int length, int command, payload}, big-endian; length counts the bytes after
 * itself. Fields: ID = 36 bytes ASCII, space padded; INT = 4 bytes; LONG = 8 bytes; TEXT = INT
 * byte count (-1 for null) and that many UTF-8 bytes. A message record is ID uuid, ID sender,
 * ID receiver, INT conversation type (1 private, 2 group, 3 system), LONG timestamp, TEXT objName,
 * TEXT target, TEXT raw.
 */
final class Wire {

    static final int LOGIN = 1;
    static final int LOGIN_ACK = 2;
    static final int HEARTBEAT = 3;
    static final int HEARTBEAT_ACK = 4;
    static final int SEND = 5;
    static final int SEND_ACK = 6;
    static final int PUSH = 7;
    static final int SYNC = 8;
    static final int SYNC_ACK = 9;
    static final int SYNC_GROUP = 10;
    static final int SYNC_GROUP_ACK = 11;
    static final int VOIP = 12;
    static final int VOIP_ACK = 13;
    static final int LOGOUT = 14;
    static final int KICKED = 15;

    static final int TYPE_PRIVATE = 1;
    static final int TYPE_GROUP = 2;
    static final int TYPE_SYSTEM = 3;

    static final int KICK_TOKEN_REPLACED = 1;
    static final int KICK_LOGGED_IN_AGAIN = 2;

    static final int ID_LENGTH = 36;
    static final int MAX_FRAME_LENGTH = 8 * 1024 * 1024;

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Charset ASCII = Charset.forName("US-ASCII");

    private Wire() {
    }

    /** One chat message as it travels and is stored. */
    static final class Msg {
        String uuid;
        String sender;
        String receiver;
        int type;
        long timestamp;
        String objName;
        String target;
        String raw;
    }

    /** A received frame. */
    static final class Frame {
        final int command;
        final Reader payload;

        Frame(int command, byte[] payload) {
            this.command = command;
            this.payload = new Reader(payload);
        }
    }

    static Frame read(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 4 || length > MAX_FRAME_LENGTH) {
            throw new IOException("bad frame length " + length);
        }
        int command = in.readInt();
        byte[] payload = new byte[length - 4];
        in.readFully(payload);
        return new Frame(command, payload);
    }

    /** Builds a frame field by field. */
    static final class Packet {
        private byte[] buf = new byte[128];
        private int len;

        private void ensure(int more) {
            if (len + more > buf.length) {
                buf = Arrays.copyOf(buf, Math.max(buf.length * 2, len + more));
            }
        }

        Packet id(String value) {
            String v = value != null ? value : "";
            byte[] bytes = v.getBytes(ASCII);
            if (bytes.length > ID_LENGTH) {
                throw new IllegalArgumentException("id longer than " + ID_LENGTH + ": " + v);
            }
            ensure(ID_LENGTH);
            System.arraycopy(bytes, 0, buf, len, bytes.length);
            Arrays.fill(buf, len + bytes.length, len + ID_LENGTH, (byte) ' ');
            len += ID_LENGTH;
            return this;
        }

        Packet i32(int value) {
            ensure(4);
            ByteBuffer.wrap(buf, len, 4).putInt(value);
            len += 4;
            return this;
        }

        Packet i64(long value) {
            ensure(8);
            ByteBuffer.wrap(buf, len, 8).putLong(value);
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
            System.arraycopy(bytes, 0, buf, len, bytes.length);
            len += bytes.length;
            return this;
        }

        Packet msg(Msg m) {
            return id(m.uuid).id(m.sender).id(m.receiver).i32(m.type).i64(m.timestamp)
                    .text(m.objName).text(m.target).text(m.raw);
        }

        byte[] frame(int command) {
            byte[] frame = new byte[8 + len];
            ByteBuffer b = ByteBuffer.wrap(frame);
            b.putInt(4 + len);
            b.putInt(command);
            b.put(buf, 0, len);
            return frame;
        }
    }

    /** Reads a payload field by field; reading past its end throws IndexOutOfBoundsException. */
    static final class Reader {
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
            String value = new String(buf, pos, ID_LENGTH, UTF8).trim();
            pos += ID_LENGTH;
            return value;
        }

        int i32() {
            need(4);
            int value = ByteBuffer.wrap(buf, pos, 4).getInt();
            pos += 4;
            return value;
        }

        long i64() {
            need(8);
            long value = ByteBuffer.wrap(buf, pos, 8).getLong();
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

        Msg msg() {
            Msg m = new Msg();
            m.uuid = id();
            m.sender = id();
            m.receiver = id();
            m.type = i32();
            m.timestamp = i64();
            m.objName = text();
            m.target = text();
            m.raw = text();
            return m;
        }
    }
}
