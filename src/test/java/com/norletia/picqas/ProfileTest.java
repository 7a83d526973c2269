/*
 * Drives the profile screens under Robolectric against one backend, seeded once for the class with
 * an area tree of provinces, cities and districts and with schools in some districts. Each test
 * logs in its own mobile number and builds each activity by hand. It feeds the intent a screen
 * started into the next activity and hands that activity's result back with receiveResult. It then
 * checks both the server's stored profile and what a reopened screen shows. Server replies arrive
 * asynchronously, so each outcome is awaited with Waits.until. The helpers find list rows by their
 * visible text, find picker pages by a reflected fragmentType field, and supply a file-backed
 * media store provider.
 */
package com.norletia.picqas;

import static com.norletia.picqas.LoginAccountTest.latestToast;
import static com.norletia.picqas.LoginAccountTest.tapInMineTab;
import static com.norletia.picqas.LoginAccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.norletia.picqas.api.AuthAPI;
import com.norletia.picqas.fragment.NewAreasFragment;
import com.norletia.picqas.fragment.NewSchoolFragment;
import com.norletia.picqas.fragment.tab.TabMineFragment;
import com.norletia.picqas.model.GradeItem;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Utils;
import com.soundcloud.android.crop.CropImageActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StubServer;

/** The profile jobs: the mine tab, editing the profile, the area and school pickers, the invite code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {
    private static StubServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = Backend.server();
        // Areas are added as id, parent id and name, with the top-level entries under parent 0;
        // later assertions rely on province 330000 holding cities 330100 and 330200, and on city
        // 330100 holding districts 330106 and 330102.
        server.profile().addArea(110000, 0, "北京市");
        server.profile().addArea(110100, 110000, "北京市");
        server.profile().addArea(110105, 110100, "朝阳区");
        server.profile().addArea(330000, 0, "浙江省");
        server.profile().addArea(330100, 330000, "杭州市");
        server.profile().addArea(330200, 330000, "宁波市");
        server.profile().addArea(330106, 330100, "西湖区");
        server.profile().addArea(330102, 330100, "上城区");
        // Each school hangs off a district id; 330106 holds two schools for the location test and
        // 330102 holds the one the manual picker test chooses.
        server.profile().addSchool(1101051, 110105, "朝阳实验小学", 3);
        server.profile().addSchool(3301061, 330106, "杭州学军中学", 2);
        server.profile().addSchool(3301062, 330106, "西湖小学", 3);
        server.profile().addSchool(3301021, 330102, "上城小学", 3);
    }

    @After
    public void settle() throws Exception {
        Backend.settle();
    }

    @Test
    public void mineTabShowsTheNameFromTheServerHandsOnTheFriendTipsAndOpensEachScreen() throws Exception {
        Backend.loggedIn("15020000001");
        // A second account asks this one for friendship and supports it, so the mine tab should
        // count one request and one praise.
        server.accounts().addAccount("15020000021", "secret12");
        server.friends().ask("15020000021", "15020000001");
        server.friends().supportBy("15020000021", "15020000001");
        HomeActivity home = home(null);
        Intent settings = tapInMineTab(home, R.id.tv_setting);
        // The default name is "用户" followed by the mobile's last four digits, so 15020000001 shows
        // as 用户0001.
        Waits.until(() -> "用户0001".equals(text(home, R.id.tv_user_name)));
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        Fragment mine = home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TabMineFragment).findFirst().get();
        // The friend count is read from a private field; waiting for it to reach 1 keeps the
        // friends row from starting its screen with a count that has not loaded yet.
        Waits.until(() -> (Integer) ReflectionHelpers.getField(mine, "mAddFriendCount") == 1);
        home.findViewById(R.id.tv_my_friend).performClick();
        Intent friends = shadowOf(home).getNextStartedActivity();
        assertEquals(1, friends.getIntExtra("addNum", -1));
        assertEquals(1, friends.getIntExtra("praiseNum", -1));
        // These two arrays are parallel, so a new row needs its expected screen at the same index;
        // getNextStartedActivity removes the intent it returns, so each pass sees only the intent
        // its own click started.
        int[] rows = {R.id.tv_enter, R.id.tv_my_friend, R.id.tv_rank, R.id.tv_wallet, R.id.tv_edit_user};
        Class<?>[] screens = {EnterCircleActivityNew.class, FindFriendActivity.class, RankListActivity.class,
                AudioWalletActivity.class, PersonalDetailActivity.class};
        for (int i = 0; i < rows.length; i++) {
            home.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void nameChangeIsSavedAndShownOnReopening() throws Exception {
        String mobile = "15020000002";
        PersonalDetailActivity detail = detail(home(mobile));
        detail.findViewById(R.id.name_rl).performClick();
        // The editor is built from the intent the profile started, so it receives whatever extras
        // the profile passes, including the prefilled name checked next.
        ShadowActivity.IntentForResult edit = shadowOf(detail).getNextStartedActivityForResult();
        Activity name = Robolectric.buildActivity(UpdateNameAndSchoolActivity.class, edit.intent).setup().get();
        assertEquals("用户0002", text(name, R.id.mobile_et));
        type(name, R.id.mobile_et, "小红");
        name.findViewById(R.id.verfy_btn).performClick();
        Waits.until(name::isFinishing);
        // The editor's result goes back to the profile the way the system would deliver it;
        // without this the profile's name label would not update.
        shadowOf(detail).receiveResult(edit.intent, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());

        assertEquals("小红", server.accounts().profile(mobile).get("loginname"));
        assertEquals("小红", text(detail, R.id.name));
        // A fresh Home and profile with the same login show that the name persists beyond the
        // first screen's in-memory views.
        assertEquals("小红", text(detail(home(null)), R.id.name));
    }

    @Test
    public void avatarFromTheAlbumOrTheCameraIsCroppedUploadedAndSaved() throws Exception {
        String mobile = "15020000003";
        // Registers an activity for ACTION_PICK on external images, so the album choice finds a
        // resolver and actually starts its pick intent.
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.Pick";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK)
                .setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"), gallery);
        // Installs DeviceMedia under the media store authority, so media store calls made during
        // the avatar flow reach that provider.
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
        PersonalDetailActivity detail = detail(home(mobile));
        ShadowActivity.IntentForResult pick = avatarFrom(detail, 1);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The album answers with a file URI of a blue 60×40 JPEG; passing "" as the last URL works
        // because the account has no avatar yet.
        shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(Color.BLUE))));
        String album = cropAndUpload(detail, mobile, "");
        assertEquals(java.util.Collections.singletonList(album), server.files().uploaded("1"));
        Bitmap saved = BitmapFactory.decodeByteArray(server.files().file(album), 0, server.files().file(album).length);
        // The source picture is 60 wide and 40 high, so equal sides show that the crop made it
        // square.
        assertEquals("the square crop", saved.getWidth(), saved.getHeight());

        ShadowActivity.IntentForResult shot = avatarFrom(detail, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The camera intent names its output file through EXTRA_OUTPUT; a red picture is moved
        // there, and the camera result carries no data, so the profile must read the picture from
        // that file.
        File photo = new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertTrue(picture(Color.RED).renameTo(photo));
        shadowOf(detail).receiveResult(shot.intent, Activity.RESULT_OK, null);
        // Passing the album URL as the last one makes the wait end only when the camera upload
        // replaces it, and the upload list must then hold both URLs in order.
        String camera = cropAndUpload(detail, mobile, album);
        assertEquals(Arrays.asList(album, camera), server.files().uploaded("1"));

        // Clears the shared log so the check below sees only requests made by the reopened
        // profile.
        server.clearLog();
        ImageView again = (ImageView) detail(home(null)).findViewById(R.id.avatar);
        Waits.until(() -> again.getDrawable() instanceof BitmapDrawable);
        // The reopened profile fetched the camera avatar if a logged request's path plus "?f="
        // plus its f parameter forms the end of the saved URL.
        assertTrue(server.requests().stream().anyMatch(r -> camera.endsWith(r.path + "?f=" + r.param("f"))));
    }

    @Test
    public void gradeChoiceIsSavedAndShownOnReopening() throws Exception {
        String mobile = "15020000004";
        PersonalDetailActivity detail = detail(home(mobile));
        // Waits until the grade list has loaded with more than one entry, so that position 1
        // exists in the dialog's grid.
        Waits.until(() -> Utils.getUserGradeCount(detail) > 1);
        LoginAccountTest.tapAfterAPause(detail, R.id.grade_rl);
        Dialog grades = ShadowDialog.getLatestDialog();
        GridView list = (GridView) grades.findViewById(R.id.grade_list);
        GradeItem second = (GradeItem) list.getAdapter().getItem(1);
        list.performItemClick(null, 1, 1);
        grades.findViewById(R.id.btn_sub).performClick();
        Waits.until(() -> second.name.equals(server.accounts().profile(mobile).get("edu_grade")));
        // The server stores the grade id as a number while GradeItem keeps _id as text, hence the
        // parse.
        assertEquals(Integer.parseInt(second._id), server.accounts().profile(mobile).get("edu_grade_id"));
        // Waits until the locally stored user info has changed too, so the reopened profile is not
        // checked before its data has been updated.
        Waits.until(() -> second.name.equals(PrefAppStore.getCurrentUserInfo(detail).getEdu_grade()));
        assertEquals(second.name, text(detail(home(null)), R.id.grade));
    }

    @Test
    public void areaChoiceIsSavedAndShownOnReopening() throws Exception {
        String mobile = "15020000005";
        Backend.loggedIn(mobile);
        // A one-element array lets the listener's lambda record that the call finished.
        boolean[] schoolSet = new boolean[1];
        // Sets a school directly on the server before the profile opens, so the test can show that
        // changing the area clears it.
        AuthAPI setSchool = new AuthAPI(Robolectric.buildActivity(Activity.class).setup().get());
        setSchool.setAPIListener(Backend.listener(schoolSet));
        setSchool.updateAccount(new RequestParams("edu_school", "北京四中", "edu_school_id", "1101021"));
        Waits.until(() -> schoolSet[0]);
        PersonalDetailActivity detail = detail(home(null));
        assertEquals("北京四中", text(detail, R.id.school));
        detail.findViewById(R.id.area_rl).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(detail).getNextStartedActivityForResult();
        AreaChoiceActivity areas = Robolectric.buildActivity(AreaChoiceActivity.class, choose.intent).setup().get();
        ListView provinces = (ListView) areas.findViewById(R.id.provinces_lv);
        ListView cities = (ListView) areas.findViewById(R.id.cities_lv);
        waitForRow(cities, "北京市"); // the first province's cities, shown at first
        tapRow(provinces, "浙江省");
        tapRow(cities, "宁波市");
        // Tapping a city finishes the picker at once, since tapRow idles the main looper before
        // returning, so no wait is needed here.
        assertTrue(areas.isFinishing());
        shadowOf(detail).receiveResult(choose.intent, shadowOf(areas).getResultCode(), shadowOf(areas).getResultIntent());

        // The area label joins the province and the city with "-".
        assertEquals("浙江省-宁波市", text(detail, R.id.area));
        Waits.until(() -> "宁波市".equals(server.accounts().profile(mobile).get("edu_city")));
        Map<String, Object> profile = server.accounts().profile(mobile);
        assertEquals("浙江省", profile.get("edu_province"));
        assertEquals(330000, profile.get("province_id"));
        assertEquals(330200, profile.get("city_id"));
        // the school of the old area is cleared with it
        assertEquals("", profile.get("edu_school"));
        Waits.until(() -> "宁波市".equals(PrefAppStore.getCurrentUserInfo(detail).getEdu_city()));
        PersonalDetailActivity reopened = detail(home(null));
        assertEquals("浙江省-宁波市", text(reopened, R.id.area));
        // An empty school is shown as the placeholder prompt text.
        assertEquals("请设置学校", text(reopened, R.id.school));
    }

    @Test
    public void genderChoiceIsSavedAndShownOnReopening() throws Exception {
        String mobile = "15020000006";
        PersonalDetailActivity detail = detail(home(mobile));
        detail.findViewById(R.id.gender_rl).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.gender_girl).performClick();
        // The girl option saves gender 2, which the reopened profile shows as "女".
        Waits.until(() -> Integer.valueOf(2).equals(server.accounts().profile(mobile).get("gender")));
        Waits.until(() -> PrefAppStore.getCurrentUserInfo(detail).getGender() == 2);
        assertEquals("女", text(detail(home(null)), R.id.gender));
    }

    @Test
    public void schoolOfTheLocatedDistrictIsSavedFromTheProfile() throws Exception {
        String mobile = "15020000007";
        PersonalDetailActivity detail = detail(home(mobile));
        detail.findViewById(R.id.school_rl).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(detail).getNextStartedActivityForResult();
        SelectSchoolActivity schools = Robolectric.buildActivity(SelectSchoolActivity.class, choose.intent).setup().get();
        // The place names travel as extras on the simulated fix; adCode 330106 matches the seeded
        // district that holds two schools.
        Bundle place = new Bundle();
        place.putString("adCode", "330106");
        place.putString("province", "浙江省");
        place.putString("city", "杭州市");
        place.putString("district", "西湖区");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.26);
        fix.setLongitude(120.13);
        fix.setTime(System.currentTimeMillis());
        fix.setExtras(place);
        shadowOf((LocationManager) detail.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        Waits.until(() -> "西湖区".equals(text(schools, R.id.district_tv)));
        // Picks the school list on the NewSchoolFragment page whose fragmentType is 1.
        tapRow(list(schools, NewSchoolFragment.class, 1, R.id.school_list), "杭州学军中学");
        Waits.until(schools::isFinishing);
        shadowOf(detail).receiveResult(choose.intent, shadowOf(schools).getResultCode(), shadowOf(schools).getResultIntent());

        assertEquals("杭州学军中学", text(detail, R.id.school));
        Map<String, Object> profile = server.accounts().profile(mobile);
        assertEquals("杭州学军中学", profile.get("edu_school"));
        // The district is stored as edu_area and the city as edu_city.
        assertEquals("西湖区", profile.get("edu_area"));
        assertEquals("杭州市", profile.get("edu_city"));
        assertEquals("杭州学军中学", text(detail(home(null)), R.id.school));
    }

    @Test
    public void schoolAfterChoosingProvinceCityAndDistrictIsSavedFromTheSetup() throws Exception {
        String mobile = "15020000008";
        Backend.loggedIn(mobile);
        PersonSetMsgActivity setup = Robolectric.buildActivity(PersonSetMsgActivity.class).setup().get();
        setup.findViewById(R.id.rl_school).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(setup).getNextStartedActivityForResult();
        SelectSchoolActivity schools = Robolectric.buildActivity(SelectSchoolActivity.class, choose.intent).setup().get();
        schools.findViewById(R.id.select_area).performClick();
        // The area picker is started with startActivity rather than for a result, so it is built
        // from the next started intent.
        SelectAreaActivity areas = Robolectric.buildActivity(SelectAreaActivity.class,
                shadowOf(schools).getNextStartedActivity()).setup().get();
        // the picker first fills its three lists from the first province down, as the user sees
        waitForRow(list(areas, NewAreasFragment.class, 2, R.id.area_list), "朝阳区");
        // Page types 0, 1 and 2 are the province, city and district lists, and each tap must
        // finish before the next list is filled.
        tapRow(list(areas, NewAreasFragment.class, 0, R.id.area_list), "浙江省");
        tapRow(list(areas, NewAreasFragment.class, 1, R.id.area_list), "杭州市");
        tapRow(list(areas, NewAreasFragment.class, 2, R.id.area_list), "上城区");
        assertTrue(areas.isFinishing());

        assertEquals("上城区", text(schools, R.id.district_tv));
        tapRow(list(schools, NewSchoolFragment.class, 0, R.id.school_list), "上城小学");
        Waits.until(schools::isFinishing);
        shadowOf(setup).receiveResult(choose.intent, shadowOf(schools).getResultCode(), shadowOf(schools).getResultIntent());

        assertEquals("上城小学", text(setup, R.id.user_school));
        Map<String, Object> profile = server.accounts().profile(mobile);
        assertEquals("上城小学", profile.get("edu_school"));
        // The school id is stored as text, while the area, city and province ids are numbers, so
        // these assertions compare different types.
        assertEquals("3301021", profile.get("edu_school_id"));
        assertEquals(330102, profile.get("area_id"));
        assertEquals(330100, profile.get("city_id"));
        assertEquals(330000, profile.get("province_id"));
    }

    @Test
    public void inviteCodeOfAnotherUserIsAccepted() throws Exception {
        server.accounts().addAccount("15020000009", "secret12");
        String code = server.accounts().profile("15020000009").get("invite_code").toString();
        Backend.loggedIn("15020000010");
        Activity invite = Robolectric.buildActivity(InviteInputActivity.class).setup().get();
        type(invite, R.id.input_invitation, code);
        invite.findViewById(R.id.summit).performClick();
        Waits.until(invite::isFinishing);
        assertEquals("填写邀请码成功", latestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(invite).getResultCode());
        assertEquals(code, server.accounts().profile("15020000010").get("invited_code"));
        // Besides the server, the locally stored user info must hold the accepted code.
        assertEquals(code, PrefAppStore.getCurrentUserInfo(invite).getInvitedCode());
    }

    @Test
    public void meScreenOpensAfterLoggingInFromTheMineTab() throws Exception {
        // Nobody is logged in, so tapping the mine tab starts the login screen for a result
        // instead of showing the tab.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((RadioButton) home.findViewById(R.id.rb_tab_mine)).performClick();
        ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        Backend.loggedIn("15020000011");
        // After the account is logged in, a successful login result makes Home go on to the
        // personal setting screen.
        shadowOf(home).receiveResult(login.intent, Activity.RESULT_OK, null);

        Intent me = shadowOf(home).getNextStartedActivity();
        assertEquals(PersonalSettingActivity.class.getName(), me.getComponent().getClassName());
        PersonalSettingActivity screen = Robolectric.buildActivity(PersonalSettingActivity.class, me).setup().get();
        // The null check keeps text() from failing before the screen has a name view.
        Waits.until(() -> screen.findViewById(R.id.tv_user_name) != null && "用户0011".equals(text(screen, R.id.tv_user_name)));
        screen.findViewById(R.id.tv_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void setupAfterRegistrationSavesTheNameAndTheInviteCode() throws Exception {
        server.accounts().addAccount("15020000012", "secret12");
        String code = server.accounts().profile("15020000012").get("invite_code").toString();
        String mobile = "15020000013";
        home(mobile); // the app is running: Home has asked for the grades
        Activity setup = Robolectric.buildActivity(SettingAfterRegActivity.class).setup().get();
        Waits.until(() -> Utils.getUserGradeCount(setup) > 1);
        setup.findViewById(R.id.info_grade).performClick();
        ShadowActivity.IntentForResult grade = shadowOf(setup).getNextStartedActivityForResult();
        Activity grades = Robolectric.buildActivity(SetSchoolActivity.class, grade.intent).setup().get();
        GridView grid = (GridView) grades.findViewById(R.id.grade_grid);
        String chosen = ((GradeItem) grid.getAdapter().getItem(0)).name;
        // Tapping a grade cell sets the result, so the chosen name is read from the adapter before
        // the tap.
        grid.performItemClick(null, 0, 0);
        shadowOf(setup).receiveResult(grade.intent, shadowOf(grades).getResultCode(), shadowOf(grades).getResultIntent());
        assertEquals(chosen, text(setup, R.id.info_grade));

        type(setup, R.id.info_name, "小刚");
        type(setup, R.id.register_code, code);
        setup.findViewById(R.id.info_confirm).performClick();
        Waits.until(setup::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
        assertEquals("小刚", server.accounts().profile(mobile).get("loginname"));
        assertEquals(code, server.accounts().profile(mobile).get("invited_code"));
    }

    @Test
    public void oldGradeMenuSavesTheTappedGrade() throws Exception {
        String mobile = "15020000014";
        Backend.loggedIn(mobile);
        Activity menu = Robolectric.buildActivity(GradeMenuActivity.class).setup().get();
        menu.findViewById(R.id.grade_btn31).performClick();
        Waits.until(menu::isFinishing);
        assertEquals("学级设置成功", latestToast());
        // The tapped button yields the grade "高一" both in the result extra and on the server.
        assertEquals("高一", shadowOf(menu).getResultIntent().getStringExtra("grade"));
        assertEquals("高一", server.accounts().profile(mobile).get("edu_grade"));
    }

    @Test
    public void oldGenderPickerMarksTheGivenGenderAndReturnsTheTappedOne() throws Exception {
        // Gender extra 1 opens the picker with the male mark visible; tapping female answers
        // result code 101 with "女".
        Activity picker = Robolectric.buildActivity(SetGenderActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SetGenderActivity.class).putExtra("gender", 1)).setup().get();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.imgv_checked_male).getVisibility());
        assertEquals(View.INVISIBLE, picker.findViewById(R.id.imgv_checked_female).getVisibility());
        picker.findViewById(R.id.rl_female).performClick();
        assertEquals(101, shadowOf(picker).getResultCode());
        assertEquals("女", shadowOf(picker).getResultIntent().getStringExtra("gender"));
    }

    // ---- the rules these rest on ----------------------------------------------------------------

    @Test
    public void anEmptyOrTooLongNameIsNotSent() throws Exception {
        String mobile = "15020000015";
        Backend.loggedIn(mobile);
        Activity name = Robolectric.buildActivity(UpdateNameAndSchoolActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                UpdateNameAndSchoolActivity.class).putExtra("login_name", "用户0015")).setup().get();
        type(name, R.id.mobile_et, "");
        name.findViewById(R.id.verfy_btn).performClick();
        assertEquals("请输入你的昵称!", latestToast());
        // Nine characters are rejected with a toast stating a limit of 8.
        type(name, R.id.mobile_et, "一二三四五六七八九");
        name.findViewById(R.id.verfy_btn).performClick();
        assertEquals("输入字符长度超出8~", latestToast());
        // Confirming the unchanged name finishes the editor without sending anything.
        type(name, R.id.mobile_et, "用户0015");
        name.findViewById(R.id.verfy_btn).performClick();
        assertTrue(name.isFinishing());
        // The request log is shared across tests, so only name updates carrying this account's
        // token would count against this check.
        assertTrue(server.requests().stream().noneMatch(r -> r.path.equals("/api/user/updatePerInfo_v2_0") && r.has("loginname")
                && r.token().equals(PrefAppStore.getToken(name))));

        Activity setup = Robolectric.buildActivity(SettingAfterRegActivity.class).setup().get();
        setup.findViewById(R.id.info_confirm).performClick();
        // An empty form is checked for the name before the grade; the server's name must stay the
        // default throughout.
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        type(setup, R.id.info_name, "小刚");
        setup.findViewById(R.id.info_confirm).performClick();
        assertEquals("请输入年级", ShadowToast.getTextOfLatestToast());
        assertEquals("用户0015", server.accounts().profile(mobile).get("loginname"));
    }

    @Test
    public void anInviteCodeMustBeAnothersKnownCodeAndIsEnteredOnce() throws Exception {
        server.accounts().addAccount("15020000016", "secret12");
        String other = server.accounts().profile("15020000016").get("invite_code").toString();
        String mobile = "15020000017";
        Backend.loggedIn(mobile);
        String own = server.accounts().profile(mobile).get("invite_code").toString();
        Activity invite = Robolectric.buildActivity(InviteInputActivity.class).setup().get();
        // Parallel arrays: an empty code, an unknown code and the account's own code, each paired
        // with the toast it must produce.
        String[] codes = {"", "ZZZZZZ", own};
        String[] answers = {"邀请码不能为空", "邀请码不存在", "不能填写自己的邀请码"};
        for (int i = 0; i < codes.length; i++) {
            type(invite, R.id.input_invitation, codes[i]);
            invite.findViewById(R.id.summit).performClick();
            // Copied into a local so the lambda captures a fixed value for this pass.
            String answer = answers[i];
            Waits.until(() -> answer.equals(latestToast()));
        }
        assertEquals("", server.accounts().profile(mobile).get("invited_code"));
        // No request with an empty code reaches the server, so the empty case is refused before
        // sending.
        assertTrue(server.requests().stream().noneMatch(r -> r.path.equals("/api/user/invited_code") && r.param("code").isEmpty()));

        type(invite, R.id.input_invitation, other);
        invite.findViewById(R.id.summit).performClick();
        Waits.until(invite::isFinishing);
        // A second screen with the same accepted code must be refused with a toast and stay open.
        Activity again = Robolectric.buildActivity(InviteInputActivity.class).setup().get();
        type(again, R.id.input_invitation, other);
        again.findViewById(R.id.summit).performClick();
        Waits.until(() -> "您已经填写过邀请码了".equals(latestToast()));
        assertTrue(!again.isFinishing());
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** Home with a new account logged in (mobile null: the account already logged in). */
    private static HomeActivity home(String mobile) throws Exception {
        // With a null mobile the current login is kept, which is how tests reopen screens for the
        // same account.
        if (mobile != null) {
            Backend.loggedIn(mobile);
        }
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** The profile screen, from the mine tab's header. */
    private static PersonalDetailActivity detail(HomeActivity home) throws Exception {
        Intent next = tapInMineTab(home, R.id.tv_edit_user);
        // tapInMineTab may return null when the edit row starts the profile later, so the intent
        // is awaited here.
        if (next == null) {
            Waits.until(() -> shadowOf(home).peekNextStartedActivity() != null);
            next = shadowOf(home).getNextStartedActivity();
        }
        PersonalDetailActivity detail = Robolectric.buildActivity(PersonalDetailActivity.class, next).setup().get();
        // Waits until the layout that holds the name view exists before callers read or click it.
        Waits.until(() -> detail.findViewById(R.id.name) != null);
        return detail;
    }

    /** The avatar row, then "拍照" (0) or "从相册选择" (1): the screen that opens for the picture. */
    private static ShadowActivity.IntentForResult avatarFrom(PersonalDetailActivity detail, int choice) {
        detail.findViewById(R.id.avatar_rl).performClick();
        ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_lv);
        // Position and id are both the choice index, and the dialog's list click starts the camera
        // or album intent.
        items.performItemClick(null, choice, choice);
        return shadowOf(detail).getNextStartedActivityForResult();
    }

    /** The crop screen the profile opened, done as it proposes; answers the avatar URL saved after the last one. */
    private static String cropAndUpload(PersonalDetailActivity detail, String mobile, String last) throws Exception {
        // The profile queued this crop intent when it received the picked or captured picture.
        ShadowActivity.IntentForResult crop = shadowOf(detail).getNextStartedActivityForResult();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // Done is pressed only once the cropper has set its private cropView field.
        Waits.until(() -> ReflectionHelpers.getField(cropper, "cropView") != null);
        cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
        Waits.until(cropper::isFinishing);
        shadowOf(detail).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // Waiting for a URL other than last keeps the method from returning the previous avatar;
        // for a first upload last is "".
        Waits.until(() -> !server.accounts().profile(mobile).get("profile_image_url").equals(last));
        return server.accounts().profile(mobile).get("profile_image_url").toString();
    }

    /** A picture as the album or the camera leaves one. */
    private static File picture(int color) throws Exception {
        // A 60×40 picture that is not square, written as a JPEG at quality 95 into a temp file
        // under the app's files directory.
        File file = File.createTempFile("photo", ".jpg", RuntimeEnvironment.getApplication().getFilesDir());
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** Taps the list's row that shows this text, once the list has it. */
    private static void tapRow(ListView list, String label) throws Exception {
        int at = waitForRow(list, label);
        // A freshly built row view is passed as the clicked view; idling the main looper
        // afterwards runs any work posted by the click before the caller continues.
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The position of the list's row that shows this text, once the list has it. */
    private static int waitForRow(ListView list, String label) throws Exception {
        // Each poll builds every row anew with getView and stops at the first row whose texts
        // include the label, so the earliest matching position wins.
        int[] at = {-1};
        Waits.until(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (texts(row).contains(label)) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        });
        return at[0];
    }

    private static List<String> texts(View view) {
        // Collects the text of every TextView depth-first; views that are neither a TextView nor a
        // ViewGroup add nothing.
        List<String> all = new ArrayList<>();
        if (view instanceof TextView) {
            all.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all;
    }

    /** The list of the picker's page of this type (its fragments' fragmentType). */
    private static ListView list(FragmentActivity activity, Class<?> page, int type, int listId) throws Exception {
        Fragment[] found = {null};
        Waits.until(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // The loop does not stop at a match, so when several fragments match the last one
                // found is used; a match also needs a view, so pages not yet laid out are skipped
                // until a later poll.
                if (page.isInstance(f) && (Integer) ReflectionHelpers.getField(f, "fragmentType") == type && f.getView() != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return (ListView) found[0].getView().findViewById(listId);
    }

    /** The phone's media store, as the camera and the album keep pictures: each picture in a file of its own. */
    public static final class DeviceMedia extends ContentProvider {
        /**
         * Each insert adds a new empty file, and its URI carries the 1-based position, so the
         * first insert yields .../1 and openFile maps that back to index 0.
         */
        private final List<File> pictures = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Returns a file URI for the path given as the argument, under EXTRA_STREAM.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            try {
                pictures.add(File.createTempFile("media", ".jpg", getContext().getCacheDir()));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return Uri.withAppendedPath(uri, String.valueOf(pictures.size()));
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the file in the mode asked for, so writes to an inserted URI land in that
            // picture's own file.
            return ParcelFileDescriptor.open(pictures.get(Integer.parseInt(uri.getLastPathSegment()) - 1),
                    ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // No rows are served; only insert, openFile, call and getType return content, while
            // update reports 1 row and delete reports 0.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }

    private static String text(Activity activity, int id) {
        // The view must exist and be a TextView, or the lookup or the cast throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
