/*
 * Drives the app's account flows through real activities under Robolectric: first login by phone,
 * the combined login screen, password change, logout, an expired session, the social-login
 * buttons, and the refusals behind them. The server comes once per class from Backend.server().
 * Each test then registers its own mobile number so accounts never collide on that shared server.
 * A flow chains by taking the intent one screen started and building the next activity from it.
 * Network answers are awaited with Waits.until. Results are checked both in PrefAppStore and on
 * the server (accounts, requests). The static helpers at the end hold the tapping, typing and
 * inspection rules every test relies on.
 */
package com.norletia.picqas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.XXBHttpResponseHandler;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.widget.YesNoDialog;
import com.norletia.util.AppUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StubServer;

/** The account jobs: log in, change the password, log out, an expired session. */
@RunWith(RobolectricTestRunner.class)
public class LoginAccountTest {
    /**
     * Compared by exact text with the pushed-out dialog's title, so two tests break if the app
     * changes this string.
     */
    private static final String PUSHED_OUT = "你的账号已经在其他设备上登录，重新登录后才能继续使用";
    private static StubServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = Backend.server();
    }

    /** Each test starts as a new process of the app: no re-login dialog of an earlier test's screens counts as showing. */
    @Before
    public void newProcess() {
        // isShowing is a static field of a loaded class, so it outlives one test's activities. It
        // is reset by reflection before each test; left true, a later test's pushed-out dialog
        // could be taken as already shown.
        ReflectionHelpers.setStaticField(XXBHttpResponseHandler.class, "isShowing", false);
    }

    @Test
    public void phoneFirstLoginStoresTheSessionAndOpensHome() throws Exception {
        String mobile = "13810000001";
        server.accounts().addAccount(mobile, "secret1");
        Context app = RuntimeEnvironment.getApplication();

        // a "needs login" tap: AppUtils.startLoginActivity, no number known yet
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // With no number known, startLoginActivity starts the mobile-entry screen.
        // getNextStartedActivity removes that intent from the shadow queue, so later reads see
        // only newer starts.
        AppUtils.startLoginActivity(from);
        Intent toMobile = shadowOf(from).getNextStartedActivity();
        assertEquals(LoginActivity_InputMobile.class.getName(), toMobile.getComponent().getClassName());

        LoginActivity_InputMobile inputMobile =
                Robolectric.buildActivity(LoginActivity_InputMobile.class, toMobile).setup().get();
        type(inputMobile, R.id.mobile_phone, mobile);
        tap(inputMobile, R.id.next);
        // Checking the number is a network call, so the test polls with peekNextStartedActivity,
        // which leaves the intent queued for the getNextStartedActivity on the next line.
        Waits.until(() -> shadowOf(inputMobile).peekNextStartedActivity() != null);
        Intent toPwd = shadowOf(inputMobile).getNextStartedActivity();
        assertEquals(LoginActivity_InputPwd.class.getName(), toPwd.getComponent().getClassName());

        LoginActivity_InputPwd inputPwd =
                Robolectric.buildActivity(LoginActivity_InputPwd.class, toPwd).setup().get();
        // The password screen fetches the salt when it opens; waiting for saltArrived makes the
        // login tap happen with mSaltcode already set.
        Waits.until(() -> saltArrived(inputPwd));
        type(inputPwd, R.id.pwd, "secret1");
        tap(inputPwd, R.id.login);
        // The screen finishes after a successful login, so isFinishing marks that the server's
        // answer has been handled.
        Waits.until(() -> inputPwd.isFinishing());

        assertEquals(HomeActivity.class.getName(),
                shadowOf(inputPwd).getNextStartedActivity().getComponent().getClassName());
        // The whole stored session is checked: login flag, the user id the server assigned,
        // mobile, user info and a non-empty token.
        assertTrue(PrefAppStore.getUserLogin(app));
        assertEquals(server.accounts().account(mobile).userId, PrefAppStore.getUserId(app));
        assertEquals(mobile, PrefAppStore.getUserMobile(app));
        assertNotNull(PrefAppStore.getCurrentUserInfo(app));
        assertEquals(mobile, PrefAppStore.getCurrentUserInfo(app).getMobile());
        assertFalse(PrefAppStore.getToken(app).isEmpty());
    }

    @Test
    public void combinedLoginScreenLogsInWithPhoneAndPassword() throws Exception {
        String mobile = "13810000002";
        server.accounts().addAccount(mobile, "secret2");
        Context app = RuntimeEnvironment.getApplication();

        // a new install: Home's first calls bind the device (401 without a session), then tab 1 asks for login
        HomeActivity from = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A non-empty JID in prefs marks that Home's device bind has answered; the push-service
        // check at the end of the test needs that JID.
        Waits.until(() -> !PrefAppStore.getJID(app).isEmpty());
        // rb_error_book is one of the tabs that need login, so with no session the click starts
        // LoginActivity instead of switching tabs.
        from.findViewById(R.id.rb_error_book).performClick();
        Intent toLogin = shadowOf(from).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        type(login, R.id.phone, mobile);
        type(login, R.id.password, "secret2");
        // The combined screen's buttons ignore quick repeat taps, so this tap goes through
        // tapAfterAPause.
        tapAfterAPause(login, R.id.login);
        Waits.until(() -> login.isFinishing());

        assertEquals(HomeActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(PrefAppStore.getUserLogin(app));
        assertEquals(server.accounts().account(mobile).userId, PrefAppStore.getUserId(app));
        assertEquals(mobile, PrefAppStore.getCurrentUserInfo(app).getMobile());
        // getNextStartedService removes each service intent it returns, so the poll skips any
        // earlier services until one whose action contains "xmpp" appears.
        Waits.until(() -> { // the push service starts, with the JID the device bind gave
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            return service != null && String.valueOf(service.getAction()).contains("xmpp");
        });
        assertEquals("登录成功", latestToast());
    }

    @Test
    public void changePasswordFromTheProfileChangesItOnTheServer() throws Exception {
        String mobile = "13810000003";
        server.accounts().addAccount(mobile, "oldpass3");
        // logIn returns the Home intent the password screen started; building Home from it gives a
        // Home with a stored session.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, logIn(mobile, "oldpass3")).setup().get();

        Intent toDetail = tapInMineTab(home, R.id.tv_edit_user);
        assertEquals(PersonalDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        PersonalDetailActivity detail = Robolectric.buildActivity(PersonalDetailActivity.class, toDetail).setup().get();
        tap(detail, R.id.password_rl);
        Intent toChange = shadowOf(detail).getNextStartedActivity();
        assertEquals(ChangePwdActivity.class.getName(), toChange.getComponent().getClassName());

        ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class, toChange).setup().get();
        type(change, R.id.change_pwd1, "oldpass3");
        type(change, R.id.change_pwd2, "newpass3");
        tap(change, R.id.change_ok);
        Waits.until(() -> change.isFinishing());

        assertTrue(server.accounts().passwordIs(mobile, "newpass3"));
        assertEquals("修改成功", latestToast());
    }

    @Test
    public void logoutFromSettingsEndsTheSessionAndOpensLogin() throws Exception {
        String mobile = "13810000004";
        server.accounts().addAccount(mobile, "secret4");
        Context app = RuntimeEnvironment.getApplication();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, logIn(mobile, "secret4")).setup().get();
        // Kept to check that logout sent this token and that the stored token no longer equals it.
        String token = PrefAppStore.getToken(app);

        Intent toSettings = tapInMineTab(home, R.id.tv_setting);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, toSettings).setup().get();
        tap(settings, R.id.exit_btn);
        // shownDialog returns only a showing YesNoDialog. Here its right button confirms the exit.
        Dialog confirm = shownDialog();
        assertEquals("确定要退出当前账号？", titleOf(confirm));
        confirm.findViewById(R.id.right).performClick();
        Waits.until(() -> settings.isFinishing());

        // The logout request must carry the session's token, not only reach the logout path.
        assertTrue(server.requests().stream().anyMatch(
                r -> r.path.equals("/api/user/logout") && r.token().equals(token)));
        Intent toLogin = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertFalse(PrefAppStore.getUserLogin(app));
        assertEquals("", PrefAppStore.getUserId(app));
        assertFalse(PrefAppStore.getToken(app).equals(token));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        // After logout the login screen is prefilled with the mobile of the account that just
        // left.
        assertEquals(mobile, ((EditText) login.findViewById(R.id.phone)).getText().toString());
    }

    @Test
    public void expiredSessionShowsPushedOutDialogThenRebindsAndOpensLogin() throws Exception {
        String mobile = "13810000005";
        server.accounts().addAccount(mobile, "secret5");
        Context app = RuntimeEnvironment.getApplication();
        // logIn's returned intent is not used: only the session it stores in PrefAppStore matters
        // here.
        logIn(mobile, "secret5");
        String token = PrefAppStore.getToken(app);
        // From here the server refuses this account's tokens, so the next authenticated call gets
        // the refusal.
        server.accounts().expireSessions(mobile);

        // an authenticated call: the user changes the password
        ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        type(change, R.id.change_pwd1, "secret5");
        type(change, R.id.change_pwd2, "newpass5");
        tap(change, R.id.change_ok);
        Waits.until(() -> shownDialog() != null);

        Dialog pushedOut = shownDialog();
        assertEquals(PUSHED_OUT, titleOf(pushedOut));
        // btn_confirm is the pushed-out dialog's single button; the wait then polls until a screen
        // has started.
        pushedOut.findViewById(R.id.btn_confirm).performClick();
        Waits.until(() -> shadowOf(change).peekNextStartedActivity() != null);

        Intent next = shadowOf(change).getNextStartedActivity();
        // The refusal leads to the password screen for the same number, so the user logs in again
        // without retyping the mobile.
        assertEquals(LoginActivity_InputPwd.class.getName(), next.getComponent().getClassName());
        assertEquals(mobile, next.getStringExtra("mobile"));
        // A device bind is sent with the old token, and the stored session is then cleared and its
        // token replaced.
        assertTrue(server.requests().stream().anyMatch(
                r -> r.path.equals("/api/device/bind") && r.token().equals(token)));
        assertFalse(PrefAppStore.getUserLogin(app));
        assertFalse(PrefAppStore.getToken(app).equals(token));
        // The refused change left the server's password unchanged.
        assertTrue(server.accounts().passwordIs(mobile, "secret5"));
    }

    @Test
    public void qqWeiboAndWechatButtonsLeaveTheUserLoggedOut() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // a Weibo client is there, so the Weibo button reaches the SSO stand-in
        PackageInfo weibo = new PackageInfo();
        // A package with this name and versionCode 300 is registered in the shadow package
        // manager, so the app's check for that client passes.
        weibo.packageName = "com.sina.weibo";
        weibo.versionCode = 300;
        shadowOf(app.getPackageManager()).installPackage(weibo);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // Each tap waits out the quick-tap guard. The three buttons end in: no toast, the
        // not-installed toast, and the cancelled-authorisation toast.
        tapAfterAPause(login, R.id.qq_login);
        assertEquals(null, latestToast());
        tapAfterAPause(login, R.id.weixin_login);
        assertEquals("您尚未安装微信", latestToast());
        tapAfterAPause(login, R.id.weibo_login);
        assertEquals("取消授权", latestToast());

        assertFalse(login.isFinishing());
        assertFalse(PrefAppStore.getUserLogin(app));
        assertEquals("", PrefAppStore.getToken(app));
        // None of the three buttons reached the server's open-id login.
        assertTrue(server.requests().stream().noneMatch(r -> r.path.equals("/api/user/loginByOpenId")));
    }

    // ---- the rules these rest on ------------------------------------------------------------

    @Test
    public void wrongPasswordIsRefusedAndNothingIsStored() throws Exception {
        String mobile = "13810000011";
        server.accounts().addAccount(mobile, "right11");
        Context app = RuntimeEnvironment.getApplication();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phone, mobile);
        type(login, R.id.password, "wrong11");
        tapAfterAPause(login, R.id.login);
        Waits.until(() -> shownDialog() != null);
        Dialog refused = shownDialog();
        // The wrong-password dialog offers password recovery on its right button instead of a
        // plain confirm.
        assertEquals("密码错误", titleOf(refused));
        assertEquals("找回密码", ((TextView) refused.findViewById(R.id.right)).getText().toString());
        assertFalse(login.isFinishing());

        // The same wrong password on the stepwise password screen, opened as logIn opens it,
        // answers with a toast instead of a dialog.
        Intent intent = new Intent(app, LoginActivity_InputPwd.class).putExtra("mobile", mobile);
        LoginActivity_InputPwd inputPwd = Robolectric.buildActivity(LoginActivity_InputPwd.class, intent).setup().get();
        Waits.until(() -> saltArrived(inputPwd));
        type(inputPwd, R.id.pwd, "wrong11");
        tap(inputPwd, R.id.login);
        Waits.until(() -> "密码错误".equals(latestToast()));
        assertFalse(inputPwd.isFinishing());

        // Neither path stored a flag, token, password or user id.
        assertFalse(PrefAppStore.getUserLogin(app));
        assertEquals("", PrefAppStore.getToken(app));
        assertEquals("", PrefAppStore.getPassword(app));
        assertEquals("", PrefAppStore.getUserId(app));
    }

    @Test
    public void unknownAndInvalidNumbersDoNotReachThePassword() throws Exception {
        LoginActivity_InputMobile inputMobile = Robolectric.buildActivity(LoginActivity_InputMobile.class).setup().get();
        // With 7 digits the next button is not clickable. tap would fail its own assertion here,
        // so the state is read directly.
        type(inputMobile, R.id.mobile_phone, "1380000");
        assertFalse(inputMobile.findViewById(R.id.next).isClickable());

        // Eleven digits starting with 2 pass the length rule but are refused locally with a toast,
        // and no screen starts.
        type(inputMobile, R.id.mobile_phone, "23800000012");
        tap(inputMobile, R.id.next);
        Waits.until(() -> "手机号不合法，请重新输入。".equals(latestToast()));
        assertEquals(null, shadowOf(inputMobile).getNextStartedActivity());

        // a number nobody registered goes to registration with the number
        type(inputMobile, R.id.mobile_phone, "13810000012");
        tap(inputMobile, R.id.next);
        Waits.until(() -> shadowOf(inputMobile).peekNextStartedActivity() != null);
        Intent next = shadowOf(inputMobile).getNextStartedActivity();
        assertEquals(Register_HaveMobile.class.getName(), next.getComponent().getClassName());
        assertEquals("13810000012", next.getStringExtra("mobile"));

        // The same unregistered number on the combined screen gives an account-missing dialog and
        // leaves the user logged out.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phone, "13810000012");
        type(login, R.id.password, "secret12");
        tapAfterAPause(login, R.id.login);
        Waits.until(() -> shownDialog() != null);
        assertEquals("账号不存在，先来注册一个吧", titleOf(shownDialog()));
        assertFalse(PrefAppStore.getUserLogin(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void homeTabsOneToThreeNeedLogin() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager pager = (ViewPager) home.findViewById(R.id.home_viewpager);
        // Without a session each of the three tabs starts LoginActivity for result with request
        // code 10003, and the pager stays on item 0.
        for (int tab : new int[] {R.id.rb_error_book, R.id.rb_tab_find, R.id.rb_tab_mine}) {
            ((RadioButton) home.findViewById(tab)).performClick();
            ShadowActivity.IntentForResult next = shadowOf(home).getNextStartedActivityForResult();
            assertEquals(LoginActivity.class.getName(), next.intent.getComponent().getClassName());
            assertEquals(10003, next.requestCode);
            assertEquals(0, pager.getCurrentItem());
        }

        String mobile = "13810000013";
        server.accounts().addAccount(mobile, "secret13");
        // logIn stores the session in prefs that the Home already open here also reads, so no new
        // Home is built.
        logIn(mobile, "secret13");
        // Drops any starts left from the loop, so the null check below sees only what this click
        // started.
        shadowOf(home).clearNextStartedActivities();
        ((RadioButton) home.findViewById(R.id.rb_tab_find)).performClick();
        assertEquals(null, shadowOf(home).getNextStartedActivityForResult());
        // Logged in, rb_tab_find switches the pager to item 2 and starts nothing.
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void aPushedOutAnswerToALeftScreenDoesNotSilenceTheNextOne() throws Exception {
        String mobile = "13810000015";
        server.accounts().addAccount(mobile, "secret15");
        logIn(mobile, "secret15");
        server.accounts().expireSessions(mobile);

        // the user sends a new password and leaves the screen before the answer (401) comes
        ChangePwdActivity left = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        type(left, R.id.change_pwd1, "secret15");
        type(left, R.id.change_pwd2, "newpass15");
        tap(left, R.id.change_ok);
        // The screen is finished before the refused answer arrives. That answer shows the
        // no-network toast and no dialog.
        left.finish();
        Waits.until(() -> "没有网络了，检查一下吧！".equals(latestToast()));
        // The next refusal on an open screen must still bring up the dialog and lead to the login
        // screen.
        assertEquals(null, shownDialog());

        // the next refused call on an open screen still says so
        ChangePwdActivity open = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        type(open, R.id.change_pwd1, "secret15");
        type(open, R.id.change_pwd2, "newpass15");
        tap(open, R.id.change_ok);
        Waits.until(() -> shownDialog() != null);
        assertEquals(PUSHED_OUT, titleOf(shownDialog()));
        shownDialog().findViewById(R.id.btn_confirm).performClick();
        Waits.until(() -> shadowOf(open).peekNextStartedActivity() != null);
    }

    @Test
    public void changePasswordRefusesAWrongOldPasswordAndBadNewOnes() throws Exception {
        String mobile = "13810000014";
        server.accounts().addAccount(mobile, "oldpass14");
        logIn(mobile, "oldpass14");
        ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();

        type(change, R.id.change_pwd1, "oldpass14");
        type(change, R.id.change_pwd2, "12345");
        // A 5-character new password keeps change_ok disabled. A 17-character one enables it, but
        // the tap gives the 6–16 length toast.
        assertFalse(change.findViewById(R.id.change_ok).isEnabled());
        type(change, R.id.change_pwd2, "12345678901234567");
        tap(change, R.id.change_ok);
        assertEquals("新密码请输入6-16位", latestToast());
        // Chinese characters in the new password are refused by the app before any request.
        type(change, R.id.change_pwd2, "新密码abcdef");
        tap(change, R.id.change_ok);
        assertEquals("新密码中不能包含中文字符哦~", latestToast());

        // A wrong old password reaches the server, which refuses it. The screen stays open and the
        // old password still holds.
        type(change, R.id.change_pwd1, "notmine14");
        type(change, R.id.change_pwd2, "newpass14");
        tap(change, R.id.change_ok);
        Waits.until(() -> "密码错误，修改失败".equals(latestToast()));
        assertFalse(change.isFinishing());
        assertTrue(server.accounts().passwordIs(mobile, "oldpass14"));
    }

    // ---------------------------------------------------------------------------------------------

    /** Logs in through the app's password screen (as startLoginActivity opens it); returns its Home intent. */
    static Intent logIn(String mobile, String password) throws Exception {
        // Opens the password screen directly with the "mobile" extra, skipping the mobile-entry
        // screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity_InputPwd.class);
        intent.putExtra("mobile", mobile);
        LoginActivity_InputPwd screen = Robolectric.buildActivity(LoginActivity_InputPwd.class, intent).setup().get();
        Waits.until(() -> saltArrived(screen));
        type(screen, R.id.pwd, password);
        tap(screen, R.id.login);
        Waits.until(() -> screen.isFinishing());
        // Returns the Home intent and removes it from this screen's queue.
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Opens Home's mine tab and taps one of its rows; returns the screen it starts. */
    static Intent tapInMineTab(HomeActivity home, int id) throws Exception {
        ((RadioButton) home.findViewById(R.id.rb_tab_mine)).performClick();
        // The tab's rows may appear only after the click has been handled, so the row is awaited
        // before it is tapped.
        Waits.until(() -> home.findViewById(id) != null);
        home.findViewById(id).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * LoginActivity's buttons ignore a tap within 0.8 s of the last one anywhere in the app
     * (Utils.isFastDoubleClick keeps the time in a static): a user's taps are further apart.
     */
    static void tapAfterAPause(Activity activity, int id) throws Exception {
        // 900 ms leaves 100 ms over the 0.8 s window. The wait runs on the wall clock, not on
        // Robolectric's scheduler clock.
        long at = System.currentTimeMillis() + 900;
        Waits.until(() -> System.currentTimeMillis() >= at);
        tap(activity, id);
        // Runs the work the click posted to the main looper, so the caller's toast or dialog
        // checks see its result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the latest toast, plain or with the app's own toast layout. */
    static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        // No toast shown in this test gives null, which the social-button test expects after the
        // first button.
        if (toast == null) {
            return null;
        }
        // The app's own toast layout puts its text in text_only_tv. ShadowToast's text covers only
        // toasts made with plain text.
        if (toast.getView() != null && toast.getView().findViewById(R.id.text_only_tv) != null) {
            return ((TextView) toast.getView().findViewById(R.id.text_only_tv)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** The app's own dialog (a YesNoDialog) on screen now, or null. */
    static Dialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed dialog, or one of another class, gives null, so Waits.until(shownDialog() !=
        // null) waits for a showing YesNoDialog.
        return d instanceof YesNoDialog && d.isShowing() ? d : null;
    }

    static String titleOf(Dialog dialog) {
        // The title is read from the dialog's R.id.title view.
        return ((TextView) dialog.findViewById(R.id.title)).getText().toString();
    }

    /** Types into the screen's own text field. */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A tap reaches a view only when the screen lets it be tapped. */
    static void tap(Activity activity, int id) {
        View v = activity.findViewById(id);
        // performClick runs the listener even on a disabled view. The assertion keeps tests from
        // reaching code a user could not reach.
        assertTrue("view can be tapped", v.isClickable() && v.isEnabled());
        v.performClick();
    }

    /** The password screen asks for the account's salt when it opens; its answer has arrived. */
    static boolean saltArrived(Activity screen) throws Exception {
        // getDeclaredField looks only at the activity's own class. If mSaltcode is renamed or
        // moved to a superclass, it throws instead of returning false.
        java.lang.reflect.Field f = screen.getClass().getDeclaredField("mSaltcode");
        f.setAccessible(true);
        // mSaltcode is null until the salt answer has been stored.
        return f.get(screen) != null;
    }
}
