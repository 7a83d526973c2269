/*
 * Exercises the app's messaging paths under Robolectric. They cover notification switches saved to
 * the server profile, the message centre list, notifications built from pushes sent through the
 * backend's push server, vendor push broadcasts, and chat through the IM client with a second peer
 * in the same process. Robolectric only records the services the app starts, so the helpers take
 * those intents from the shadow queue and run them on service controllers: forwardToPushService
 * for PushService, deliver for ABCDeviceService, imLogin for IMClientService. The instance fields
 * hold one test's state: pushedHome sets homeController, pushService and pushedMobile, tapOf sets
 * shown, and the @After method reads pushService and pushedMobile to sign out.
 */
package com.norletia.picqas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.Intent;
import android.view.View;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norletia.chat.ChatActivityEx;
import com.norletia.chat.plug.message.QuestionMessage;
import com.norletia.im.core.im.ConnectionManager;
import com.norletia.im.core.listener.ABCOnReceiveMessageListener;
import com.norletia.im.core.listener.ABCResultCallback;
import com.norletia.im.core.message.content.ABCMessageContent;
import com.norletia.im.core.message.plug.ABCAudioMessage;
import com.norletia.im.core.message.plug.ABCImageMessage;
import com.norletia.im.core.message.plug.ABCTextMessage;
import com.norletia.im.core.message.system.ABCMessage;
import com.norletia.im.core.message.system.ConversationType;
import com.norletia.chat.service.IMClientService;
import com.norletia.im.core.im.ABCIMClient;
import com.norletia.im.mo.ABCConnectState;
import com.norletia.im.util.ABCErrorCode;
import com.norletia.im.push.platform.huawei.push.ABCDeviceService;
import com.norletia.picqas.activity.AnswerDetailActivity;
import com.norletia.picqas.activity.ImagePagerActivity;
import com.norletia.picqas.activity.InteractionStudyDetailActivity;
import com.norletia.picqas.event.QuestionEvent;
import com.norletia.picqas.model.UserInfo;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.xmpp.PushService;
import com.norletia.picqas.xmpp.XMPPManager;

import de.greenrobot.event.EventBus;

import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Callable;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import stubs.server.StubServer;

