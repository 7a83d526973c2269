/*
 * Tests buying another teacher's explanation with wallet coins, with the server's wallet as the
 * reference. Each test logs in a fresh mobile, adds one explanation and sets the server balance,
 * then opens MoreMediasActivity and taps its first row. It confirms the dialog and checks the
 * server's gold and purchases. The first test checks a charge that closes the list. The second
 * checks a refused charge that leads to the recharge screen instead.
 */
package com.norletia.picqas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Utils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import stubs.server.StubServer;

/**
 * Buying another teacher's explanation with wallet coins (MoreMediasActivity → Utils.doBuy →
 * startToPay): the coins go only when the payment server accepts; too few lead to recharge.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyWithCoinsTest {
    private static StubServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Backend keeps one server for the whole run, so each test below needs a mobile of its
        // own.
        server = Backend.server();
    }

    @Test
    public void confirmedPurchaseIsChargedByTheServerAndClosesTheList() throws Exception {
        String mobile = "13600000001";
        Backend.loggedIn(mobile);
        server.audios().addAudio("q1", "a1", 30, server.teachers().addTeacher("t-a1", "王老师", "", ""), 1);
        // Five coins against a charge of 3, which the confirm text must show: after the purchase
        // the server should hold 5 - 3 = 2.
        server.wallet().setGold(mobile, 5);

        MoreMediasActivity screen = openMoreMedias("q1");
        tapFirstRow(screen);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(text(confirm).contains("消费3元"));
        // The right button confirms, and only the server's answer moves coins, so the test waits
        // for it next.
        confirm.findViewById(com.melravan.R.id.right).performClick();

        Waits.until(screen::isFinishing);
        // BUY_SUC as the result code tells the caller that the purchase went through.
        assertEquals(MoreMediasActivity.BUY_SUC, shadowOf(screen).getResultCode());
        assertEquals(2, server.wallet().gold(mobile));
        assertEquals(Collections.singletonList("a1"), server.wallet().bought(mobile));
    }

    @Test
    public void tooFewCoinsOnTheServerLeadToRechargeAndBuyNothing() throws Exception {
        String mobile = "13600000002";
        Backend.loggedIn(mobile);
        server.audios().addAudio("q2", "a2", 30, server.teachers().addTeacher("t-a2", "李老师", "", ""), 1);
        // Two coins are fewer than the 3 the explanation costs.
        server.wallet().setGold(mobile, 2);
        // The local balance of 100 would cover the price, so the server must make the decision;
        // afterwards the app holds the server's 2.
        PrefAppStore.setTotalGold(RuntimeEnvironment.getApplication(), 100); // a stale local balance

        MoreMediasActivity screen = openMoreMedias("q2");
        tapFirstRow(screen);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(com.melravan.R.id.right).performClick();

        // The recharge prompt is a new dialog, so the test waits for one that is not the confirm
        // dialog and is showing.
        Waits.until(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog().isShowing());
        Dialog recharge = ShadowDialog.getLatestDialog();
        assertTrue(text(recharge).contains("钱包余额不足"));
        // Accepting the recharge prompt starts the recharge screen without finishing this list.
        recharge.findViewById(com.melravan.R.id.right).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(RechargeOptionActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(screen.isFinishing());
        assertEquals(2, server.wallet().gold(mobile));
        assertTrue(server.wallet().bought(mobile).isEmpty());
        // The local balance was replaced by the server's figure, 2, not kept at 100.
        assertEquals(2, PrefAppStore.getTotalGold(screen));
    }

    /** As RequestTeacherChoiceDialog opens it for a question's other explanations (none shown yet). */
    private static MoreMediasActivity openMoreMedias(String questionId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreMediasActivity.class)
                .putExtra("question_id", questionId).putExtra("image_id", "img-" + questionId)
                .putExtra("json", "[]").putExtra("mediaoCount", 1);
        MoreMediasActivity screen = Robolectric.buildActivity(MoreMediasActivity.class, intent).setup().get();
        ListView list = list(screen);
        // A count above the header rows means at least one row of data has arrived from the
        // server.
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
        // Precondition for both tests: the purchase path exercised here is the one for a user who
        // is not a member.
        assertFalse(Utils.isXxbMember(screen));
        return screen;
    }

    private static void tapFirstRow(MoreMediasActivity screen) {
        ListView list = list(screen);
        // Header rows come first in the adapter, so the first data row's position equals the
        // number of headers.
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    private static ListView list(MoreMediasActivity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.lv_teacher_choice)).getRefreshableView();
    }

    private static String text(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.title)).getText().toString();
    }
}
