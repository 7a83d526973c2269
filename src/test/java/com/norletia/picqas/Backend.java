package com.norletia.picqas;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.norletia.net.HttpHelper;

import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.xmpp.PushService;
import com.norletia.picqas.xmpp.XMPPManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.concurrent.ThreadPoolExecutor;

import stubs.im.ImServer;
import stubs.server.StubServer;

/**
 * The stand-in servers, started once and shared by the test classes of the run; they stop with the
 * test JVM. Their stores keep what each class added, so each class uses mobiles of its own.
 * Robolectric loads the classes anew for each sandbox (another @Config or graphics mode): the
 * servers of the last sandbox are stopped, through a JVM-wide hook, before this one's take the ports.
 */
public final class Backend {
    private static final String RUNNING = "stubs.backend.running";
    private static StubServer server;
    private static ImServer im;
    private static final Runnable STOP = Backend::stop;

    private Backend() {
    }

    public static synchronized StubServer server() throws IOException {
        if (server == null) {
            takeOver();
            server = new StubServer();
            server.start();
        }
        return server;
    }

    public static synchronized ImServer im() throws Exception {
        if (im == null) {
            takeOver();
            im = new ImServer(9090, 443, System.getProperty("stubs.keystore"), System.getProperty("stubs.keystore.password"));
            im.start();
        }
        return im;
    }

    /** A new account with a session the app holds as the login screens leave it: token stored, logged in. */
    public static String loggedIn(String mobile) throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        server().accounts().addAccount(mobile, "secret12");
        String token = server.accounts().openSession(mobile);
        PrefAppStore.setToken(app, token);
        PrefAppStore.setUserLogin(app, true);
        return token;
    }

    /**
     * Waits until the calls under way on the app's shared client are answered and handled, also
     * those their answers start, so that none of an earlier test's lands in the next one.
     */
    public static void settle() throws Exception {
        AsyncHttpClient client = ReflectionHelpers.getStaticField(HttpHelper.class, "asyncClient");
        ThreadPoolExecutor calls = (ThreadPoolExecutor) client.getThreadPool();
        do {
            Waits.until(() -> calls.getActiveCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
        } while (calls.getActiveCount() > 0);
    }

    /**
     * Destroys the push service as the system would and closes its session, also one its last
     * intent opened meanwhile, until the push server sees the device offline for the next test.
     */
    public static void signOutOfPush(ServiceController<PushService> pushService, String mobile) throws Exception {
        PushService service = pushService.get();
        pushService.destroy();
        Waits.until(() -> {
            XMPPManager.getInstance(service).disconnect();
            return !server().push().online(mobile);
        });
    }

    private static void takeOver() {
        Object other = System.getProperties().put(RUNNING, STOP);
        if (other instanceof Runnable && other != STOP) {
            ((Runnable) other).run();
        }
    }

    private static synchronized void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
        if (im != null) {
            im.stop();
            im = null;
        }
    }
}
