/*
 * Logs a stub-server account in through the password screen, then checks what that login leaves in
 * the preferences. The stored password must not contain the plain text. A second screen built from
 * the same intent must show the password again. Decrypting the stored value with a different seed
 * must not give the password back.
 */
package com.norletia.picqas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Utils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StubServer;

/** The password the login screen saves comes back on the next visit, and only with the app's seed. */
@RunWith(RobolectricTestRunner.class)
public class SavedPasswordTest {
    private static StubServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        // The stub server is started once for the class and kept in the static field.
        server = Backend.server();
    }

    @Test
    public void passwordSavedAtLoginIsFilledInNextTimeButNotWithAnotherSeed() throws Exception {
        String mobile = "13700000001";
        // The account has to exist on the stub server, or the login below would not reach the home
        // screen.
        server.accounts().addAccount(mobile, "abc12345");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity_InputPwd.class)
                .putExtra("mobile", mobile);

        LoginActivity_InputPwd login = Robolectric.buildActivity(LoginActivity_InputPwd.class, intent).setup().get();
        // the screen shows nothing when the salt has come: the login button only asks for it again
        Waits.until(() -> ReflectionHelpers.getField(login, "mSaltcode") != null);
        ((EditText) login.findViewById(R.id.pwd)).setText("abc12345");
        login.findViewById(R.id.login).performClick();
        // The screen finishes only once the login has gone through, so the home screen must be the
        // activity it started next.
        Waits.until(login::isFinishing);
        assertEquals(HomeActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        String saved = PrefAppStore.getPassword(login);
        // The stored value is encrypted, so the plain password must not appear anywhere in it.
        assertFalse(saved.contains("abc12345"));
        // Same intent, so same mobile: the fresh screen fills the password field from the stored
        // value.
        LoginActivity_InputPwd again = Robolectric.buildActivity(LoginActivity_InputPwd.class, intent).setup().get();
        assertEquals("abc12345", ((EditText) again.findViewById(R.id.pwd)).getText().toString());

        // Decrypting with any seed but the app's own must not recover the password; the test
        // expects an empty string.
        assertEquals("", Utils.decrypt("another_seed", saved));
    }
}
