/*
 * Checks that Utils.isXxbMember follows the VIP state the StubServer holds, as read through
 * Backend.profile. Each test first calls loggedIn to create an account, open a session and store
 * its token. It then sets the account's VIP type and expiry through the server's wallet, refreshes
 * the profile, and reads the gate. The activity, mobile and token fields are filled by loggedIn,
 * so it must run before any step that uses them.
 */
package com.norletia.picqas;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norletia.picqas.api.AuthAPI;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Utils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/** The VIP gate: Utils.isXxbMember follows what /api/user/getPerInfo reports and the app stores. */
@RunWith(RobolectricTestRunner.class)
public class VipGateTest {
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static StubServer server;
    private Activity activity;
    private String mobile;
    private String token;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = Backend.server();
    }

    @Test
    public void memberWhileTheServersExpiryIsInTheFuture() throws Exception {
        loggedIn("13900000001");
        // Type "2" with an expiry one day ahead is the case the gate accepts. The next test shows
        // that a past expiry, or type "4" with the same future expiry, is refused.
        server.wallet().setVip(mobile, "2", System.currentTimeMillis() + DAY);
        Backend.profile();
        assertTrue(Utils.isXxbMember(activity));
    }

    @Test
    public void notMemberOnceExpiredOfAnotherTypeOrLoggedOut() throws Exception {
        loggedIn("13900000002");
        server.wallet().setVip(mobile, "2", System.currentTimeMillis() - 1000);
        Backend.profile();
        assertFalse("expired", Utils.isXxbMember(activity));

        server.wallet().setVip(mobile, "4", System.currentTimeMillis() + DAY);
        Backend.profile();
        assertFalse("vip_type 4", Utils.isXxbMember(activity));

        server.wallet().setVip(mobile, "2", System.currentTimeMillis() + DAY);
        Backend.profile();
        assertTrue(Utils.isXxbMember(activity));
        // Logout goes through AuthAPI and its answer arrives on another thread. The test therefore
        // polls until the stored login flag clears, and only then expects the gate to refuse, even
        // though the server's VIP is still current.
        AuthAPI logout = new AuthAPI(activity);
        logout.setAPIListener(Backend.listener(new boolean[1]));
        logout.userLogOutApi(token);
        Waits.until(() -> !PrefAppStore.getUserLogin(activity));
        assertFalse("logged out", Utils.isXxbMember(activity));
    }

    /** A session for a new account, whose token the app sends (the login screens store it so). */
    private void loggedIn(String mobile) {
        this.mobile = mobile;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server.accounts().addAccount(mobile, "secret12");
        token = server.accounts().openSession(mobile);
        // The server's session token is written to prefs so that the app's requests carry it.
        PrefAppStore.setToken(activity, token);
    }
}
