/*
 * Tests chat between the app's logged-in user and a second user. The app's user connects through
 * IMClientService and the ABCIMClient singleton. The second user, a Peer, runs its own
 * ConnectionManager as another phone would. logIn sets up the app's side and peer() connects a
 * Peer with a token fetched like the app's. The @After method disconnects every peer and logs the
 * app out, because ABCIMClient's state outlives each test. The tests cover arrival and reply, sync
 * after a dropped connection, recall, and a rejected token.
 */
package com.norletia.picqas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norletia.chat.ChatActivityEx;
import com.norletia.chat.input.InputChatInputView;
import com.norletia.chat.service.IMClientService;
import com.norletia.databases.dao.UserInfoDao;
import com.norletia.im.core.im.ABCIMClient;
import com.norletia.im.core.im.ConnectionManager;
import com.norletia.im.core.listener.ABCConnectionStatusListener;
import com.norletia.im.core.listener.ABCISendMessageCallback;
import com.norletia.im.core.listener.ABCOnReceiveMessageListener;
import com.norletia.im.core.listener.ABCResultCallback;
import com.norletia.im.core.message.conversation.ABCConversation;
import com.norletia.im.core.message.plug.ABCRecallMessage;
import com.norletia.im.core.message.plug.ABCTextMessage;
import com.norletia.im.core.message.system.ABCMessage;
import com.norletia.im.core.message.system.ConversationType;
import com.norletia.im.mo.ABCConnectState;
import com.norletia.im.util.ABCErrorCode;
import com.norletia.picqas.model.UserInfo;
import com.norletia.picqas.prefs.PrefAppStore;

import cn.bingoogolapple.badgeview.BGABadgeLinearLayout;
import cn.bingoogolapple.badgeview.BGABadgeRadioButton;

import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;

import stubs.im.ImServer;
import stubs.server.StubServer;

