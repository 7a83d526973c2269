package com.norletia.picqas;

import static com.norletia.picqas.LoginAccountTest.latestToast;
import static com.norletia.picqas.LoginAccountTest.tap;
import static com.norletia.picqas.LoginAccountTest.tapAfterAPause;
import static com.norletia.picqas.LoginAccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.norletia.picqas.util.Utils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.server.StubServer;
import stubs.server.Wallet;

/** Wallet, recharge, membership and the pay host (jobs.md §K), each from its route. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    private static StubServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = Backend.server();
    }

    @Test
    public void myWalletShowsTheServersBalanceAndRecords() throws Exception {
        String mobile = "15019000001";
        Backend.loggedIn(mobile);
        server.wallet().giveRedPacket(mobile, 20);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent toWallet = LoginAccountTest.tapInMineTab(home, R.id.tv_wallet);
        assertEquals(AudioWalletActivity.class.getName(), toWallet.getComponent().getClassName());
        AudioWalletActivity wallet = Robolectric.buildActivity(AudioWalletActivity.class, toWallet).setup().get();

        Waits.until(() -> "20".equals(text(wallet, R.id.cur_coins)));
        Waits.until(() -> texts(records(wallet)).contains("红包 20 元"));
        assertTrue(texts(records(wallet)).contains("月充值 20 元"));
    }

    @Test
    public void walletTopUpMakesAnOrderThatAlipayAndWeChatLeaveUnpaid() throws Exception {
        String mobile = "15019000002";
        Backend.loggedIn(mobile);
        server.wallet().setGold(mobile, 5);
        AudioWalletActivity wallet = Robolectric.buildActivity(AudioWalletActivity.class).setup().get();
        Waits.until(() -> wallet.findViewById(R.id.tv_buy_audio) != null);

        RechargeOptionActivity option = open(wallet, R.id.tv_buy_audio, RechargeOptionActivity.class);
        BasePayActivity pay = open(option, R.id.charge_tc, BasePayActivity.class);
        ListView amounts = (ListView) pay.findViewById(R.id.list_view_options);
        Waits.until(() -> amounts.getAdapter().getCount() == 3);
        assertEquals("10元", texts(amounts.getAdapter().getView(0, null, amounts)).trim());
        amounts.performItemClick(amounts.getAdapter().getView(0, null, amounts), 0, 0);
        tap(pay, R.id.option_alipay_rl);
        tap(pay, R.id.btn_pay);

        Waits.until(() -> orders(mobile).size() == 1 && "6001".equals(orders(mobile).get(0).failedStatus));
        Wallet.Order order = orders(mobile).get(0);
        assertEquals("wallet", order.kind);
        assertEquals(1000, order.fen);
        assertFalse(order.paid);

        tap(pay, R.id.option_wx_rl);
        tapAfterAPause(pay, R.id.btn_pay);
        Waits.until(() -> pay.getString(R.string.paid_failed).equals(latestToast()));
        assertEquals(3, orders(mobile).get(1).platform);
        assertFalse(orders(mobile).get(1).paid);
        assertFalse(pay.isFinishing());
        assertEquals(5, server.wallet().gold(mobile));
    }

    @Test
    public void rechargeCardAddsItsCoinsToTheWallet() throws Exception {
        String mobile = "15019000003";
        Backend.loggedIn(mobile);
        server.wallet().giveRedPacket(mobile, 5);
        server.wallet().issueCard("CARD19000003", 30);
        AudioWalletActivity wallet = Robolectric.buildActivity(AudioWalletActivity.class).setup().get();
        Waits.until(() -> "5".equals(text(wallet, R.id.cur_coins)));

        RechargeOptionActivity option = open(wallet, R.id.tv_buy_audio, RechargeOptionActivity.class);
        RechargeCardActivity card = open(option, R.id.charge_card, RechargeCardActivity.class);
        type(card, R.id.card_pwd, "CARD-1900 0003");
        assertEquals("CARD19000003", text(card, R.id.card_pwd));
        tap(card, R.id.btn_recharge);
        Waits.until(card::isFinishing);

        passResult(card, option);
        assertTrue(option.isFinishing());
        passResult(option, wallet);
        assertEquals("恭喜您，购买成功", latestToast());
        Waits.until(() -> "35".equals(text(wallet, R.id.cur_coins)));
        assertEquals(35, server.wallet().gold(mobile));
    }

    // ---------------------------------------------------------------------------------------------

    /** Taps a view (after a pause: the app ignores quick taps) and opens the screen it starts. */
    private static <T extends Activity> T open(Activity from, int id, Class<T> type) throws Exception {
        tapAfterAPause(from, id);
        Intent next = shadowOf(from).peekNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The screen closed with a result: its caller gets it, as Android hands it on. */
    private static void passResult(Activity closed, Activity caller) {
        Intent request = shadowOf(caller).getNextStartedActivity();
        shadowOf(caller).receiveResult(request, shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
    }

    private static List<Wallet.Order> orders(String mobile) {
        return server.wallet().orders(mobile);
    }

    /** The recharge records list: each month and, when open, its lines. */
    private static View records(AudioWalletActivity wallet) {
        View list = wallet.findViewById(R.id.pull_refresh_expandable_list);
        if (list == null) {
            return null;
        }
        ExpandableListView l = ((PullToRefreshExpandableListView) list).getRefreshableView();
        l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        l.layout(0, 0, 480, 2000);
        return l;
    }

    private static String text(Activity activity, int id) {
        View v = activity.findViewById(id);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    /** The texts of the view and all it holds, space-separated. */
    static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = texts(((ViewGroup) v).getChildAt(i));
                if (!t.isEmpty()) {
                    b.append(b.length() > 0 ? " " : "").append(t);
                }
            }
        }
        return b.toString();
    }
}