/**
 * Messages and notifications: the message centre, the notification switches, the
 * legacy XMPP push and the vendor push receivers, against the stand-in backend and push server.
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class MessagesTest {
    /**
     * Obtained once per class and shared by all tests, so each test uses its own mobile number.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServers() throws Exception {
        server = Backend.server();
        // Android's default host name verifier checks the certificate's names; the JVM's refuses all.
        HttpsURLConnection.setDefaultHostnameVerifier(new DefaultHostnameVerifier());
    }

    /** Signs out of the push server and IM, so the next test (or class) starts offline. */
    @After
    public void logOutOfIm() throws Exception {
        // JUnit makes a new instance for each test, so pushService is non-null only when this test
        // called pushedHome.
        if (pushService != null) {
            Backend.signOutOfPush(pushService, pushedMobile);
        }
        // ABCIMClient.getInstance() is shared by all tests, so a connected client is logged out
        // before the next one starts.
        if (ABCIMClient.getInstance().getConnectState() == ABCConnectState.STATE_CONNECTED) {
            // A one-element array lets the anonymous callback set a flag the wait's lambda can
            // read.
            boolean[] done = {false};
            ABCIMClient.getInstance().loginOut(new ABCResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean ok) {
                    done[0] = true;
                }

                @Override
                public void onError(ABCErrorCode errorCode) {
                }
            });
            // onError leaves done false, so the wait ends only on a successful logout.
            Waits.until(() -> done[0]);
        }
    }

    @Test
    public void notificationSwitchIsSavedAndShownOnTheNextOpen() throws Exception {
        String mobile = "15015000001";
        // home() returns only after the profile has been fetched, so the settings screen reads the
        // current switches.
        HomeActivity home = home(mobile);
        home.findViewById(R.id.imb_notify).performClick();
        Activity settings = open(home, MessageNotifyActivity.class);
        // toggle looks up R.id.toggle_button inside the item's row; the my_ask switch starts on.
        ToggleButton myAsk = toggle(settings, R.id.item6_my_ask);
        assertTrue(myAsk.isChecked());

        myAsk.performClick();
        // The switch must reach both the server's profile and the locally stored user info; the
        // two are awaited separately.
        Waits.until(() -> Boolean.FALSE.equals(server.accounts().profile(mobile).get("my_ask_msg_config")));
        Waits.until(() -> !PrefAppStore.getCurrentUserInfo(home).isMy_ask_msg_config());
        // Reopening settings shows the saved state. The other switch stays on, so only the tapped
        // one changed.
        home.findViewById(R.id.imb_notify).performClick();
        Activity again = open(home, MessageNotifyActivity.class);
        assertFalse(toggle(again, R.id.item6_my_ask).isChecked());
        assertTrue(toggle(again, R.id.item5_my_answer).isChecked());
    }

    @Test
    public void circleRepliesShowTheirCountAndTheMessageCentreReadsThem() throws Exception {
        String mobile = "15015000002";
        // A second account, so the two replies come from another user as the server records them.
        server.accounts().addAccount("15015000003", "secret12");
        HomeActivity home = home(mobile);
        // addTopic returns the post's id, which the replies name.
        String post = server.circle().addTopic(mobile, "我的帖子");
        server.circle().addReply("15015000003", post, "说得好"); // another student's replies, as their app sends them
        server.circle().addReply("15015000003", post, "同意");
        home.findViewById(R.id.rb_tab_mine).performClick();
        home.findViewById(R.id.tv_enter).performClick();
        Activity circle = open(home, EnterCircleActivityNew.class);
        // the badge beside the circle's message button (the action bar holds one of its own)
        View header = (View) circle.findViewById(R.id.my_message).getParent();
        TextView badge = (TextView) header.findViewById(R.id.right_btn_number_tip);
        // Two replies make the badge visible with "2".
        Waits.until(() -> badge.getVisibility() == View.VISIBLE && "2".equals(badge.getText().toString()));

        circle.findViewById(R.id.my_message).performClick();
        Activity centre = open(circle, MessageListActivity.class);
        ListView list = ((PullToRefreshListView) centre.findViewById(R.id.message_list)).getRefreshableView();
        // The adapter count includes the list's header rows; subtracting them leaves the 2
        // replies.
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == 2);
        // Newest first: "同意", added second, is row 0.
        assertEquals("同意", row(list, 0));
        assertEquals("说得好", row(list, 1));
        // After the centre has loaded, unread(mobile, 3) on the server is 0.
        assertEquals(0, server.messages().unread(mobile, 3));
    }

    @Test
    public void legacyPushBecomesNotificationsWhoseTapOpensHomesDeepLinks() throws Exception {
        String mobile = "15015000004";
        HomeActivity home = pushedHome(mobile);
        // Each row holds the push type sent, its payload, the "type" extra the notification's
        // intent must carry, and the activity Home starts for that type.
        Object[][] pushes = {
                {1040, obj("ct", "活动", "content", "周末活动", "url", "http://static.example/a.png"), "openGG", OpsActivity.class},
                {1060, obj("content", "新版本"), "pushUpdate", SettingActivity.class},
                {1070, obj("td", "9", "ct", "专题", "content", "新专题", "url", "http://static.example/s.png"), "pushSeminar", JsBridgeActivity.class},
                {3010, obj("ud", "7", "td", "q-1", "ct", "有人回答了"), "competion", AnswerDetailActivity.class},
                {4020, obj("teacherId", "8", "teacherName", "王老师", "msg", "你好"), "pushChat", InteractionStudyDetailActivity.class},
                {30, obj("image_id", "img-1", "qid", "1", "teacher", "", "audioType", "1"), "showNewAudio", QuestionDetailActivity.class},
        };
        for (Object[] push : pushes) {
            // Each push must be accepted by send. tapOf then waits for the notification carrying
            // that deep-link type and returns its saved intent.
            assertTrue(server.push().send(mobile, (Integer) push[0], (Map<String, Object>) push[1]));
            Intent tap = tapOf((String) push[2]);
            // newIntent hands the tap to the running Home, and Home starts the linked screen.
            homeController.newIntent(tap);
            Intent opened = shadowOf(home).getNextStartedActivity();
            // The deep-link type is the failure message, so a failing row names itself.
            assertEquals(push[2].toString(), ((Class<?>) push[3]).getName(), opened.getComponent().getClassName());
        }
        // Two pushes on my answers: the tap opens that section of the message centre instead.
        server.push().send(mobile, 3040, obj("ud", "7", "td", "q-4", "ct", "采纳"));
        server.push().send(mobile, 3040, obj("ud", "7", "td", "q-5", "ct", "采纳"));
        Application app = RuntimeEnvironment.getApplication();
        // Each pass forwards started PushService intents and then reads PushService's static
        // cache. The wait ends when it counts 2 for PUSH_MY_ANSWER.
        Waits.until(() -> {
            forwardToPushService(app);
            return PushService.getCacheCountById(PushService.PUSH_MY_ANSWER) == 2;
        });
        // With two of them cached, the same "competion" type opens MessageListActivity with
        // section 2 instead of the answer screen.
        homeController.newIntent(tapOf("competion"));
        Intent centre = shadowOf(home).getNextStartedActivity();
        assertEquals(MessageListActivity.class.getName(), centre.getComponent().getClassName());
        assertEquals(2, centre.getIntExtra("section", 0));

        // STOP closes the push session and stops the service; until the system has destroyed it,
        // the service, still running, signs in again as after any dropped connection.
        pushService.withIntent(new Intent(app, PushService.class).setAction("com.liveaa.education.xmpp.STOP_SERVICE")).startCommand(0, 4);
        // Both must hold: the service stopped itself, and it is signed in to the push server
        // again.
        Waits.until(() -> shadowOf(pushService.get()).isStoppedBySelf() && server.push().online(mobile));
    }

    @Test
    public void vendorPushesGiveTheQuestionEventTheNotificationOrTheChatAndTheTokenIsBound() throws Exception {
        String mobile = "15015000005";
        HomeActivity home = home(mobile);
        String uid = PrefAppStore.getUserId(home);
        Application app = RuntimeEnvironment.getApplication();
        // Runs the IM service the login started and waits until the client is connected as this
        // user.
        imLogin(app);

        // Xiaomi registers the device after the IM login: the IM server gets its token for this user.
        ServiceController<ABCDeviceService> devices = deliver(null, Waits.untilValue(() -> Backend.nextService(app, "ABC_LOGIN_ACTION")));
        // A "register" message with a token makes the app start the device service with the bind
        // action, which is then delivered.
        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE")
                .putExtra("message_type", "register").putExtra("token", "mi-token-1"));
        deliver(devices, Waits.untilValue(() -> Backend.nextService(app, "ABC_BIND_DEVICE_TOKEN")));
        // The token is stored on the IM server with the "xm:" prefix; the unbind action empties
        // the list.
        Waits.until(() -> Backend.im().pushTokens(uid).contains("xm:mi-token-1"));
        deliver(devices, new Intent(app, ABCDeviceService.class).setAction("ABC_UN_BIND_ACTION"));
        Waits.until(() -> Backend.im().pushTokens(uid).isEmpty());

        // XG: a message whose custom content names an image tells the question screen its answer is ready.
        QuestionEvents events = new QuestionEvents();
        // greenrobot EventBus 2 finds subscriber methods named onEvent. Unregistering afterwards
        // keeps later tests' events out of this list.
        EventBus.getDefault().register(events);
        // custom_content is a JSON object; its image_id becomes the event's imageUUID.
        app.sendBroadcast(new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE")
                .putExtra("content", "答案来了").putExtra("custom_content", "{\"image_id\":\"img-7\"}"));
        Waits.until(() -> events.images.contains("img-7"));
        EventBus.getDefault().unregister(events);

        // Huawei: an IM system message with a title becomes a notification.
        app.sendBroadcast(new Intent("com.huawei.android.push.intent.RECEIVE").putExtra("msg_data",
                "{\"conversationType\":\"SYSTEM\",\"conversationId\":\"sys\",\"pushTitle\":\"系统通知\",\"pushContent\":\"欢迎\"}"
                        .getBytes("UTF-8")));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Matched by the notification's EXTRA_TITLE, since other notifications may be showing.
        Waits.until(() -> shadowOf(nm).getAllNotifications().stream().anyMatch(
                n -> "系统通知".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))));

        // Xiaomi: tapping a chat push opens that conversation.
        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("message_type", "clicked").putExtra("content",
                "{\"conversationType\":\"PRIVATE\",\"conversationId\":\"15002\",\"pushTitle\":\"Bob\",\"content\":\"hi\"}"));
        // The chat is started from the application context, so it is read from the application's
        // shadow, not an activity's.
        Intent chat = Waits.untilValue(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(ChatActivityEx.class.getName(), chat.getComponent().getClassName());
    }

    /** Receives the QuestionEvents the app posts. */
    public static final class QuestionEvents {
        /**
         * CopyOnWriteArrayList because events may be posted on another thread while the test
         * thread polls contains.
         */
        final List<String> images = new CopyOnWriteArrayList<>();

        /**
         * EventBus 2 calls this method by its name and parameter type, so renaming it stops
         * delivery.
         */
        public void onEvent(QuestionEvent event) {
            images.add(event.imageUUID);
        }
    }

    @Test
    public void chatSendsVoiceAndPictureThatReachTheOtherUserAndOpensThePictureAndAQuestionCard() throws Exception {
        String mobile = "15015000006";
        HomeActivity home = home(mobile);
        Application app = RuntimeEnvironment.getApplication();
        imLogin(app);
        String me = PrefAppStore.getUserId(home);
        // The peer connects through its own ConnectionManager with a token it fetches itself, as a
        // separate device would.
        Peer bob = new Peer("15099", "Bob");
        home.findViewById(R.id.rb_error_book).performClick();
        RecyclerView conversations = (RecyclerView) home.findViewById(R.id.conversation_recycler_view);
        // The peer's first message creates the only conversation row, which the click opens.
        bob.send(me, ABCTextMessage.obtain("你好", "Bob", ""));
        Waits.until(() -> conversations.getChildCount() == 1);
        conversations.getChildAt(0).performClick();
        ChatActivityEx chat = open(home, ChatActivityEx.class);

        // Voice: held for more than a second on the microphone, the recording goes to Bob.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's card
        // The shadow recorder reads from Microphone, and the media player takes its duration from
        // the recorded WAV's length.
        ShadowAudioRecord.setSource(new Microphone());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(wavMillis(
                new File((String) ReflectionHelpers.getField(source, "dataSource"))), 0));
        // Switches the chat input from text to voice so the microphone view is shown.
        chat.findViewById(com.melravan.R.id.btn_voice_or_text).performClick();
        View mic = chat.findViewById(R.id.iv_record_voice);
        // Down, 1.5 s on the wall clock, then up: a press longer than a second.
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        long end = System.currentTimeMillis() + 1500;
        Waits.until(() -> System.currentTimeMillis() > end);
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        ABCAudioMessage voice = (ABCAudioMessage) Waits.untilValue(() -> bob.last(ABCAudioMessage.class));
        // Duration is in seconds and at least 1 for a 1.5 s press.
        assertTrue(voice.duration >= 1);
        // The recording in the external "voice" folder must match, byte for byte, what the peer
        // downloads from the message's URL.
        File recorded = new File(Environment.getExternalStorageDirectory(), "voice").listFiles()[0];
        assertTrue(Arrays.equals(Files.readAllBytes(recorded.toPath()), download(voice.getUrl())));
        // The conversation row's last line shows the audio placeholder string.
        Waits.until(() -> app.getString(R.string.message_audio).equals(lastLine(conversations)));

        // Picture: the camera writes the photo where the plug asked; Bob gets the same bytes.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        chat.findViewById(com.melravan.R.id.btn_multimedia).performClick();
        // The panel's option is found by its label text; its parent is clicked because that item
        // handles the tap.
        Waits.until(() -> find(chat.getWindow().getDecorView(), "拍照") != null);
        ((View) find(chat.getWindow().getDecorView(), "拍照").getParent()).performClick();
        // Intents started for result are taken until the image-capture one; any others are
        // dropped.
        Intent camera = Waits.untilValue(() -> {
            ShadowActivity.IntentForResult next = shadowOf(chat).getNextStartedActivityForResult();
            return next != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(next.intent.getAction()) ? next.intent : null;
        });
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 40×30 JPEG is written where EXTRA_OUTPUT points, then RESULT_OK is returned as the
        // camera would.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
        ABCImageMessage picture = (ABCImageMessage) Waits.untilValue(() -> bob.last(ABCImageMessage.class));
        assertTrue(Arrays.equals(Files.readAllBytes(new File(output.getPath()).toPath()), download(picture.getUrl())));
        Waits.until(() -> app.getString(R.string.message_pic).equals(lastLine(conversations)));

        // Tapped, the picture opens full screen.
        RecyclerView messages = (RecyclerView) chat.findViewById(R.id.msg_list);
        // newestRow binds position 0 to a new holder, and its photo view opens the pager.
        newestRow(messages).findViewById(R.id.abc_iv_msgitem_photo).performClick();
        Intent pager = Waits.untilValue(() -> { // until a screen starts after the camera
            Intent next = shadowOf(chat).peekNextStartedActivity();
            return next.getComponent() != null ? next : null;
        });
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        // The pager opens at index 0 with the picture's URL as its only entry.
        assertEquals(0, pager.getIntExtra("image_index", -1));
        assertTrue(Arrays.equals(new String[] {picture.getUrl()}, pager.getStringArrayExtra("image_urls")));

        // A question card from Bob opens the question.
        bob.send(me, QuestionMessage.obtain("img-q", "q-7", "1+1=?", "http://static.example/q.png"));
        Waits.until(() -> app.getString(R.string.question).equals(lastLine(conversations)));
        View card = Waits.untilValue(() -> newestRow(messages).findViewById(R.id.tv_look_detail));
        card.performClick();
        Intent question = shadowOf(chat).getNextStartedActivity();
        assertEquals(QuestionDetailActivity.class.getName(), question.getComponent().getClassName());
        // Disconnects the peer's own connection, which @After does not touch.
        bob.connection.disconnect();
    }

    @Test
    public void aSwitchTurnedOffOrAnUnknownTypeShowsNoNotificationWhileTheMessageIsKept() throws Exception {
        String mobile = "15015000007";
        HomeActivity home = pushedHome(mobile);
        home.findViewById(R.id.imb_notify).performClick();
        // Turns the my_ask switch off, as in the first test.
        toggle(open(home, MessageNotifyActivity.class), R.id.item6_my_ask).performClick();
        Waits.until(() -> Boolean.FALSE.equals(server.accounts().profile(mobile).get("my_ask_msg_config")));
        server.accounts().addAccount("15015000008", "secret12");

        // The question offers 5 points and is answered by the second account.
        server.studyTopics().answer("15015000008", server.studyTopics().ask(mobile, "我的提问", "1", "2", 5), "答案是2");
        // An unknown type 9999 is accepted by the push server.
        assertTrue(server.push().send(mobile, 9999, obj("ct", "未知")));
        server.messages().add(mobile, 2, 3040, "15015000008", "q-3", "他的提问", "采纳了你的回答");
        // Waits for the "competion" notification; shown records how many notifications were up at
        // that moment.
        tapOf("competion");
        // Only one was up: the switched-off answer and the unknown type showed none.
        assertEquals(1, shown);
        // The answer is still kept on the server: unread(mobile, 1) is 1.
        assertEquals(1, server.messages().unread(mobile, 1));
        // No push body sent contains 3010, the type the deep-link table above uses for answer
        // pushes.
        for (String body : server.push().sent()) {
            assertFalse(body, body.contains("3010"));
        }

        // the kept answer, opened from the message centre, carries the points its question offers
        MyAskListActivity asks = Robolectric.buildActivity(MyAskListActivity.class).setup().get();
        // The right button of the my-asks list opens the message centre.
        asks.onRightClicked();
        Activity centre = open(asks, MessageListActivity.class);
        ListView list = ((PullToRefreshListView) centre.findViewById(R.id.message_list)).getRefreshableView();
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == 1);
        assertEquals("答案是2", row(list, 0));
        // The click position adds the header count, as row() does.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent thread = shadowOf(centre).getNextStartedActivity();
        assertEquals(AnswerDetailActivity.class.getName(), thread.getComponent().getClassName());
        // post_score carries the 5 points the question was asked with.
        assertEquals("5", thread.getStringExtra("post_score"));
    }

    @Test
    public void whileLoggedOutAPushShowsNothingAndAReplyLinkAsksToLogIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // No login: Home runs without a session.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        app.sendBroadcast(new Intent("com.huawei.android.push.intent.RECEIVE").putExtra("msg_data",
                "{\"conversationType\":\"SYSTEM\",\"conversationId\":\"sys\",\"pushTitle\":\"系统通知\"}".getBytes("UTF-8")));
        // Idling the main looper lets the broadcast be handled before the check that no
        // notification appeared.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        // A reply deep link while logged out; every start is drained and the last must be the
        // mobile-entry login screen.
        controller.newIntent(new Intent(app, HomeActivity.class).putExtra("type", "pushEnterReply")
                .putExtra("topicId", "t-1").putExtra("isOneReply", true));
        Intent last = null;
        for (Intent next; (next = shadowOf(controller.get()).getNextStartedActivity()) != null; ) {
            last = next;
        }
        assertEquals(LoginActivity_InputMobile.class.getName(), last.getComponent().getClassName());
    }

    // ---------------------------------------------------------------- helpers

    private ActivityController<HomeActivity> homeController;
    private ServiceController<PushService> pushService;
    private String pushedMobile;
    /** How many notifications were showing when tapOf found its own. */
    private int shown;

    /**
     * Home for a logged-in user, with the push service Home started signed in to the push server:
     * the network coming up binds the device to the user (NetworkConnectivityReceiver).
     */
    private HomeActivity pushedHome(String mobile) throws Exception {
        // The session is stored before Home is built, so Home starts the push service as a
        // logged-in user. signInToPush returns the service's controller.
        Backend.loggedIn(mobile);
        pushedMobile = mobile;
        homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = homeController.get();
        pushService = Backend.signInToPush(mobile);
        return home;
    }

    /**
     * Waits for the notification whose tap opens Home with this deep-link type, and taps it. The
     * intents the app starts PushService with meanwhile reach the running service, as the system
     * hands them on.
     */
    private Intent tapOf(String type) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return Waits.untilValue(() -> {
            forwardToPushService(app);
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                // The notification's PendingIntent is read through its shadow's saved intent;
                // notifications without one are skipped.
                Intent saved = n.contentIntent == null ? null : shadowOf(n.contentIntent).getSavedIntent();
                if (saved != null && type.equals(saved.getStringExtra("type"))) {
                    // The count is taken before cancelAll. Cancelling keeps a later tapOf from
                    // matching this notification again.
                    shown = shadowOf(nm).getAllNotifications().size();
                    nm.cancelAll();
                    return saved;
                }
            }
            return null;
        });
    }

    /** The microphone: a 440 Hz tone, delivered at the pace it is spoken. */
    private static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
        /**
         * Counts samples across reads, so the sine wave runs on without a jump between buffers.
         */
        private long sample;

        @Override
        public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
            // Sleeps as long as the samples last at 44100 per second, at least 1 ms; for example
            // 4410 samples take 100 ms.
            SystemClock.sleep(Math.max(1, size * 1000L / 44100));
            for (int i = 0; i < size; i++, sample++) {
                // Amplitude 8000 stays well inside the 16-bit range of ±32767.
                data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 44100));
            }
            return size;
        }
    }

    /**
     * The platform's media provider, as far as starting the camera uses it: for an app targeting
     * API 28 the file:// output is scanned first; the file keeps its place.
     */
    public static final class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            // The other provider methods return null or 0; only call is used.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return null;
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

    /** The length of a 44.1 kHz 16-bit mono WAV file, as the platform's player reads it. */
    private static int wavMillis(File wav) {
        // Subtracts the 44-byte header and divides by 88200 bytes per second; for example 132344
        // bytes give 132300 × 1000 / 88200 = 1500 ms.
        return (int) ((wav.length() - 44) * 1000 / (44100 * 2));
    }

    /** The chat's newest message row, bound as the list shows it. */
    @SuppressWarnings("rawtypes")
    private static View newestRow(RecyclerView messages) {
        RecyclerView.Adapter adapter = messages.getAdapter();
        // A new holder is created and bound for position 0 outside the RecyclerView's layout, so
        // its views exist even if the list has not laid that row out.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(messages, adapter.getItemViewType(0));
        adapter.onBindViewHolder(row, 0);
        return row.itemView;
    }

    /** The conversation list's last-message line of the first row. */
    private static String lastLine(RecyclerView conversations) {
        View row = conversations.getChildAt(0);
        // Null while the list has no rows.
        return row == null ? null : ((TextView) row.findViewById(R.id.tv_conversation_content)).getText().toString();
    }

    /** The first TextView in the tree showing this text, or null. */
    private static TextView find(View view, String text) {
        // contentEquals compares characters across CharSequence types. The search is depth-first
        // in child order, so the first match wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static byte[] download(String url) throws Exception {
        // An https URL goes through the default host name verifier set in startServers.
        return read(new URL(url).openStream());
    }

    private static byte[] read(InputStream stream) throws Exception {
        // try-with-resources closes the stream even when a read throws.
        try (InputStream in = stream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** The other user: the app's ConnectionManager on its own, as on another phone. */
    private static final class Peer implements ABCOnReceiveMessageListener {
        /**
         * Its own ConnectionManager, apart from the ABCIMClient singleton the app uses.
         */
        final ConnectionManager connection = new ConnectionManager();
        final UserInfo me = new UserInfo();
        final List<ABCMessage> received = new CopyOnWriteArrayList<>();

        Peer(String uid, String name) throws Exception {
            me.setUser_id(uid);
            me.setLoginname(name);
            me.setProfile_image_url("http://static.example/" + uid + ".png");
            connection.setOnReceiveMessageListener(this);
            connection.setDeviceId("peer-" + uid);
            // The peer gets its IM token by posting uid, login token and device id as a form. The
            // token is read from result.token in the JSON answer.
            HttpURLConnection c = (HttpURLConnection) new URL("https://imapi.example/im/token").openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(("uid=" + uid + "&token=login-" + uid + "&device_id=peer-" + uid).getBytes("UTF-8"));
            }
            String token = new JSONObject(new String(read(c.getInputStream()), "UTF-8"))
                    .getJSONObject("result").getString("token");
            connection.connect(uid, token);
            // The constructor returns only once the connection is up.
            Waits.until(() -> connection.getConnectState() == ABCConnectState.STATE_CONNECTED);
        }

        void send(String to, ABCMessageContent content) {
            // The content carries the peer's UserInfo; the message is private, addressed to the
            // given uid, with the peer as sender.
            content.setUserInfo(me);
            ABCMessage message = ABCMessage.obtain(to, ConversationType.PRIVATE, content);
            message.setSender(me.getUid());
            connection.sendMessage(message, null);
        }

        /** The content of the last message of this kind received, or null. */
        ABCMessageContent last(Class<?> kind) {
            // Searches from the newest message back, so the latest of that kind wins.
            for (int i = received.size() - 1; i >= 0; i--) {
                if (kind.isInstance(received.get(i).getMessageContent())) {
                    return received.get(i).getMessageContent();
                }
            }
            return null;
        }

        @Override
        public void onReceived(ABCMessage message, boolean left) {
            // The connection may call this on its own thread, hence the copy-on-write list.
            received.add(message);
        }

        @Override
        public void onSyncEnd() {
        }
    }

    /** Hands the intents the app started PushService with to the running service. */
    private void forwardToPushService(Application app) {
        // Drains the started-service queue; intents for services other than PushService are
        // dropped.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            if (PushService.class.getName().equals(next.getComponent().getClassName())) {
                pushService.withIntent(next).startCommand(0, 3);
            }
        }
    }

    /** Hands the intent to the running push-token service (started by the first), as the system does. */
    private static ServiceController<ABCDeviceService> deliver(ServiceController<ABCDeviceService> service, Intent intent) {
        if (service == null) {
            // The first intent creates the service; each later one goes to the same controller
            // with a new start id.
            return Robolectric.buildService(ABCDeviceService.class, intent).create().startCommand(0, 1);
        }
        return service.withIntent(intent).startCommand(0, 2);
    }

    /** Runs the IM connection the login started (IMClientService), and waits until it is up. */
    private static void imLogin(Application app) throws Exception {
        Backend.im();
        Intent start = null;
        // Keeps the last IMClientService intent in the queue. If there is none, start stays null
        // and the service is built with a null intent.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            if (IMClientService.class.getName().equals(next.getComponent().getClassName())) {
                start = next;
            }
        }
        Robolectric.buildService(IMClientService.class, start).create().startCommand(0, 1);
        // Both must hold: the client is connected and its current uid equals the stored user id.
        Waits.until(() -> ABCIMClient.getInstance().getConnectState() == ABCConnectState.STATE_CONNECTED
                && PrefAppStore.getUserId(app).equals(ABCIMClient.getInstance().getCurUid()));
    }


    private static Map<String, Object> obj(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        // Arguments alternate key and value. An odd count throws ArrayIndexOutOfBoundsException,
        // and LinkedHashMap keeps the given order.
        for (int i = 0; i < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1]);
        }
        return m;
    }

    /** Home for a logged-in user, once the app has fetched the profile. */
    private static HomeActivity home(String mobile) throws Exception {
        Backend.loggedIn(mobile);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Ready once the stored profile exists and its mobile matches this account.
        Waits.until(() -> PrefAppStore.getCurrentUserInfo(home) != null
                && mobile.equals(PrefAppStore.getCurrentUserInfo(home).getMobile()));
        return home;
    }

    /** The screen the activity started last, which must be of the class, set up. */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Removes the next started activity and fails if it is not of the expected class.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The reply text of the list's row (after its header). */
    private static String row(ListView list, int i) {
        // getView is called with the header offset and no reusable view, so the row is freshly
        // bound.
        View row = list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
        return ((TextView) row.findViewById(R.id.tv_msg)).getText().toString();
    }

    private static ToggleButton toggle(Activity settings, int item) {
        // The item is a settings row; its switch is the R.id.toggle_button inside it.
        return (ToggleButton) settings.findViewById(item).findViewById(R.id.toggle_button);
    }
}
