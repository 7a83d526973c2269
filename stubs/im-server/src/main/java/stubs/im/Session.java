/* Stands in for the IM server (not available): one client's TCP connection. */
package stubs.im;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Reads the client's frames on its own thread and answers through the Store; frames to the client
 * are queued and written by a second thread, so a slow client never holds up the others. The
 * first frame must be LOGIN; a connection silent for 90 seconds is closed.
 */
final class Session implements Runnable {

    private static final int IDLE_LIMIT_MILLIS = 90000;
    /** Queued after the last frame when the connection is to be closed. */
    private static final byte[] CLOSE = new byte[0];

    private final Store store;
    private final Socket socket;
    private final LinkedBlockingQueue<byte[]> outbox = new LinkedBlockingQueue<>();
    private volatile boolean closing;

    /** Set by Store.login. */
    volatile String uid;
    volatile String deviceId;
    volatile String token;

    Session(Store store, Socket socket) {
        this.store = store;
        this.socket = socket;
    }

    void send(byte[] frame) {
        if (!closing) {
            outbox.offer(frame);
        }
    }

    /** Tells the client why and closes once the queued frames are out. */
    void kick(int reason) {
        send(new Wire.Packet().i32(reason).frame(Wire.KICKED));
        closeAfterQueued();
    }

    /** Closes the socket at once, as a lost network would. */
    void drop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    private void closeAfterQueued() {
        if (!closing) {
            closing = true;
            outbox.offer(CLOSE);
        }
    }

    @Override
    public void run() {
        Thread writer = new Thread(new Runnable() {
            @Override
            public void run() {
                write();
            }
        }, "im-writer-" + socket.getPort());
        writer.setDaemon(true);
        writer.start();
        boolean loggedIn = false;
        try {
            socket.setSoTimeout(IDLE_LIMIT_MILLIS);
            socket.setTcpNoDelay(true);
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            while (!closing) {
                Wire.Frame frame = Wire.read(in);
                Wire.Reader p = frame.payload;
                if (!loggedIn) {
                    if (frame.command != Wire.LOGIN) {
                        break;
                    }
                    String token = p.id();
                    String user = p.id();
                    String device = p.text();
                    loggedIn = store.login(this, token, user, device != null ? device : "");
                    if (!loggedIn) {
                        break;
                    }
                    continue;
                }
                switch (frame.command) {
                    case Wire.HEARTBEAT:
                        send(new Wire.Packet().i64(System.currentTimeMillis()).frame(Wire.HEARTBEAT_ACK));
                        break;
                    case Wire.SEND:
                        store.send(this, p.msg());
                        break;
                    case Wire.SYNC:
                        store.sync(this, p.i64());
                        break;
                    case Wire.SYNC_GROUP:
                        store.syncGroup(this, p.id(), p.i64());
                        break;
                    case Wire.VOIP: {
                        p.id(); // the sender is the logged-in user, whatever the client wrote
                        String receiver = p.id();
                        int action = p.i32();
                        p.i64();
                        store.voip(this, receiver, action, p.text());
                        break;
                    }
                    case Wire.LOGOUT:
                        store.logout(this);
                        closeAfterQueued();
                        break;
                    default:
                        break;
                }
            }
        } catch (IOException | IndexOutOfBoundsException | IllegalArgumentException e) {
            // closed, silent too long, or a frame that does not parse: the connection ends
        } finally {
            store.offline(this);
            closeAfterQueued();
        }
    }

    private void write() {
        try {
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            while (true) {
                byte[] frame = outbox.take();
                if (frame == CLOSE) {
                    break;
                }
                out.write(frame);
                if (outbox.isEmpty()) {
                    out.flush();
                }
            }
            out.flush();
        } catch (IOException | InterruptedException e) {
            // the client is gone
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