/**
 * Chat: the logged-in user (the app: IMClientService fetches the IM token and
 * connects ABCIMClient) and a second user on their own ConnectionManager, both on the IM stand-in.
 * Conscrypt is off (robolectric.properties): as the first security provider it breaks the JDK's TLS.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private static StubServer backend;
    private static ImServer im;
    /**
     * Each test's peers, collected so that logOut can disconnect all of them.
     */
    private final List<Peer> peers = new ArrayList<>();

    @BeforeClass
    public static void startServers() throws Exception {
        backend = Backend.server();
        im = Backend.im();
        // Android's default host name verifier checks the certificate's names; the JVM's refuses all.
        HttpsURLConnection.setDefaultHostnameVerifier(new DefaultHostnameVerifier());
    }

    /** Logs the app's user out of IM as the app's facade does, so the next test starts offline. */
    @After
    public void logOut() throws Exception {
        // Peers are closed first so that none of them is still connected when the next test
        // starts.
        for (Peer peer : peers) {
            peer.connection.disconnect();
        }
        final boolean[] done = {false};
        // Only onSuccess sets done, so a logout that ends in onError never ends the wait below
        // through this flag.
        ABCIMClient.getInstance().loginOut(new ABCResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean ok) {
                done[0] = true;
            }

            @Override
            public void onError(ABCErrorCode errorCode) {
            }
        });
        Waits.until(() -> done[0]);
    }

    @Test
    public void textFromAnotherUserShowsInTheConversationListAndTheReplyReachesThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        logIn(app, "2001", "Ann");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Tapping this tab brings up the conversation list that the test reads below.
        home.findViewById(R.id.rb_error_book).performClick();
        RecyclerView list = (RecyclerView) home.findViewById(R.id.conversation_recycler_view);
        Peer bob = peer("2002", "Bob");

        bob.send("2001", ABCTextMessage.obtain("Hello Ann", "Bob", ""));
        // The row may not exist yet (text returns null), so the condition checks both the row
        // count and the content.
        Waits.until(() -> list.getChildCount() == 1
                && "Hello Ann".equals(text(list.getChildAt(0), R.id.tv_conversation_content)));
        View row = list.getChildAt(0);
        assertEquals("Bob", text(row, R.id.tv_conversation_name));
        BGABadgeLinearLayout badge = (BGABadgeLinearLayout) row.findViewById(R.id.rl_portrait);
        // One unread message shows as 1, both on the row and on the tab.
        assertEquals("1", badge.getBadgeViewHelper().getBadgeText());
        BGABadgeRadioButton tab = (BGABadgeRadioButton) home.findViewById(R.id.rb_error_book);
        assertEquals("1", tab.getBadgeViewHelper().getBadgeText());

        row.performClick();
        // Robolectric only records the started activity, so the test builds ChatActivityEx from
        // the recorded intent.
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivityEx.class.getName(), open.getComponent().getClassName());
        ChatActivityEx chat = Robolectric.buildActivity(ChatActivityEx.class, open).setup().get();
        InputChatInputView input = (InputChatInputView) chat.findViewById(R.id.chat_input);
        input.getEtChat().setText("Hi Bob");
        input.getBtnSend().performClick();
        Waits.until(() -> bob.textsFrom("2001").contains("Hi Bob"));
        // Opening the chat read the conversation: the tab's badge goes.
        Waits.until(() -> !tab.isShowBadge());
    }

    @Test
    public void aMessageMissedWhileOfflineArrivesBySyncOnReconnectExactlyOnce() throws Exception {
        final List<String> heard = new CopyOnWriteArrayList<>();
        // Counts ended syncs. The listener is registered before logIn, so the login's own sync is
        // the first one counted.
        final int[] syncs = {0};
        ABCIMClient.getInstance().registerOnReceiveListener(new ABCOnReceiveMessageListener() {
            @Override
            public void onReceived(ABCMessage message, boolean left) {
                heard.add(message.getUuid());
            }

            @Override
            public void onSyncEnd() {
                syncs[0]++;
            }
        });
        logIn(RuntimeEnvironment.getApplication(), "3001", "Cai");
        Waits.until(() -> syncs[0] == 1);
        Peer dan = peer("3002", "Dan");

        // The server drops the app's connection while Dan stays online.
        im.dropConnections("3001");
        Waits.until(() -> ABCIMClient.getInstance().getConnectState() != ABCConnectState.STATE_CONNECTED);
        ABCMessage missed = dan.send("3001", ABCTextMessage.obtain("While you were away", "Dan", ""));
        // Dan's acknowledgement shows the server took the message while the app was offline, which
        // heard confirms is still empty.
        Waits.until(() -> dan.acked.contains(missed.getUuid()));
        assertTrue(heard.isEmpty());

        // The reconnect waits out its back-off (the clock moves on while waiting); the login starts a sync.
        Waits.until(() -> reconnected(syncs, 2));
        // Exactly one copy: the sync must not deliver a message twice.
        assertEquals(1, count(heard, missed.getUuid()));

        // A second loss and reconnect syncs from the kept key: nothing comes twice.
        im.dropConnections("3001");
        Waits.until(() -> ABCIMClient.getInstance().getConnectState() != ABCConnectState.STATE_CONNECTED);
        Waits.until(() -> reconnected(syncs, 3));
        assertEquals(1, count(heard, missed.getUuid()));
        ABCConversation conversation = ABCIMClient.getInstance().getConversationSync(ConversationType.PRIVATE, "3002");
        // A single unread message shows that the two syncs stored the message once.
        assertEquals(1, conversation.getUnreadMessageCount());
    }

    /** Moves the clock on by the shortest back-off, then tells whether the syncs have come. */
    private static boolean reconnected(int[] syncs, int expected) {
        // Each poll moves the main looper's clock 500 ms. A back-off of, say, 1500 ms then ends
        // after three polls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return syncs[0] == expected;
    }

    @Test
    public void onlyOnesOwnMessageCanBeRecalledAndTheConversationShowsTheNotice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        logIn(app, "4001", "Eve");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.rb_error_book).performClick();
        RecyclerView list = (RecyclerView) home.findViewById(R.id.conversation_recycler_view);
        Peer fay = peer("4002", "Fay");
        ABCMessage fromFay = fay.send("4001", ABCTextMessage.obtain("Fay's text", "Fay", ""));
        Waits.until(() -> list.getChildCount() == 1);

        // Someone else's message: refused, nothing changes on either side.
        ABCMessage theirs = ABCIMClient.getInstance().getLastMessageSync(ConversationType.PRIVATE, "4002");
        assertEquals(fromFay.getUuid(), theirs.getUuid());
        final List<Boolean> recalled = new CopyOnWriteArrayList<>();
        // recalled is shared with the recall of Eve's own message below. A refusal reported
        // through onSuccess would add a second entry there.
        ABCIMClient.getInstance().reCallMsg(theirs, result(recalled));

        // One's own: Fay is told, and the conversation's last line becomes the recall notice.
        final List<ABCMessage> sent = new CopyOnWriteArrayList<>();
        ABCIMClient.getInstance().sendMessage(ABCMessage.obtain("4002", ConversationType.PRIVATE,
                ABCTextMessage.obtain("Eve's text", "Eve", "")), sentTo(sent));
        // Only a sent message, acknowledged by the server, is passed to the recall.
        Waits.until(() -> sent.size() == 1);
        ABCIMClient.getInstance().reCallMsg(sent.get(0), result(recalled));
        Waits.until(() -> recalled.size() == 1 && fay.recalls().size() == 1);
        assertEquals(sent.get(0).getUuid(), fay.recalls().get(0));
        Waits.until(() -> app.getString(R.string.message_recall)
                .equals(text(list.getChildAt(0), R.id.tv_conversation_content)));
        // With two messages in the conversation, index 1 holds Fay's. It is still the same text
        // message, so the refused recall changed nothing.
        ABCMessage kept = ABCIMClient.getInstance().getMessagesSync(ConversationType.PRIVATE, "4002", -1, 20).get(1);
        assertEquals(fromFay.getUuid(), kept.getUuid());
        assertTrue(kept.getMessageContent() instanceof ABCTextMessage);
    }

    @Test
    public void aRejectedTokenFailsTheConnectionUntilTheAppFetchesAGoodOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final List<Integer> failures = new CopyOnWriteArrayList<>();
        ABCIMClient.getInstance().registerOnConnectListener(new ABCConnectionStatusListener() {
            @Override
            public void onConnectStatusChange(ABCConnectState state) {
            }

            @Override
            public void onFail(int code) {
                failures.add(code);
            }
        });
        // Connects directly with a token the server does not accept, bypassing IMClientService.
        ABCIMClient.getInstance().connectWithToken(app, "5001", "not-a-token", PrefAppStore.getDeviceUUID(app));
        Waits.until(() -> failures.size() == 1);
        assertEquals(1, (int) failures.get(0)); // ConnectionManager's code for a rejected token
        // Five seconds of looper time would show any retry. The state stays disconnected with a
        // single failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(ABCConnectState.STATE_DISCONNECTED, ABCIMClient.getInstance().getConnectState());
        assertEquals(1, failures.size());

        logIn(app, "5001", "Gus");
        // The token fetched by logIn connects without adding a failure.
        assertEquals(1, failures.size());
    }

    // ---------------------------------------------------------------- the two users

    /**
     * Leaves PrefAppStore as the login flow does (token, user row, user id, logged in), then runs
     * the IMClientService that PrefAppStore.setUserLogin(true) started and waits for the connection.
     */
    private static void logIn(Application app, String uid, String name) throws Exception {
        PrefAppStore.setUserLogin(app, true);
        // a session the backend knows, so the app's own calls under this login are answered, not 401
        String mobile = String.format("139%08d", Math.abs(uid.hashCode()) % 100000000);
        backend.accounts().addAccount(mobile, "secret12");
        PrefAppStore.setToken(app, backend.accounts().openSession(mobile));
        UserInfo info = user(uid, name);
        UserInfoDao.saveUserInfo(app, info);
        PrefAppStore.setCurrentUserId(app, info);
        PrefAppStore.setUserLogin(app, true);
        Intent start = null;
        // Drains every started-service intent and keeps the last one, so the service is built from
        // the intent sent after the user data was stored.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            start = next;
        }
        Robolectric.buildService(IMClientService.class, start).create().startCommand(0, 1);
        // The uid check makes sure the connection belongs to this login and not a leftover one.
        Waits.until(() -> ABCIMClient.getInstance().getConnectState() == ABCConnectState.STATE_CONNECTED
                && uid.equals(ABCIMClient.getInstance().getCurUid()));
    }

    private static UserInfo user(String uid, String name) {
        UserInfo info = new UserInfo();
        info.setUser_id(uid);
        info.setLoginname(name);
        info.setProfile_image_url("http://static.example/" + uid + ".png");
        return info;
    }

    private Peer peer(String uid, String name) throws Exception {
        Peer peer = new Peer(user(uid, name));
        peers.add(peer);
        // A device id of its own keeps the peer's session apart from the app's device on the
        // server.
        String device = "peer-" + uid;
        peer.connection.setDeviceId(device);
        peer.connection.connect(uid, imToken(uid, device));
        Waits.until(() -> peer.connection.getConnectState() == ABCConnectState.STATE_CONNECTED);
        return peer;
    }

    /** The other user: the app's ConnectionManager on its own, as on another phone. */
    private static final class Peer implements ABCOnReceiveMessageListener {
        /**
         * Separate from ABCIMClient's connection, so the two users have sessions of their own.
         */
        final ConnectionManager connection = new ConnectionManager();
        final UserInfo me;
        final List<ABCMessage> received = new CopyOnWriteArrayList<>();
        /**
         * Uuids whose sends the server acknowledged, filled by the send callback.
         */
        final List<String> acked = new CopyOnWriteArrayList<>();

        Peer(UserInfo me) {
            this.me = me;
            connection.setOnReceiveMessageListener(this);
        }

        ABCMessage send(String to, ABCTextMessage text) {
            // Attaching the sender's UserInfo lets the receiver show the name, as the conversation
            // row's "Bob" check relies on.
            text.setUserInfo(me);
            ABCMessage message = ABCMessage.obtain(to, ConversationType.PRIVATE, text);
            message.setSender(me.getUid());
            final List<ABCMessage> sent = new ArrayList<>();
            connection.sendMessage(message, new ABCISendMessageCallback() {
                @Override
                public void onAttached(ABCMessage m) {
                }

                @Override
                public void onSuccess(ABCMessage m) {
                    acked.add(m.getUuid());
                }

                @Override
                public void onError(ABCMessage m, ABCErrorCode errorCode) {
                }
            });
            // Returned at once, before any acknowledgement; wait on acked to know that the server
            // took it.
            return message;
        }

        /**
         * Only text messages from this sender count; recall notices and other content are skipped.
         */
        List<String> textsFrom(String uid) {
            List<String> texts = new ArrayList<>();
            for (ABCMessage m : received) {
                if (uid.equals(m.getSender()) && m.getMessageContent() instanceof ABCTextMessage) {
                    texts.add(((ABCTextMessage) m.getMessageContent()).text);
                }
            }
            return texts;
        }

        /** The uuids of the messages recalled to this user. */
        List<String> recalls() {
            List<String> uuids = new ArrayList<>();
            for (ABCMessage m : received) {
                if (m.getMessageContent() instanceof ABCRecallMessage) {
                    // A recall arrives as its own message, whose content names the recalled
                    // message's uuid.
                    uuids.add(((ABCRecallMessage) m.getMessageContent()).getMsgId());
                }
            }
            return uuids;
        }

        @Override
        public void onReceived(ABCMessage message, boolean left) {
            received.add(message);
        }

        @Override
        public void onSyncEnd() {
        }
    }

    /** An IM token from the IM HTTP host, asked for as IMClientService asks. */
    private static String imToken(String uid, String device) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://imapi.example/im/token").openConnection();
        // setDoOutput makes HttpURLConnection send a POST with the form body written below.
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(("uid=" + uid + "&token=login-token-" + uid + "&device_id=" + device).getBytes("UTF-8"));
        out.close();
        InputStream in = c.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            body.write(buffer, 0, n);
        }
        in.close();
        // The token is read from the result object of the JSON answer.
        return new JSONObject(body.toString("UTF-8")).getJSONObject("result").getString("token");
    }

    // ---------------------------------------------------------------- small readers

    private static String text(View row, int id) {
        // A null row yields null, so wait conditions can run before the list has drawn any rows.
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int count(List<String> values, String value) {
        int n = 0;
        for (String v : values) {
            if (value.equals(v)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Records the Boolean of each success; errors add nothing, so the list's size counts the
     * successes.
     */
    private static ABCResultCallback<Boolean> result(final List<Boolean> into) {
        return new ABCResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean ok) {
                into.add(ok);
            }

            @Override
            public void onError(ABCErrorCode errorCode) {
            }
        };
    }

    /**
     * Collects each message once the server acknowledges it; attach and error callbacks add
     * nothing.
     */
    private static ABCISendMessageCallback sentTo(final List<ABCMessage> into) {
        return new ABCISendMessageCallback() {
            @Override
            public void onAttached(ABCMessage message) {
            }

            @Override
            public void onSuccess(ABCMessage message) {
                into.add(message);
            }

            @Override
            public void onError(ABCMessage message, ABCErrorCode errorCode) {
            }
        };
    }
}
