package com.norletia.picqas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norletia.picqas.prefs.PrefAppStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/**
 * Messages and notifications (jobs.md §F, §N): the message centre, the notification switches, the
 * legacy XMPP push and the vendor push receivers, against the stand-in backend and push server.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    private static StubServer server;

    @BeforeClass
    public static void startServers() throws Exception {
        server = Backend.server();
    }

    @Test
    public void notificationSwitchIsSavedAndShownOnTheNextOpen() throws Exception {
        String mobile = "15015000001";
        HomeActivity home = home(mobile);
        home.findViewById(R.id.imb_notify).performClick();
        Activity settings = open(home, MessageNotifyActivity.class);
        ToggleButton myAsk = toggle(settings, R.id.item6_my_ask);
        assertTrue(myAsk.isChecked());

        myAsk.performClick();
        Waits.until(() -> Boolean.FALSE.equals(server.accounts().profile(mobile).get("my_ask_msg_config")));
        Waits.until(() -> !PrefAppStore.getCurrentUserInfo(home).isMy_ask_msg_config());
        home.findViewById(R.id.imb_notify).performClick();
        Activity again = open(home, MessageNotifyActivity.class);
        assertFalse(toggle(again, R.id.item6_my_ask).isChecked());
        assertTrue(toggle(again, R.id.item5_my_answer).isChecked());
    }

    @Test
    public void circleRepliesShowTheirCountAndTheMessageCentreReadsThem() throws Exception {
        String mobile = "15015000002";
        server.accounts().addAccount("15015000003", "secret12");
        HomeActivity home = home(mobile);
        server.messages().add(mobile, 3, 1010, "15015000003", "post-1", "我的帖子", "说得好");
        server.messages().add(mobile, 3, 1010, "15015000003", "post-1", "我的帖子", "同意");
        home.findViewById(R.id.rb_tab_mine).performClick();
        home.findViewById(R.id.tv_enter).performClick();
        Activity circle = open(home, EnterCircleActivityNew.class);
        TextView badge = (TextView) circle.findViewById(R.id.right_btn_number_tip);
        Waits.until(() -> badge.getVisibility() == View.VISIBLE && "2".equals(badge.getText().toString()));

        circle.findViewById(R.id.my_message).performClick();
        Activity centre = open(circle, MessageListActivity.class);
        ListView list = ((PullToRefreshListView) centre.findViewById(R.id.message_list)).getRefreshableView();
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == 2);
        assertEquals("同意", row(list, 0));
        assertEquals("说得好", row(list, 1));
        assertEquals(0, server.messages().unread(mobile, 3));
    }

    // ---------------------------------------------------------------- helpers

    /** Home for a logged-in user, once the app has fetched the profile. */
    private static HomeActivity home(String mobile) throws Exception {
        Backend.loggedIn(mobile);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Waits.until(() -> PrefAppStore.getCurrentUserInfo(home) != null
                && mobile.equals(PrefAppStore.getCurrentUserInfo(home).getMobile()));
        return home;
    }

    /** The screen the activity started last, which must be of the class, set up. */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The reply text of the list's row (after its header). */
    private static String row(ListView list, int i) {
        View row = list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
        return ((TextView) row.findViewById(R.id.tv_msg)).getText().toString();
    }

    private static ToggleButton toggle(Activity settings, int item) {
        return (ToggleButton) settings.findViewById(item).findViewById(R.id.toggle_button);
    }
}
