/* Stands in for the app's backend (not available): the in-memory server the app's HTTP calls reach in tests. */
package stubs.server;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One server for all the app's backend hosts. The test JVM maps every host name the app uses to
 * 127.0.0.1 (-Djdk.net.hosts.file=stubs/hosts), so a request reaches this server, which picks the
 * handler by Host header and path; http and https answer the same paths.
 * <p>
 * System properties: stubs.keystore (PKCS12 file with the certificate for the https hosts) and
 * stubs.keystore.password; without stubs.keystore no https listener is started. stubs.http.port
 * (default 80), stubs.https.port (default 443) and stubs.bind (default: the address webapi.example resolves to) are for trying
 * it out elsewhere.
 * <p>
 * Usage in a test: {@code server = new StubServer(); server.start(); ... server.stop();}. The app
 * sends no SMS here: read the code with {@code server.accounts().lastSmsCode(mobile)}.
 * <p>
 * To serve more paths: write an area class like {@link Accounts} or {@link Startup} (handler
 * methods {@code Reply x(Request r)}, registered in its {@code routes(Dispatcher)}), create it in
 * the constructor below and add it to the routes. {@code accounts.user(request)} tells who asks.
 */
public final class StubServer {

    private final Object lock = new Object();
    private final Dispatcher dispatcher = new Dispatcher(lock);
    private final Accounts accounts = new Accounts(lock);
    private final Startup startup = new Startup(lock, accounts);
    private final Boards boards = new Boards(lock);
    private final Audios audios = new Audios(lock, boards);
    private final Wallet wallet = new Wallet(lock, accounts, audios);
    private final PushServer push = new PushServer(lock, accounts);
    private final Messages messages = new Messages(lock, accounts, push);
    private final Books books = new Books(lock, accounts, wallet, boards, audios);
    private final Teachers teachers = new Teachers(lock, accounts, books);
    private final Friends friends = new Friends(lock, accounts, books, teachers);
    private final Trends trends = new Trends(lock, accounts, friends, books, teachers);
    private final Circle circle = new Circle(lock, accounts, messages, trends);
    private final StudyTopics studyTopics = new StudyTopics(lock, accounts, messages);
    private final Files files = new Files(lock, accounts);
    private final Threads threads = new Threads(lock, accounts, teachers);
    private final Videos videos = new Videos(lock);
    private final Profile profile = new Profile(lock, accounts);
    private final Questions questions = new Questions(lock, accounts, audios, wallet, push);
    private final int httpPort;
    private final int httpsPort;
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService executor;

    public StubServer() {
        this(Integer.getInteger("stubs.http.port", 80), Integer.getInteger("stubs.https.port", 443));
    }

    /** A port of -1 leaves that listener off; 0 takes a free port (see httpPort/httpsPort). */
    public StubServer(int httpPort, int httpsPort) {
        this.httpPort = httpPort;
        this.httpsPort = httpsPort;
        books.trends = trends;
        accounts.routes(dispatcher);
        startup.routes(dispatcher);
        audios.routes(dispatcher);
        wallet.routes(dispatcher);
        boards.routes(dispatcher);
        circle.routes(dispatcher);
        studyTopics.routes(dispatcher);
        files.routes(dispatcher);
        messages.routes(dispatcher);
        friends.routes(dispatcher);
        trends.routes(dispatcher);
        books.routes(dispatcher);
        teachers.routes(dispatcher);
        threads.routes(dispatcher);
        videos.routes(dispatcher);
        profile.routes(dispatcher);
        questions.routes(dispatcher);
    }

    public synchronized void start() throws IOException {
        if (executor != null) {
            return;
        }
        executor = Executors.newFixedThreadPool(8, new ThreadFactory() {
            private int n;

            @Override
            public synchronized Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server-" + (++n));
                t.setDaemon(true);
                return t;
            }
        });
        InetAddress bind = InetAddress.getByName(System.getProperty("stubs.bind", "webapi.example"));
        try {
            if (httpPort >= 0) {
                http = HttpServer.create(new InetSocketAddress(bind, httpPort), 50);
                http.createContext("/", dispatcher);
                http.setExecutor(executor);
                http.start();
            }
            String keystore = System.getProperty("stubs.keystore");
            if (httpsPort >= 0 && keystore != null && !keystore.isEmpty()) {
                https = HttpsServer.create(new InetSocketAddress(bind, httpsPort), 50);
                https.setHttpsConfigurator(new HttpsConfigurator(tls(keystore,
                        System.getProperty("stubs.keystore.password", ""))));
                https.createContext("/", dispatcher);
                https.setExecutor(executor);
                https.start();
            } else if (httpsPort >= 0) {
                System.err.println("[stub-server] no stubs.keystore set: https hosts are not served");
            }
            if (httpPort >= 0 && keystore != null && !keystore.isEmpty()) {
                push.start("push.example", 5222, keystore, System.getProperty("stubs.keystore.password", ""));
            }
        } catch (Exception e) {
            stop();
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
    }

    public synchronized void stop() {
        push.stop();
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (https != null) {
            https.stop(0);
            https = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /** The port the http listener is bound to, or -1. */
    public synchronized int httpPort() {
        return http == null ? -1 : http.getAddress().getPort();
    }

    public synchronized int httpsPort() {
        return https == null ? -1 : https.getAddress().getPort();
    }

    public Accounts accounts() {
        return accounts;
    }

    public Startup startup() {
        return startup;
    }

    public Audios audios() {
        return audios;
    }

    public Wallet wallet() {
        return wallet;
    }

    public Boards boards() {
        return boards;
    }

    public Circle circle() {
        return circle;
    }

    public StudyTopics studyTopics() {
        return studyTopics;
    }

    public Files files() {
        return files;
    }

    public Messages messages() {
        return messages;
    }

    public Friends friends() {
        return friends;
    }

    public Trends trends() {
        return trends;
    }

    public Threads threads() {
        return threads;
    }

    public Videos videos() {
        return videos;
    }

    public Questions questions() {
        return questions;
    }

    /** The XMPP push server (push.example:5222). */
    public PushServer push() {
        return push;
    }

    public Books books() {
        return books;
    }

    public Teachers teachers() {
        return teachers;
    }

    /** Areas and schools, invite codes, feedback. */
    public Profile profile() {
        return profile;
    }

    /** Every request received, in order. */
    public List<Request> requests() {
        return dispatcher.requests();
    }

    /** Requests for paths the stand-in does not serve (answered 404). */
    public List<Request> unknownRequests() {
        return dispatcher.unknown();
    }

    public void clearLog() {
        dispatcher.clearLog();
    }

    private static SSLContext tls(String keystore, String password) throws IOException {
        try (InputStream in = new FileInputStream(keystore)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, password.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password.toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (GeneralSecurityException e) {
            throw new IOException("cannot use keystore " + keystore + ": " + e, e);
        }
    }
}
