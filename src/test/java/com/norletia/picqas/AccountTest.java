package com.norletia.picqas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norletia.picqas.model.GradeItem;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Utils;

import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StubServer;

/** Registering, setting up the profile and recovering a password, as a user taps through them. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private static StubServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = new StubServer();
        server.start();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    @Test
    public void registerWithPhoneAndSmsCodeThenPassword() throws Exception {
        String mobile = "13800000001";
        Activity register = Robolectric.buildActivity(RegisterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class)).setup().get();
        type(register, R.id.phone, mobile);
        register.findViewById(R.id.send_identify_code).performClick();
        passPictureCode();

        type(register, R.id.identify_code, server.accounts().lastSmsCode(mobile));
        register.findViewById(R.id.next).performClick();
        Intent next = waitForNextActivity(register);
        assertEquals(RegisterPasswordActivity.class.getName(), next.getComponent().getClassName());

        Activity password = Robolectric.buildActivity(RegisterPasswordActivity.class, next).setup().get();
        type(password, R.id.password, "secret12");
        password.findViewById(R.id.next).performClick();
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
        login.findViewById(R.id.next).performClick();
        Intent next = waitForNextActivity(login);
        assertEquals(Register_HaveMobile.class.getName(), next.getComponent().getClassName());

        Activity register = Robolectric.buildActivity(Register_HaveMobile.class, next).setup().get();
        type(register, R.id.register_pwd, "secret12");
        register.findViewById(R.id.register_rs).performClick();
        passPictureCode();
        type(register, R.id.register_code, server.accounts().lastSmsCode(mobile));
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
        logIn(mobile, "secret12");
        PersonSetMsgActivity setup = Robolectric.buildActivity(PersonSetMsgActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonSetMsgActivity.class)).setup().get();
        Waits.until(() -> Utils.getUserGradeCount(setup) > 0);

        type(setup, R.id.user_name, "小明");
        setup.findViewById(R.id.rl_grade).performClick();
        AlertDialog grades = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        GridView list = (GridView) grades.findViewById(R.id.grade_list);
        GradeItem second = (GradeItem) list.getAdapter().getItem(1);
        list.performItemClick(null, 1, 1);
        grades.findViewById(R.id.btn_sub).performClick();
        assertEquals(second.name, ((TextView) setup.findViewById(R.id.user_grade)).getText().toString());
        Waits.until(() -> second.name.equals(server.accounts().profile(mobile).get("edu_grade")));
        setup.findViewById(R.id.next).performClick();
        Waits.until(() -> setup.isFinishing());

        Map<String, Object> perInfo = server.accounts().profile(mobile);
        assertEquals("小明", perInfo.get("loginname"));
        assertEquals(second.name, perInfo.get("edu_grade"));
        assertEquals(Integer.parseInt(second._id), perInfo.get("edu_grade_id"));
        // the app's own copy, from getPerInfo after the name was saved
        Waits.until(() -> PrefAppStore.getCurrentUserInfo(setup) != null
                && "小明".equals(PrefAppStore.getCurrentUserInfo(setup).getLoginname()));
        assertEquals(second.name, PrefAppStore.getCurrentUserInfo(setup).getEdu_grade());
    }

    @Test
    public void forgottenPasswordOldFlowSetsANewOne() throws Exception {
        String mobile = "13800000004";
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
        assertFalse(next.getBooleanExtra("fromwhere", true));

        Activity password = Robolectric.buildActivity(RegisterPasswordActivity.class, next).setup().get();
        type(password, R.id.password, "newpass1");
        password.findViewById(R.id.next).performClick();
        Waits.until(() -> password.isFinishing());
        assertTrue(server.accounts().passwordIs(mobile, "newpass1"));
        assertTrue(find.isFinishing());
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
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgotPwdActivity_v4.class.getName(), next.getComponent().getClassName());

        Activity forgot = Robolectric.buildActivity(ForgotPwdActivity_v4.class, next).setup().get();
        type(forgot, R.id.forgot_pwd, "newpass1");
        forgot.findViewById(R.id.forgot_rs).performClick();
        passPictureCode();
        type(forgot, R.id.forgot_code, server.accounts().lastSmsCode(mobile));
        forgot.findViewById(R.id.forgot_ok).performClick();
        Waits.until(() -> forgot.isFinishing());
        assertTrue(server.accounts().passwordIs(mobile, "newpass1"));
        assertLogsInWith(mobile, "newpass1");
    }

    /** The password screen of the login: typing the password opens Home when the server takes it. */
    private static void assertLogsInWith(String mobile, String password) throws Exception {
        PrefAppStore.setUserLogin(RuntimeEnvironment.getApplication(), false);
        PrefAppStore.setToken(RuntimeEnvironment.getApplication(), "");
        Activity login = Robolectric.buildActivity(LoginActivity_InputPwd.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity_InputPwd.class).putExtra("mobile", mobile))
                .setup().get();
        type(login, R.id.pwd, password);
        // the screen asks for the account's salt as it opens; a tap before it has come only asks again
        Waits.until(() -> ReflectionHelpers.getField(login, "mSaltcode") != null);
        login.findViewById(R.id.login).performClick();
        Intent home = waitForNextActivity(login);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(PrefAppStore.getUserLogin(login));
    }

    private static void logIn(String mobile, String password) {
        server.accounts().addAccount(mobile, password);
        PrefAppStore.setToken(RuntimeEnvironment.getApplication(), server.accounts().openSession(mobile));
        PrefAppStore.setUserLogin(RuntimeEnvironment.getApplication(), true);
    }

    /** The picture-code dialog the send button opens: type the code shown and confirm, which sends the SMS. */
    private static void passPictureCode() throws Exception {
        Waits.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        Waits.until(() -> ((ImageView) dialog.findViewById(R.id.iv_verifycode_image)).getDrawable() != null);
        ((EditText) dialog.findViewById(R.id.et_input_code)).setText(server.accounts().lastCaptchaCode());
        dialog.findViewById(R.id.btn_right).performClick();
        Waits.until(() -> !dialog.isShowing());
    }

    private static Intent waitForNextActivity(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        Waits.until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
