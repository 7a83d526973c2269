/*
 * Robolectric tests that tap through registration, login, profile setup and password recovery,
 * typing into fields and clicking buttons as a user would. One server serves the whole class, and
 * each test works on its own phone numbers, so accounts made by one test do not disturb another.
 * The screens' requests are answered outside the test's steps, so the tests wait with Waits.until
 * or Backend.settle before each tap that needs an answer. Results are checked three ways: on the
 * server's accounts and requests, in PrefAppStore, and in the activities each screen starts.
 * passPictureCode, wrong and lastToast take care of the picture code, bad SMS codes and the two
 * toast forms.
 */
package com.norletia.picqas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norletia.picqas.adapter.GradeNewAdapter;
import com.norletia.picqas.model.GradeItem;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Utils;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StubServer;

/** Registering, setting up the profile and recovering a password, as a user taps through them. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Set once for the class; accounts, sessions, SMS codes and the request log all carry over
     * between tests.
     */
    private static StubServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = Backend.server();
    }

    @Test
    public void registerWithPhoneAndSmsCodeThenPassword() throws Exception {
        String mobile = "13800000001";
        Activity register = Robolectric.buildActivity(RegisterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class)).setup().get();
        type(register, R.id.phone, mobile);
        register.findViewById(R.id.send_identify_code).performClick();
        // The send button opens the picture-code dialog; passing it makes the server send the SMS
        // whose code lastSmsCode reads.
        passPictureCode();

        type(register, R.id.identify_code, server.accounts().lastSmsCode(mobile));
        register.findViewById(R.id.next).performClick();
        // The code is checked by the server before the next screen opens, so the test waits for
        // the start.
        Intent next = waitForNextActivity(register);
        assertEquals(RegisterPasswordActivity.class.getName(), next.getComponent().getClassName());

        Activity password = Robolectric.buildActivity(RegisterPasswordActivity.class, next).setup().get();
        type(password, R.id.password, "secret12");
        password.findViewById(R.id.next).performClick();
        // The screen finishes once the server has taken the password.
        Waits.until(() -> password.isFinishing());

        assertTrue(server.accounts().passwordIs(mobile, "secret12"));
        assertTrue(PrefAppStore.getUserLogin(password));
        assertEquals(mobile, PrefAppStore.getUserMobile(password));
        // Home opens at once, the profile setup over it once the profile has come (latest first)
        assertEquals(PersonSetMsgActivity.class.getName(), shadowOf(password).getNextStartedActivity().getComponent().getClassName());
        assertEquals(HomeActivity.class.getName(), shadowOf(password).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownNumberAtLoginRegistersInTheNewFlow() throws Exception {
        String mobile = "13800000002";
        Activity login = Robolectric.buildActivity(LoginActivity_InputMobile.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity_InputMobile.class)).setup().get();
        type(login, R.id.mobile_phone, mobile);
        // An unknown number is sent to Register_HaveMobile, which carries on with the number
        // already typed.
        login.findViewById(R.id.next).performClick();
        Intent next = waitForNextActivity(login);
        assertEquals(Register_HaveMobile.class.getName(), next.getComponent().getClassName());

        Activity register = Robolectric.buildActivity(Register_HaveMobile.class, next).setup().get();
        type(register, R.id.register_pwd, "secret12");
        // The send button here, as in the old flow, goes through the picture code before any SMS.
        register.findViewById(R.id.register_rs).performClick();
        passPictureCode();
        type(register, R.id.register_code, server.accounts().lastSmsCode(mobile));
        Backend.settle(); // the salt the screen asks for when it opens is in (a tap before it only asks again)
        register.findViewById(R.id.register_ok).performClick();
        Waits.until(() -> register.isFinishing());

        assertTrue(server.accounts().passwordIs(mobile, "secret12"));
        assertTrue(PrefAppStore.getUserLogin(register));
        assertEquals(mobile, PrefAppStore.getUserMobile(register));
        assertEquals(PersonSetMsgActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void profileSetupStoresNameAndGrade() throws Exception {
        String mobile = "13800000003";
        // Logs in without the screens: the account and a session are created directly on the
        // server.
        logIn(mobile, "secret12");
        PersonSetMsgActivity setup = openSetup();

        type(setup, R.id.user_name, "小明");
        GradeItem second = chooseSecondGrade(setup);
        assertEquals(second.name, ((TextView) setup.findViewById(R.id.user_grade)).getText().toString());
        // The grade is saved as soon as it is chosen, so the test waits for the server to hold it
        // before tapping OK.
        Waits.until(() -> second.name.equals(server.accounts().profile(mobile).get("edu_grade")));
        Backend.settle(); // the account the grade's save fetches after it is in, so it cannot land after the name's
        // OK saves the name; once it is saved, the screen finishes.
        setup.findViewById(R.id.next).performClick();
        Waits.until(() -> setup.isFinishing());

        Map<String, Object> perInfo = server.accounts().profile(mobile);
        assertEquals("小明", perInfo.get("loginname"));
        assertEquals(second.name, perInfo.get("edu_grade"));
        // The server holds the grade id as an integer, while GradeItem keeps it as a string.
        assertEquals(Integer.parseInt(second._id), perInfo.get("edu_grade_id"));
        // the app's own copy, from getPerInfo after the name was saved
        Waits.until(() -> PrefAppStore.getCurrentUserInfo(setup) != null
                && "小明".equals(PrefAppStore.getCurrentUserInfo(setup).getLoginname()));
        assertEquals(second.name, PrefAppStore.getCurrentUserInfo(setup).getEdu_grade());
    }

    @Test
    public void profileSetupOkOnThePreselectedGradeKeepsIt() throws Exception {
        String mobile = "13800000051";
        logIn(mobile, "secret12");
        PersonSetMsgActivity first = openSetup();
        GradeItem second = chooseSecondGrade(first);
        // the app's own copy, from the account the grade's save fetches
        Waits.until(() -> PrefAppStore.getCurrentUserInfo(first) != null
                && second.name.equals(PrefAppStore.getCurrentUserInfo(first).getEdu_grade()));
        // Lets the requests from the first setup end before a second setup opens.
        Backend.settle();

        // the setup opened again shows the stored grade chosen; OK as it is saves that grade again
        PersonSetMsgActivity again = openSetup();
        again.findViewById(R.id.rl_grade).performClick();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // Position 1 is the second grade, the one saved above, so the adapter shows the stored
        // grade as chosen.
        assertEquals(1, ((GradeNewAdapter) ((GridView) shown.findViewById(R.id.grade_list)).getAdapter()).getSelectedPosition());
        shown.findViewById(R.id.btn_sub).performClick();
        // The token is read before the wait so the lambda matches only this account's requests.
        String token = PrefAppStore.getToken(again);
        // Two grade saves from this account: one from the first setup, one from OK with the grade
        // unchanged.
        Waits.until(() -> server.requests().stream().filter(r -> r.path.equals("/api/user/updatePerInfo_v2_0")
                && r.token().equals(token) && r.has("edu_grade")).count() == 2);
        Backend.settle();

        Map<String, Object> perInfo = server.accounts().profile(mobile);
        assertEquals(second.name, perInfo.get("edu_grade"));
        assertEquals(Integer.parseInt(second._id), perInfo.get("edu_grade_id"));
    }

    @Test
    public void forgottenPasswordOldFlowSetsANewOne() throws Exception {
        String mobile = "13800000004";
        // The account exists first, so the reset flow is taken rather than registration.
        server.accounts().addAccount(mobile, "oldpass1");
        Activity find = Robolectric.buildActivity(FindPasswordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FindPasswordActivity.class).putExtra("mobile", mobile))
                .setup().get();
        find.findViewById(R.id.send_identify_code).performClick();
        passPictureCode();
        type(find, R.id.identify_code, server.accounts().lastSmsCode(mobile));
        find.findViewById(R.id.next).performClick();
        Intent next = waitForNextActivity(find);
        assertEquals(RegisterPasswordActivity.class.getName(), next.getComponent().getClassName());
        // A false fromwhere marks the reset path on the shared password screen; the default true
        // makes a missing extra fail.
        assertFalse(next.getBooleanExtra("fromwhere", true));

        Activity password = Robolectric.buildActivity(RegisterPasswordActivity.class, next).setup().get();
        type(password, R.id.password, "newpass1");
        password.findViewById(R.id.next).performClick();
        Waits.until(() -> password.isFinishing());
        assertTrue(server.accounts().passwordIs(mobile, "newpass1"));
        // Setting the password also closes the screen the reset started from.
        assertTrue(find.isFinishing());
        // The new password must then work in the real login screen.
        assertLogsInWith(mobile, "newpass1");
    }

    @Test
    public void forgottenPasswordNewFlowSetsANewOne() throws Exception {
        String mobile = "13800000005";
        server.accounts().addAccount(mobile, "oldpass1");
        Activity login = Robolectric.buildActivity(LoginActivity_InputPwd.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity_InputPwd.class).putExtra("mobile", mobile))
                .setup().get();
        login.findViewById(R.id.forgetpwd).performClick();
        // The forgot screen starts straight from the click, with no request to wait for.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgotPwdActivity_v4.class.getName(), next.getComponent().getClassName());

        Activity forgot = Robolectric.buildActivity(ForgotPwdActivity_v4.class, next).setup().get();
        type(forgot, R.id.forgot_pwd, "newpass1");
        // The send button goes through the picture code, and so to the SMS.
        forgot.findViewById(R.id.forgot_rs).performClick();
        passPictureCode();
        type(forgot, R.id.forgot_code, server.accounts().lastSmsCode(mobile));
        Backend.settle(); // the salt the screen asks for when it opens is in
        forgot.findViewById(R.id.forgot_ok).performClick();
        Waits.until(() -> forgot.isFinishing());
        assertTrue(server.accounts().passwordIs(mobile, "newpass1"));
        assertLogsInWith(mobile, "newpass1");
    }

    @Test
    public void aWrongSmsCodeIsRefused() throws Exception {
        // old registration: the code check refuses it and the password step does not open
        String first = "13800000011";
        Activity register = Robolectric.buildActivity(RegisterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class)).setup().get();
        type(register, R.id.phone, first);
        register.findViewById(R.id.send_identify_code).performClick();
        passPictureCode();
        // The typed code differs in every digit from the one the server sent.
        type(register, R.id.identify_code, wrong(server.accounts().lastSmsCode(first)));
        register.findViewById(R.id.next).performClick();
        Waits.until(() -> "验证码错误或已过期".equals(lastToast()));
        // With the code refused, the password step never starts.
        assertEquals(null, shadowOf(register).getNextStartedActivity());

        // new registration: no account is made
        String second = "13800000012";
        Activity haveMobile = Robolectric.buildActivity(Register_HaveMobile.class,
                new Intent(RuntimeEnvironment.getApplication(), Register_HaveMobile.class).putExtra("mobile", second))
                .setup().get();
        type(haveMobile, R.id.register_pwd, "secret12");
        haveMobile.findViewById(R.id.register_rs).performClick();
        passPictureCode();
        type(haveMobile, R.id.register_code, wrong(server.accounts().lastSmsCode(second)));
        // Clears the toast from the first part, which has the same text, so the wait below sees
        // only this screen's toast.
        ShadowToast.reset();
        Backend.settle(); // the salt the screen asks for when it opens is in
        haveMobile.findViewById(R.id.register_ok).performClick();
        Waits.until(() -> "验证码错误或已过期".equals(lastToast()));
        // The server holds no account for the number, and the screen stays open.
        assertEquals(null, server.accounts().account(second));
        assertFalse(haveMobile.isFinishing());

        // new password: the old one stays
        String third = "13800000013";
        server.accounts().addAccount(third, "oldpass1");
        Activity forgot = Robolectric.buildActivity(ForgotPwdActivity_v4.class,
                new Intent(RuntimeEnvironment.getApplication(), ForgotPwdActivity_v4.class).putExtra("mobile", third))
                .setup().get();
        type(forgot, R.id.forgot_pwd, "newpass1");
        forgot.findViewById(R.id.forgot_rs).performClick();
        passPictureCode();
        type(forgot, R.id.forgot_code, wrong(server.accounts().lastSmsCode(third)));
        Backend.settle(); // the salt the screen asks for when it opens is in
        forgot.findViewById(R.id.forgot_ok).performClick();
        // This screen's toast text differs from the two registration screens.
        Waits.until(() -> "验证码错误".equals(lastToast()));
        // The old password still works, since the server did not change it.
        assertTrue(server.accounts().passwordIs(third, "oldpass1"));
        assertFalse(forgot.isFinishing());
    }

    @Test
    public void registerAndResetFollowWhetherTheNumberIsKnown() throws Exception {
        // a registered number cannot register again: no SMS, the "already registered" choice
        String known = "13800000021";
        server.accounts().addAccount(known, "oldpass1");
        Activity register = Robolectric.buildActivity(RegisterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class)).setup().get();
        type(register, R.id.phone, known);
        register.findViewById(R.id.send_identify_code).performClick();
        // A known number gets the "already registered" dialog instead of a picture code.
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // No SMS code was made for the number.
        assertEquals(null, server.accounts().lastSmsCode(known));
        // The dialog's confirm closes registration and stores the number for the login screens.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_sub).performClick();
        assertTrue(register.isFinishing());
        assertEquals(known, PrefAppStore.getPhoneNu(register));

        // an unknown number cannot reset a password: it is sent to registration
        String unknown = "13800000022";
        Activity find = Robolectric.buildActivity(FindPasswordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FindPasswordActivity.class).putExtra("mobile", unknown))
                .setup().get();
        find.findViewById(R.id.send_identify_code).performClick();
        // An unknown number goes to registration, carrying its number, and no SMS is sent.
        Intent next = waitForNextActivity(find);
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(unknown, next.getStringExtra("mobile"));
        assertEquals(null, server.accounts().lastSmsCode(unknown));
    }

    @Test
    public void aWrongPictureCodeSendsNoSmsAndShowsANewPicture() throws Exception {
        String mobile = "13800000031";
        Activity register = Robolectric.buildActivity(Register_NoMobile.class,
                new Intent(RuntimeEnvironment.getApplication(), Register_NoMobile.class)).setup().get();
        type(register, R.id.register_phone, mobile);
        type(register, R.id.register_pwd, "secret12");
        register.findViewById(R.id.register_rs).performClick();
        // The dialog opens from the send button; its picture loads later, so both waits are
        // needed.
        Waits.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView picture = (ImageView) dialog.findViewById(R.id.iv_verifycode_image);
        Waits.until(() -> picture.getDrawable() != null);
        // The first picture is kept so a later one can be told apart by identity.
        Drawable first = picture.getDrawable();

        ((EditText) dialog.findViewById(R.id.et_input_code)).setText(wrong(server.accounts().lastCaptchaCode()));
        dialog.findViewById(R.id.btn_right).performClick();
        // A wrong code loads a new picture into the same dialog, which stays open with its
        // message.
        Waits.until(() -> picture.getDrawable() != first);
        assertTrue(dialog.isShowing());
        assertEquals("识别码输入错误", ((TextView) dialog.findViewById(R.id.tv_toast)).getText().toString());
        // No SMS went out for the wrong code.
        assertEquals(null, server.accounts().lastSmsCode(mobile));

        // The right code for the new picture sends the SMS.
        passPictureCode();
        assertTrue(server.accounts().lastSmsCode(mobile) != null);
    }

    @Test
    public void aNameAnotherUserHasIsRefused() throws Exception {
        server.accounts().addAccount("13800000041", "secret12"); // named 用户0041 by the server
        String mobile = "13800000042";
        logIn(mobile, "secret12");
        PersonSetMsgActivity setup = Robolectric.buildActivity(PersonSetMsgActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonSetMsgActivity.class)).setup().get();
        // The name the server gave the other account.
        type(setup, R.id.user_name, "用户0041");
        setup.findViewById(R.id.next).performClick();
        // The server refuses the name; the screen stays open.
        Waits.until(() -> "该昵称已被使用".equals(lastToast()));
        assertFalse(setup.isFinishing());
        // The account keeps its server-given name.
        assertEquals("用户0042", server.accounts().profile(mobile).get("loginname"));
    }

    /** The profile setup as the app opens it after a login, once its grades are in. */
    private static PersonSetMsgActivity openSetup() throws Exception {
        // Built as the app opens it; the grade list it fetches decides whether the grade dialog
        // has items.
        PersonSetMsgActivity setup = Robolectric.buildActivity(PersonSetMsgActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonSetMsgActivity.class)).setup().get();
        // Waits for the fetched grades to be stored, so the grade dialog can show them.
        Waits.until(() -> Utils.getUserGradeCount(setup) > 0);
        return setup;
    }

    /** Opens the setup's grade dialog, taps its second grade and OK; gives that grade. */
    private static GradeItem chooseSecondGrade(PersonSetMsgActivity setup) {
        setup.findViewById(R.id.rl_grade).performClick();
        AlertDialog grades = ShadowAlertDialog.getLatestAlertDialog();
        GridView list = (GridView) grades.findViewById(R.id.grade_list);
        // The adapter's item 1 is the second grade, read before the click chooses it.
        GradeItem second = (GradeItem) list.getAdapter().getItem(1);
        // A click on position 1 with id 1 chooses it the way a tap on the grid does.
        list.performItemClick(null, 1, 1);
        // OK confirms the grade; the save happens after the method returns, so callers wait for
        // it.
        grades.findViewById(R.id.btn_sub).performClick();
        return second;
    }

    /** The password screen of the login: typing the password opens Home when the server takes it. */
    private static void assertLogsInWith(String mobile, String password) throws Exception {
        // the earlier flow finishes first; started activities are listed app-wide, so its Home must
        // not pass for this login's
        int[] seen = {-1};
        // Holds the time of the last change in the request count; seen starts at -1, so the first
        // poll always counts as a change.
        long[] quietSince = {0};
        Waits.until(() -> {
            if (server.requests().size() != seen[0]) {
                seen[0] = server.requests().size();
                quietSince[0] = System.currentTimeMillis();
            }
            // Done once no new request has come for 300 ms, taken as the earlier flow having
            // settled.
            return System.currentTimeMillis() - quietSince[0] > 300;
        });
        // Drains every activity start queued so far, so only this login's start can be found next.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        // Logs out in the stored state so the login screen starts as for a user who is not logged
        // in.
        PrefAppStore.setUserLogin(RuntimeEnvironment.getApplication(), false);
        PrefAppStore.setToken(RuntimeEnvironment.getApplication(), "");
        Activity login = Robolectric.buildActivity(LoginActivity_InputPwd.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity_InputPwd.class).putExtra("mobile", mobile))
                .setup().get();
        type(login, R.id.pwd, password);
        // the screen asks for the account's salt as it opens; a tap before it has come only asks again
        Waits.until(() -> ReflectionHelpers.getField(login, "mSaltcode") != null);
        login.findViewById(R.id.login).performClick();
        // Home opens only once the server accepts the password.
        Intent home = waitForNextActivity(login);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(PrefAppStore.getUserLogin(login));
    }

    /**
     * Puts the account on the server and stores a fresh session token and the login flag, as a
     * finished login would.
     */
    private static void logIn(String mobile, String password) {
        server.accounts().addAccount(mobile, password);
        PrefAppStore.setToken(RuntimeEnvironment.getApplication(), server.accounts().openSession(mobile));
        PrefAppStore.setUserLogin(RuntimeEnvironment.getApplication(), true);
    }

    /** The picture-code dialog the send button opens: type the code shown and confirm, which sends the SMS. */
    private static void passPictureCode() throws Exception {
        // The dialog is polled for until it shows, as it opens after a request.
        Waits.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        Waits.until(() -> ((ImageView) dialog.findViewById(R.id.iv_verifycode_image)).getDrawable() != null);
        ((EditText) dialog.findViewById(R.id.et_input_code)).setText(server.accounts().lastCaptchaCode());
        dialog.findViewById(R.id.btn_right).performClick();
        // The dialog closes only on a right code; a wrong one keeps it open with a new picture.
        Waits.until(() -> !dialog.isShowing());
    }

    /** The same number of characters, every digit another one. */
    private static String wrong(String code) {
        StringBuilder b = new StringBuilder();
        for (char c : code.toCharArray()) {
            // Each digit is raised by one and 9 wraps to 0, e.g. "1239" gives "2340", so the code
            // keeps its length and no digit stays the same.
            b.append(c == '9' ? '0' : (char) (c + 1));
        }
        return b.toString();
    }

    /** The text of the latest toast: plain (Utils.showToast) or the app's own layout (AppUtils.showTextToast). */
    private static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        // No toast yet gives null, so the polls above can keep waiting.
        if (toast == null) {
            return null;
        }
        // A plain toast has no custom view, and its text comes from the shadow; the app's own
        // toasts keep it in text_only_tv.
        if (toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return ((TextView) toast.getView().findViewById(R.id.text_only_tv)).getText().toString();
    }

    private static Intent waitForNextActivity(Activity from) throws Exception {
        // A one-slot array lets the lambda store the intent it finds, which a captured local
        // cannot hold.
        Intent[] next = new Intent[1];
        Waits.until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Sets the text directly, with no key events, as the tests read the fields only when a button
     * is clicked.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
