package com.norletia.picqas;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norletia.picqas.api.AuthAPI;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.fragment.ExtendedTeacherFragment;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.xmpp.PushService;
import com.norletia.picqas.xmpp.XMPPManager;

import org.htmlunit.WebClient;
import org.htmlunit.WebConnection;
import org.htmlunit.WebRequest;
import org.htmlunit.WebResponse;
import org.htmlunit.WebResponseData;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.util.NameValuePair;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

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
     * The app's own profile call, as the login screens make it (it stores the user and the
     * membership); returns the user id.
     */
    public static String profile() throws Exception {
        boolean[] done = new boolean[1];
        AuthAPI api = new AuthAPI(Robolectric.buildActivity(Activity.class).setup().get());
        api.setAPIListener(listener(done));
        api.getUserInfoApi(false);
        Waits.until(() -> done[0]);
        return PrefAppStore.getUserId(RuntimeEnvironment.getApplication());
    }

    /** A listener of an app API call: a success sets done[0], a failure fails the test. */
    public static BaseApi.APIListener listener(boolean[] done) {
        return new BaseApi.APIListener() {
            @Override
            public void onSuccess(Object result) {
                done[0] = true;
            }

            @Override
            public void onFailed(Object failed) {
                throw new AssertionError("failed: " + failed);
            }
        };
    }

    /** The find-teachers list asks for its next page, as reaching its last row does (other classes' teachers can fill the first pages). */
    public static void nextTeachersPage(RecommendTeacherActivity find) {
        ReflectionHelpers.callInstanceMethod(((ExtendedTeacherFragment) ReflectionHelpers.getField(find, "mExtendedFragment")).getTFragment(),
                "getNextPageData");
    }

    /**
     * Waits until the app's calls under way are answered and handled, also
     * those their answers start, so that none of an earlier test's lands in the next one.
     */
    public static void settle() throws Exception {
        // quiet for a while: a call an answer starts may not have reached its thread yet
        long[] quietSince = {System.currentTimeMillis()};
        Waits.until(() -> {
            if (callsUnderWay()) {
                quietSince[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - quietSince[0] > 100;
        });
    }

    /** A request runs on the shared client's threads or on those of a client an API makes for one call (the payment ones). */
    private static boolean callsUnderWay() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals("com.loopj.android.http.AsyncHttpRequest") && frame.getMethodName().equals("run")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The push service Home started (Home must be up, its user logged in), signed in to the push
     * server: the network coming up binds the device to the user (NetworkConnectivityReceiver).
     */
    public static ServiceController<PushService> signInToPush(String mobile) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent restart = Waits.untilValue(() -> nextService(app, "com.liveaa.education.xmpp.RESTART_SERVICE"));
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI"); // as a phone's network has a name
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Intent network = Waits.untilValue(() -> nextService(app, "com.liveaa.education.xmpp.NETWORK_STATUS_CHANGED"));
        ServiceController<PushService> pushService = Robolectric.buildService(PushService.class, restart).create().startCommand(0, 1);
        pushService.withIntent(network).startCommand(0, 2);
        // The service answers in turn: once it says it is connected, both intents are handled.
        List<Boolean> status = new CopyOnWriteArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                status.add(intent.getBooleanExtra(XMPPManager.EXTRA_CONNECTED, false));
            }
        }, new IntentFilter(XMPPManager.ACTION_TRANSPORT_STATUS));
        pushService.withIntent(new Intent(app, PushService.class)
                .setAction("com.liveaa.education.xmpp.REQUEST_TRANSPORT_STATUS")).startCommand(0, 3);
        Waits.until(() -> status.contains(true) && server().push().online(mobile));
        return pushService;
    }

    /** The next started service with this action, or null. */
    public static Intent nextService(Application app, String action) {
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            if (action.equals(next.getAction())) {
                return next;
            }
        }
        return null;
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

    /** HtmlUnit in place of the web view, reaching the stand-ins over the JVM's own HTTP. */
    public static WebClient browser() {
        WebClient browser = new WebClient();
        browser.setWebConnection(new JvmConnection());
        return browser;
    }

    /**
     * Gives the page a bridge that keeps what the page calls (calls) and the handlers it registers
     * (handlers), and tells the page the bridge is ready.
     */
    public static void recordBridge(HtmlPage page) {
        page.executeJavaScript("var calls = [], handlers = {}; window.WebViewJavascriptBridge = {"
                + "callHandler: function (n, d) { calls.push([n, d === null ? null : JSON.stringify(d)]); },"
                + "registerHandler: function (n, f) { handlers[n] = f; }};"
                + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));");
    }

    /** The data of the page's last call of this handler, through the recorded bridge. */
    public static String lastCall(HtmlPage page, String handler) {
        Object data = page.executeJavaScript("var d; for (var i = 0; i < calls.length; i++) { if (calls[i][0] === '"
                + handler + "') { d = calls[i][1]; } } d;").getJavaScriptResult();
        assertTrue("the page never called " + handler, data instanceof CharSequence);
        return data.toString();
    }

    /** HtmlUnit's requests over the JVM's own HTTP: its HttpClient would meet Android's older org.apache.http in the sandbox. */
    private static final class JvmConnection implements WebConnection {
        @Override
        public WebResponse getResponse(WebRequest request) throws IOException {
            long start = System.currentTimeMillis();
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) request.getUrl().openConnection();
            c.setRequestMethod(request.getHttpMethod().name());
            for (Map.Entry<String, String> h : request.getAdditionalHeaders().entrySet()) {
                c.setRequestProperty(h.getKey(), h.getValue());
            }
            if (request.getRequestBody() != null) {
                c.setDoOutput(true);
                c.getOutputStream().write(request.getRequestBody().getBytes(request.getCharset()));
            }
            int code = c.getResponseCode();
            java.io.InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
            List<NameValuePair> headers = new ArrayList<>();
            for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet()) {
                for (String value : h.getKey() == null ? new ArrayList<String>() : h.getValue()) {
                    headers.add(new NameValuePair(h.getKey(), value));
                }
            }
            byte[] body = in == null ? new byte[0] : in.readAllBytes();
            return new WebResponse(new WebResponseData(body, code, c.getResponseMessage(), headers), request,
                    System.currentTimeMillis() - start);
        }

        @Override
        public void close() {
        }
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
