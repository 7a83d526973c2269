/* Stands in for the IM server (not available): starts the TCP message server and the HTTP(S) side in one process. */
package stubs.im;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Usage: {@code java -cp <classes> stubs.im.ImServer [--tcp-port 9090] [--http-port 443]
 * [--keystore file --storepass password]}. With a keystore the TCP side speaks TLS (the app's IM
 * connection to im.example uses it) and the HTTP side HTTPS (the app uses https://imapi.example/);
 * without, plain TCP and HTTP. Both listen on all local addresses; the app's host names
 * (im.example, imapi.example) are mapped to this machine by the caller, e.g. with
 * -Djdk.net.hosts.file in the JVM that runs the app.
 */
public final class ImServer {

    private final Store store = new Store();
    private final ServerSocket tcp;
    private final HttpServer http;

    public ImServer(int tcpPort, int httpPort, String keystore, String storepass) throws IOException, GeneralSecurityException {
        tcp = keystore != null ? sslContext(keystore, storepass).getServerSocketFactory().createServerSocket() : new ServerSocket();
        tcp.setReuseAddress(true);
        // Bound to the address the app's host names resolve to (the hosts file maps them).
        tcp.bind(new InetSocketAddress(InetAddress.getByName("im.example"), tcpPort));
        if (keystore != null) {
            HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("imapi.example"), httpPort), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore, storepass)));
            http = https;
        } else {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("imapi.example"), httpPort), 0);
        }
        http.createContext("/im/", new HttpApi(store));
        http.setExecutor(Executors.newCachedThreadPool());
    }

    private static SSLContext sslContext(String keystore, String storepass) throws IOException, GeneralSecurityException {
        char[] password = storepass != null ? storepass.toCharArray() : new char[0];
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        InputStream in = new FileInputStream(keystore);
        try {
            ks.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    public void start() {
        http.start();
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!tcp.isClosed()) {
                    try {
                        Socket socket = tcp.accept();
                        Thread t = new Thread(new Session(store, socket), "im-session-" + socket.getPort());
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException e) {
                        // closed by stop(), or one failed accept
                    }
                }
            }
        }, "im-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() {
        http.stop(0);
        try {
            tcp.close();
        } catch (IOException ignored) {
        }
    }

    /** The push tokens the user's devices bound ("xm:..." Xiaomi, "hw:..." Huawei). */
    public Set<String> pushTokens(String uid) {
        return store.pushTokens(uid);
    }

    /** Test hook: cuts the user's connections as a lost network would; tokens and messages stay. */
    public void dropConnections(String uid) {
        store.drop(uid);
    }

    public int tcpPort() {
        return tcp.getLocalPort();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public static void main(String[] args) throws Exception {
        int tcpPort = 9090;
        int httpPort = 443;
        String keystore = null;
        String storepass = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if ("--tcp-port".equals(args[i])) {
                tcpPort = Integer.parseInt(args[i + 1]);
            } else if ("--http-port".equals(args[i])) {
                httpPort = Integer.parseInt(args[i + 1]);
            } else if ("--keystore".equals(args[i])) {
                keystore = args[i + 1];
            } else if ("--storepass".equals(args[i])) {
                storepass = args[i + 1];
            } else {
                throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        ImServer server = new ImServer(tcpPort, httpPort, keystore, storepass);
        server.start();
        System.out.println("IM stand-in: tcp " + server.tcpPort() + ", " + (keystore != null ? "https " : "http ")
                + server.httpPort());
        Thread.currentThread().join();
    }
}
