/*
 * Drives the store screen's web page through the JavaScript bridge it registers, then checks what
 * the native side does. The checks cover setting the title, returning the logged-in user's mobile
 * and token, opening the invite share dialog and its share targets, refusing a full invite list or
 * an unknown action, and the addresses three web-view screens load. Each test logs in its own
 * mobile against the backend server obtained once per class. It then builds Home so the profile
 * gets stored, and only then builds the store. The Contacts provider answers the contact pick that
 * the SMS share makes.
 */
package com.norletia.picqas;

import static com.norletia.picqas.LoginAccountTest.latestToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.norletia.picqas.activity.FAQActivity;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.ShareCenter;
import com.norletia.picqas.widget.SocialShareDialog;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StubServer;

/**
 * Sharing and the store: the store page's plugin actions, the invite it offers and
 * where it can be shared, and the web pages. Robolectric runs no JavaScript: the test plays the
 * store page, calling its plugin through the bridge the page script calls.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareStoreTest {
    /**
     * Shared by every test of the class, so each test logs in a different mobile; invite codes and
     * invite counts therefore never clash between tests.
     */
    private static StubServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = Backend.server();
    }

    @Test
    public void storePageSetsItsTitleAndReadsTheUserData() throws Exception {
        StoreActivity store = storeWithProfile("15020000201");
        String token = PrefAppStore.getToken(store);
        WebView page = (WebView) store.findViewById(R.id.webview);
        // The store loads its page from the bundled assets, not from the network, so the URL is
        // fixed.
        assertEquals("file:///android_asset/www/mall/mall.html", shadowOf(page).getLastLoadedUrl());

        // page() returns the last JavaScript the native side evaluated, that is the callback
        // carrying the plugin's result, so success shows up as true inside that string.
        String answer = page(store, "setTitle", "[\"积分商城\"]");
        assertTrue(answer, answer.contains("true"));
        assertEquals("积分商城", ((TextView) store.findViewById(R.id.nav_title_tv)).getText().toString());
        answer = page(store, "getUserData", "[]");
        // Both values must equal what login stored; the token is the one just read from
        // PrefAppStore.
        assertTrue(answer, answer.contains("\"mobile\":\"15020000201\"") && answer.contains("\"token\":\"" + token + "\""));
    }

    @Test
    public void storeInviteOffersTheUsersCodeToShareToWechatWeiboQqAndSms() throws Exception {
        String mobile = "15020000202";
        StoreActivity store = storeWithProfile(mobile);
        // The code comes from the server's profile for this mobile, so the dialog title is
        // compared with the real code and not with a constant.
        String code = server.accounts().profile(mobile).get("invite_code").toString();

        SocialShareDialog share = invite(store);
        assertEquals(code, ((TextView) share.findViewById(R.id.title)).getText().toString());
        // Position 2 of the share grid leads to the not-installed toast for WeChat, read back
        // through LoginAccountTest.latestToast().
        tapShare(share, 2);
        assertEquals("您尚未安装微信", latestToast());
        // invite() waits for a dialog other than the latest one, so each further tap lands on a
        // freshly opened share dialog.
        tapShare(invite(store), 4);
        assertEquals("您尚未安装新浪微博客户端", latestToast());
        ShareCenter center = ShareCenter.getInstance(store);
        // Clearing ShareCenter's mTencent lets the QQ tap prove it ran, because the field being
        // set again is its only visible trace.
        ReflectionHelpers.setField(center, "mTencent", null);
        tapShare(invite(store), 3);
        assertNotNull("QQ was asked to share", ReflectionHelpers.getField(center, "mTencent"));
        // The latest toast is still the one from position 4, which shows that the QQ tap added
        // none.
        assertEquals("您尚未安装新浪微博客户端", latestToast()); // QQ's cancel shows nothing

        // Registers the Contacts class below under the real contacts authority, so the lookups
        // after the pick resolve to it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        tapShare(invite(store), 5);
        ShadowActivity.IntentForResult pick = shadowOf(store).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Answers the pick with contact 7's URI; the provider maps id 7 to exactly one number,
        // which the SMS intent must then address.
        shadowOf(store).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        Intent sms = shadowOf(store).getNextStartedActivity();
        assertEquals("smsto:13912345678", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").startsWith("邀请码：" + code));
    }

    @Test
    public void webPagesLoadTheirAddresses() throws Exception {
        // The plain Activity only serves as the context jumpToFAQActivity starts from; the intent
        // it records is then used to build the FAQ screen.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        FAQActivity.jumpToFAQActivity(home);
        Activity faq = Robolectric.buildActivity(FAQActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("http://www.helpdesk.example/app/v_3.2_faq.html", loaded(faq, R.id.bridge_webview_special_detail));
        Activity claim = Robolectric.buildActivity(UserClaimActivity.class).setup().get();
        assertEquals("https://www.app-site.example/agreement.html", loaded(claim, R.id.webview));
        // OpsDetailActivity loads whatever its imageUrl extra holds, so the asserted address is
        // exactly that extra.
        Activity ops = Robolectric.buildActivity(OpsDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                OpsDetailActivity.class).putExtra("imageUrl", "http://www.example/act/2.html").putExtra("title", "活动")).setup().get();
        assertEquals("http://www.example/act/2.html", loaded(ops, R.id.webView_ops));
    }

    // ---- the rules these rest on ----------------------------------------------------------------

    @Test
    public void aFullInviteCodeIsNotOfferedAndAnUnknownActionIsRefused() throws Exception {
        String mobile = "15020000203";
        StoreActivity store = storeWithProfile(mobile);
        String code = server.accounts().profile(mobile).get("invite_code").toString();
        // Ten further accounts each enter this user's code, with enterInviteCode answering 0 each
        // time; after that the user's invite list counts as full.
        for (int i = 0; i < 10; i++) {
            server.accounts().addAccount("150200003" + (10 + i), "secret12");
            assertEquals(0, server.profile().enterInviteCode("150200003" + (10 + i), code));
        }
        page(store, "beginInvite", "[]");
        // With a full list, beginInvite opens a plain AlertDialog carrying the full-list message
        // instead of the share dialog.
        Waits.until(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        assertEquals("您的邀请人数已满", shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        // buy is not an action the plugin handles, so its callback carries false together with an
        // Invalid action message.
        String answer = page(store, "buy", "[]");
        assertTrue(answer, answer.contains("false") && answer.contains("Invalid action"));
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** The page calls the store's plugin (cordova.exec): answers the JavaScript the page got back. */
    private static String page(StoreActivity store, String action, String args) throws Exception {
        WebView view = (WebView) store.findViewById(R.id.webview);
        // _cordovaNative is the name the bridge is registered under on the WebView. Reflection
        // calls its exec with the plugin name, the action, a callback id built from both, and the
        // JSON argument array, just as the page script would.
        Object bridge = shadowOf(view).getJavascriptInterface("_cordovaNative");
        Method exec = bridge.getClass().getDeclaredMethod("exec", String.class, String.class, String.class, String.class);
        exec.setAccessible(true);
        exec.invoke(bridge, "MyPlugin", action, "MyPlugin" + action, args);
        // Idling the main looper runs the plugin work posted there, so the callback JavaScript has
        // been evaluated before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(view).getLastEvaluatedJavascript();
    }

    /** The store of a user whose profile the app has (as after login). */
    private static StoreActivity storeWithProfile(String mobile) throws Exception {
        // Home is built so that the app fetches and stores the profile. The store is only built
        // once PrefAppStore holds it, because getUserData and the invite code read it.
        Backend.loggedIn(mobile);
        Robolectric.buildActivity(HomeActivity.class).setup();
        Waits.until(() -> PrefAppStore.getCurrentUserInfo(RuntimeEnvironment.getApplication()) != null);
        return Robolectric.buildActivity(StoreActivity.class).setup().get();
    }

    /** The page's invite button: the share dialog the store opens. */
    private static SocialShareDialog invite(StoreActivity store) throws Exception {
        // Remembering the latest dialog keeps the wait below from accepting a share dialog left
        // over from an earlier tap.
        Object before = ShadowDialog.getLatestDialog();
        page(store, "beginInvite", "[]");
        Waits.until(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof SocialShareDialog);
        return (SocialShareDialog) ShadowDialog.getLatestDialog();
    }

    private static void tapShare(SocialShareDialog share, int position) {
        GridView grid = (GridView) share.findViewById(R.id.grid);
        // The adapter builds the item view for the position, and the position doubles as the id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private static String loaded(Activity activity, int webViewId) {
        return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
    }

    /** The phone's contacts: one contact, 7, with one number. */
    public static final class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Phone queries carry the contact id as the first selection argument. Only id 7 gets a
            // row; any other id gets an empty cursor.
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER});
                if ("7".equals(args[0])) {
                    phones.addRow(new Object[] {"13912345678"});
                }
                return phones;
            }
            // Any other URI is treated as a contact lookup: its last path segment becomes the _ID
            // and HAS_PHONE_NUMBER is 1, so the phones are queried next.
            MatrixCursor contact = new MatrixCursor(new String[] {ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.HAS_PHONE_NUMBER});
            contact.addRow(new Object[] {uri.getLastPathSegment(), "1"});
            return contact;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
