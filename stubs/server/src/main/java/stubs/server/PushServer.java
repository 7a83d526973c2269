/* Stands in for the app's legacy push server (not available): an XMPP server (Apache Vysper) the app's xmpp.PushService signs in to, and through which the backend sends NOTIFICATION_COMMAND messages. */
package stubs.server;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.storage.inmemory.MemoryStorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.authorization.UserAuthorization;
import org.apache.vysper.xmpp.delivery.failure.IgnoreFailureStrategy;
import org.apache.vysper.xmpp.protocol.ProtocolWorker;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.server.DefaultServerRuntimeContext;
import org.apache.vysper.xmpp.server.Endpoint;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A device signs in with the JID name the app derives (DeviceUtil.getJidFromUUid: MD5 of
 * AID+WMAC+BMAC+IMEI+PUID of the device id, or the one device/bind answered) and its device id as
 * the password (DeviceUtil.encryptionDevId, which hands the id on as it is here). A push goes to
 * the device a user last bound or signed in with, as a chat message whose body is the JSON the
 * app's XMPPManager and PushService read: {type, ...fields}. A user's switch for that kind of
 * message (/api/user/userSysConfig) turned off stops it.
 */
public final class PushServer {

    /** NOTIFICATION_COMMAND type -> the account switch (MessageNotifyActivity) that allows it. */
    private static final Map<Integer, String> SWITCH = new HashMap<>();

    static {
        Object[] byType = {1010, "my_entertopic_msg_config", 1020, "my_entertopic_msg_config",
                1040, "operation_push_config", 2040, "operation_push_config", 1050, "hottopic_push_config",
                1070, "hotspecial_push_config", 3010, "my_ask_msg_config", 3020, "my_answer_msg_config",
                3030, "my_answer_msg_config", 3040, "my_answer_msg_config", 4020, "communication_msg_config"};
        for (int i = 0; i < byType.length; i += 2) {
            SWITCH.put((Integer) byType[i], (String) byType[i + 1]);
        }
    }

    private final Object lock;
    private final Accounts accounts;
    /** The JID name each device id signed in with. */
    private final Map<String, String> jidOfDevice = new HashMap<>();
    private final List<String> sent = new ArrayList<>();
    private String domain = "push.example";
    private XMPPServer server;

    PushServer(Object lock, Accounts accounts) {
        this.lock = lock;
        this.accounts = accounts;
    }

    /** Listens on port (5222 for the app) of the address the domain resolves to. */
    synchronized void start(String domain, int port, String keystore, String password) throws Exception {
        this.domain = domain;
        server = new XMPPServer(domain);
        server.setStorageProviderRegistry(new MemoryStorageProviderRegistry() {
            {
                overridePolicy = OverridePolicy.ACCEPT;
                add(new DeviceLogins());
            }
        });
        server.setTLSCertificateInfo(new FileInputStream(keystore), password);
        server.addEndpoint(new Listener(new InetSocketAddress(InetAddress.getByName(domain), port)));
        server.start();
        DefaultServerRuntimeContext runtime = (DefaultServerRuntimeContext) server.getServerRuntimeContext();
        SSLContext tls = runtime.getSslContext();
        runtime.setTlsContextFactory(() -> tls12(tls));
    }

    /**
     * The context, with TLS 1.2 only: MINA 2.0.2's SslFilter does not read on after a TLS 1.3
     * handshake, so a stream header that came in with the client's Finished waited unanswered.
     */
    private static SSLContext tls12(SSLContext tls) {
        return new SSLContext(new SSLContextSpi() {
            @Override
            protected void engineInit(KeyManager[] keys, TrustManager[] trust, SecureRandom random) {
            }

            @Override
            protected SSLSocketFactory engineGetSocketFactory() {
                return tls.getSocketFactory();
            }

            @Override
            protected SSLServerSocketFactory engineGetServerSocketFactory() {
                return tls.getServerSocketFactory();
            }

            @Override
            protected SSLEngine engineCreateSSLEngine() {
                return engineCreateSSLEngine(null, -1);
            }

            @Override
            protected SSLEngine engineCreateSSLEngine(String host, int port) {
                SSLEngine engine = tls.createSSLEngine(host, port);
                engine.setEnabledProtocols(new String[] {"TLSv1.2"});
                return engine;
            }

            @Override
            protected SSLSessionContext engineGetServerSessionContext() {
                return tls.getServerSessionContext();
            }

            @Override
            protected SSLSessionContext engineGetClientSessionContext() {
                return tls.getClientSessionContext();
            }
        }, tls.getProvider(), "TLSv1.2") {
        };
    }

    synchronized void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /**
     * Sends a NOTIFICATION_COMMAND of the type, with the fields PushService reads for it, to the
     * device the user signed in to the push server with. False when the user's switch for it is
     * off or no device of the user is signed in.
     */
    public boolean send(Accounts.Account to, int type, Map<String, Object> fields) {
        String switchField = SWITCH.get(type);
        String jid;
        synchronized (lock) {
            if (switchField != null && Boolean.FALSE.equals(to.profile.get(switchField))) {
                return false;
            }
            jid = jidOfDevice.get(to.deviceId);
        }
        if (jid == null || !available(jid)) {
            return false;
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("type", type);
        body.putAll(fields);
        String json = Json.write(body);
        Entity receiver = EntityImpl.parseUnchecked(jid + "@" + domain);
        try {
            server.getServerRuntimeContext().getStanzaRelay().relay(receiver,
                    StanzaBuilder.createMessageStanza(EntityImpl.parseUnchecked(domain), receiver, null, json).build(),
                    new IgnoreFailureStrategy());
        } catch (Exception e) {
            return false;
        }
        synchronized (lock) {
            sent.add(json);
        }
        return true;
    }

    /** The same, for the account with this mobile. */
    public boolean send(String mobile, int type, Map<String, Object> fields) {
        return send(accounts.account(mobile), type, fields);
    }

    /** Whether the user's device is signed in and available. */
    public boolean online(String mobile) {
        String jid;
        synchronized (lock) {
            jid = jidOfDevice.get(accounts.account(mobile).deviceId);
        }
        return jid != null && available(jid);
    }

    private boolean available(String jid) {
        try {
            return !server.getServerRuntimeContext().getResourceRegistry()
                    .getAvailableResources(EntityImpl.parseUnchecked(jid + "@" + domain)).isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    /** Bodies of the pushes sent, in order. */
    public List<String> sent() {
        synchronized (lock) {
            return new ArrayList<>(sent);
        }
    }

    /** The JID name the app derives from a device id (DeviceUtil.getJidFromUUid), or null. */
    static String jidOf(String deviceId) {
        try {
            Map<?, ?> d = new com.google.gson.Gson().fromJson(deviceId, Map.class);
            return Accounts.md5hex("" + d.get("AID") + d.get("WMAC") + d.get("BMAC") + d.get("IMEI") + d.get("PUID"));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Sign-in: the name must be the one derived from the password (the device id) or answered to it by device/bind. */
    private final class DeviceLogins implements UserAuthorization, AccountManagement {
        @Override
        public boolean verifyCredentials(Entity jid, String password, Object credentials) {
            return verifyCredentials(jid.getNode(), password, credentials);
        }

        @Override
        public boolean verifyCredentials(String name, String password, Object credentials) {
            if (name.contains("@")) {
                name = name.substring(0, name.indexOf('@'));
            }
            boolean ok = name.equals(jidOf(password)) || password.equals(accounts.deviceOfJid(name));
            if (ok) {
                synchronized (lock) {
                    jidOfDevice.put(password, name);
                }
            }
            return ok;
        }

        @Override
        public void addUser(Entity username, String password) {
        }

        @Override
        public void changePassword(Entity username, String password) {
        }

        @Override
        public boolean verifyAccountExists(Entity jid) {
            synchronized (lock) {
                return jidOfDevice.containsValue(jid.getNode());
            }
        }
    }

    /**
     * Vysper's TCPEndpoint, bound to one address instead of all of them, and handling a session's
     * stanzas one at a time in order (MINA's ordered executor) instead of on Vysper's stanza pool:
     * there the answer to a client's next stanza could be written while the stream header before it
     * was still being written and not yet noted as sent, and so went out as a second header.
     */
    private static final class Listener implements Endpoint {
        private final InetSocketAddress address;
        private ServerRuntimeContext context;
        private NioSocketAcceptor acceptor;

        Listener(InetSocketAddress address) {
            this.address = address;
        }

        @Override
        public void setServerRuntimeContext(ServerRuntimeContext context) {
            this.context = context;
        }

        @Override
        public void start() throws IOException {
            acceptor = new NioSocketAcceptor();
            DefaultIoFilterChainBuilder chain = new DefaultIoFilterChainBuilder();
            chain.addLast("xmppCodec", new ProtocolCodecFilter(new XMPPProtocolCodecFactory()));
            chain.addLast("inOrder", new ExecutorFilter());
            acceptor.setFilterChainBuilder(chain);
            final ProtocolWorker worker = new ProtocolWorker();
            XmppIoHandlerAdapter handler = new XmppIoHandlerAdapter() {
                @Override
                public void messageReceived(IoSession session, Object message) throws Exception {
                    if (message instanceof Stanza) {
                        worker.processStanza(context, (SessionContext) session.getAttribute(ATTRIBUTE_VYSPER_SESSION),
                                (Stanza) message, (SessionStateHolder) session.getAttribute(ATTRIBUTE_VYSPER_SESSIONSTATEHOLDER));
                    } else {
                        super.messageReceived(session, message);
                    }
                }
            };
            handler.setServerRuntimeContext(context);
            acceptor.setHandler(handler);
            acceptor.setReuseAddress(true);
            acceptor.bind(address);
        }

        @Override
        public void stop() {
            acceptor.unbind();
            acceptor.dispose();
        }
    }
}
