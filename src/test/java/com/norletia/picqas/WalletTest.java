/*
 * Drives the wallet, recharge, membership and old VIP screens under Robolectric against the
 * StubServer shared through Backend, checking what the screens show and what the server records.
 * Each test logs in its own mobile number so that orders, gold and VIP state stay apart on the
 * shared server. Screens are chained with open, which taps a view and builds the activity from the
 * started intent. Results then go back with passResult, card to option to wallet. Alipay's outcome
 * comes from the static i.status: the paid-path tests set it and restore it in finally, so later
 * tests see the failing status again.
 */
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
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.i;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norletia.picqas.api.AudioApi;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.XxbMemberApi;
import com.norletia.picqas.pay.PayUtilHelper;
import com.norletia.picqas.util.TimeUtils;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.widget.ChargeListviewDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.Request;
import stubs.server.StubServer;
import stubs.server.Wallet;

/** Wallet, recharge, membership and the pay host, each from its route. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /**
     * Set once per class. Tests stay apart only because each one uses a different mobile number.
     */
    private static StubServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = Backend.server();
    }

    @Test
    public void myWalletShowsTheServersBalanceAndRecords() throws Exception {
        String mobile = "15019000001";
        Backend.loggedIn(mobile);
        // A 20 red packet minus the 3 the audio costs gives the balance of 17 checked below. The
        // purchase is awaited before the wallet opens, so both record tabs already hold it.
        server.wallet().giveRedPacket(mobile, 20);
        server.audios().addAudio("q19", "a19", 30, server.teachers().addTeacher("t19", "王老师", "", ""), 1);
        boolean[] bought = new boolean[1];
        AudioApi buy = new AudioApi(Robolectric.buildActivity(Activity.class).setup().get());
        buy.setAPIListener(Backend.listener(bought));
        buy.buyAudio("a19");
        Waits.until(() -> bought[0]);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent toWallet = LoginAccountTest.tapInMineTab(home, R.id.tv_wallet);
        assertEquals(AudioWalletActivity.class.getName(), toWallet.getComponent().getClassName());
        AudioWalletActivity wallet = Robolectric.buildActivity(AudioWalletActivity.class, toWallet).setup().get();

        // The balance and the recharge tab load asynchronously, so both are polled rather than
        // read once.
        Waits.until(() -> "17".equals(text(wallet, R.id.cur_coins)));
        Waits.until(() -> texts(records(wallet, 0)).contains("红包 20 元"));
        assertTrue(texts(records(wallet, 0)).contains("月充值 20 元"));
        // btn_right switches to the spending tab, whose fragment view may not exist yet, hence the
        // null check inside the wait.
        wallet.findViewById(R.id.btn_right).performClick();
        Waits.until(() -> records(wallet, 1) != null && texts(records(wallet, 1)).contains("购买王老师的讲解 3 元"));
        assertTrue(texts(records(wallet, 1)).contains("月消费 3 元"));

        // a red-packet push opens Home with its type: Home goes on to the wallet
        Intent push = new Intent(home, HomeActivity.class).putExtra("type", "redPacket");
        HomeActivity pushed = Robolectric.buildActivity(HomeActivity.class, push).setup().get();
        // getNextStartedActivity takes the first intent the pushed Home started, which must be the
        // wallet.
        assertEquals(AudioWalletActivity.class.getName(), shadowOf(pushed).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void walletTopUpMakesAnOrderThatAlipayAndWeChatLeaveUnpaid() throws Exception {
        String mobile = "15019000002";
        Backend.loggedIn(mobile);
        // A gold of 5 is checked again at the end, to show that neither failed payment changed it.
        server.wallet().setGold(mobile, 5);
        AudioWalletActivity wallet = Robolectric.buildActivity(AudioWalletActivity.class).setup().get();
        Waits.until(() -> wallet.findViewById(R.id.tv_buy_audio) != null);

        RechargeOptionActivity option = open(wallet, R.id.tv_buy_audio, RechargeOptionActivity.class);
        BasePayActivity pay = open(option, R.id.charge_tc, BasePayActivity.class);
        ListView amounts = (ListView) pay.findViewById(R.id.list_view_options);
        // The amount options come from the server: three must load before the first, 10元, is
        // picked.
        Waits.until(() -> amounts.getAdapter().getCount() == 3);
        assertEquals("10元", texts(amounts.getAdapter().getView(0, null, amounts)).trim());
        amounts.performItemClick(amounts.getAdapter().getView(0, null, amounts), 0, 0);
        tap(pay, R.id.option_alipay_rl);
        tap(pay, R.id.btn_pay);

        // The wait needs both the order and a failedStatus equal to the default i.status, the
        // value the paid-path tests restore. A 10 yuan top-up is stored as 1000 fen.
        Waits.until(() -> orders(mobile).size() == 1 && "6001".equals(orders(mobile).get(0).failedStatus));
        Wallet.Order order = orders(mobile).get(0);
        assertEquals("wallet", order.kind);
        assertEquals(1000, order.fen);
        assertFalse(order.paid);

        tap(pay, R.id.option_wx_rl);
        // The pause is needed because the app ignores quick repeat taps on the same button.
        tapAfterAPause(pay, R.id.btn_pay);
        Waits.until(() -> pay.getString(R.string.paid_failed).equals(latestToast()));
        // The WeChat order is the second one and carries platform 3. The failure toast and the
        // still-open screen show the failure is reported without closing the pay screen.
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
        // The field drops the dash and space that were typed, as the next assertion shows, leaving
        // the 12-character card number.
        type(card, R.id.card_pwd, "CARD-1900 0003");
        assertEquals("CARD19000003", text(card, R.id.card_pwd));
        tap(card, R.id.btn_recharge);
        Waits.until(card::isFinishing);

        // The card result reaches the option screen, which finishes. Its result then reaches the
        // wallet, which shows the toast and reloads the balance: 5 from the red packet plus 30
        // from the card gives 35.
        passResult(card, option);
        assertTrue(option.isFinishing());
        passResult(option, wallet);
        assertEquals("恭喜您，购买成功", latestToast());
        Waits.until(() -> "35".equals(text(wallet, R.id.cur_coins)));
        assertEquals(35, server.wallet().gold(mobile));
    }

    @Test
    public void membershipPlansAreBoughtByAlipayAsAnUnpaidOrder() throws Exception {
        String mobile = "15019000004";
        Backend.loggedIn(mobile);
        AudioWalletActivity wallet = Robolectric.buildActivity(AudioWalletActivity.class).setup().get();
        BasePayActivity member = open(wallet, R.id.nav_right_btn, BasePayActivity.class);
        // The membership screen asks for the VIP info on opening. Waiting for that request makes
        // sure the texts below show the non-member state.
        Waits.until(() -> requested("/api/user/getUserVipInfo"));
        assertEquals(member.getString(R.string.xxb_member_function), text(member, R.id.tv_xxb_member_function));
        assertEquals(member.getString(R.string.become_member), text(member, R.id.tv_member_charge));

        ListView plans = plans(member);
        assertEquals("月卡（30天） 季卡（90天） 年卡（365天）", texts(plans));
        // Row 2 is the year plan, priced at 199.0元 in its dialog.
        Dialog payWays = choosePlan(plans, 2);
        assertTrue(texts(payWays.getWindow().getDecorView()).contains("支付费用：199.0元"));
        ListView ways = (ListView) payWays.findViewById(R.id.dialog_lv);
        assertEquals("支付宝支付 微信支付 会员卡支付", texts(ways));
        // Row 0 is Alipay. With the default failing status, the m365 order stays unpaid and the
        // user is still no member.
        ways.performItemClick(ways.getChildAt(0), 0, 0);

        Waits.until(() -> orders(mobile).size() == 1 && "6001".equals(orders(mobile).get(0).failedStatus));
        assertEquals("member", orders(mobile).get(0).kind);
        assertEquals("m365", orders(mobile).get(0).cateId);
        assertFalse(orders(mobile).get(0).paid);
        assertFalse(Utils.isXxbMember(member));
    }

    @Test
    public void membershipCardMakesAMemberWhosePeriodTakesASalesCode() throws Exception {
        String mobile = "15019000005";
        Backend.loggedIn(mobile);
        long until = System.currentTimeMillis() + 30 * Wallet.DAY;
        server.wallet().issueMemberCard("VIP19000005", until);
        AudioWalletActivity wallet = Robolectric.buildActivity(AudioWalletActivity.class).setup().get();
        BasePayActivity member = open(wallet, R.id.nav_right_btn, BasePayActivity.class);

        // With an issued member card, card payment is the only way offered. Picking row 0, the
        // month plan, starts the card screen with chargeCateId m30.
        Dialog payWays = choosePlan(plans(member), 0);
        ListView ways = (ListView) payWays.findViewById(R.id.dialog_lv);
        assertEquals("会员卡支付", texts(ways));
        ways.performItemClick(ways.getChildAt(0), 0, 0);
        Intent toCard = shadowOf(member).getNextStartedActivity();
        assertEquals("m30", toCard.getStringExtra("chargeCateId"));
        RechargeCardPayActivity card = Robolectric.buildActivity(RechargeCardPayActivity.class, toCard).setup().get();
        type(card, R.id.vip_card_pwd, "VIP19000005");
        tap(card, R.id.go_pay);
        Waits.until(card::isFinishing);
        assertEquals("支付成功", latestToast());

        // The expected text uses the same formatter the screen uses, so it matches whatever format
        // TimeUtils produces.
        String date = TimeUtils.getZhTimeStr(until);
        Waits.until(() -> ("会员身份 " + date + "到期").equals(text(member, R.id.tv_xxb_member_function)));
        assertTrue(Utils.isXxbMember(member));
        ListView history = ((PullToRefreshListView) member.findViewById(R.id.ptrlv_xxb_member_history)).getRefreshableView();
        // History rows follow the header views once loaded. layout gives them real views to read
        // and tap.
        Waits.until(() -> layout(history).getChildCount() > history.getHeaderViewsCount());
        View period = history.getChildAt(history.getHeaderViewsCount());
        assertTrue(texts(period.findViewById(R.id.tv_member_time_range)).endsWith("——" + date));

        // Tapping a period opens a sales-code dialog. After submit it closes, and the re-laid-out
        // row shows the code through the invite_code string.
        period.performClick();
        Dialog code = ShadowDialog.getLatestDialog();
        ((EditText) code.findViewById(R.id.et_input_code)).setText("S1900");
        code.findViewById(R.id.btn_invite_right).performClick();
        Waits.until(() -> !code.isShowing());
        assertEquals(member.getString(R.string.invite_code, "S1900"), texts(layout(history).getChildAt(history.getHeaderViewsCount()).findViewById(R.id.tv_xxb_member_invite_code)));
    }

    @Test
    public void oldVipRechargeOpenedByItsIntentMakesAnUnpaidOrder() throws Exception {
        String mobile = "15019000006";
        Backend.loggedIn(mobile);
        // The payType extra VIP opens BasePayActivity's old VIP recharge directly instead of by
        // navigation.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BasePayActivity.class)
                .putExtra("payType", PayUtilHelper.PaySource.VIP);
        BasePayActivity vip = Robolectric.buildActivity(BasePayActivity.class, intent).setup().get();
        tap(vip, R.id.rl_one);
        tap(vip, R.id.rl_alipay);
        type(vip, R.id.name_nu, "张三");
        type(vip, R.id.phone_nu, "13900001900");
        // rl_one selects the 1000元 option, which becomes 100000 fen on the order.
        assertEquals("支付宝充值1000元", text(vip, R.id.btn_recharge));
        tap(vip, R.id.btn_recharge);

        Waits.until(() -> orders(mobile).size() == 1 && "6001".equals(orders(mobile).get(0).failedStatus));
        assertEquals("vip", orders(mobile).get(0).kind);
        assertEquals(100000, orders(mobile).get(0).fen);
        assertFalse(orders(mobile).get(0).paid);

        tap(vip, R.id.rl_wechat);
        tapAfterAPause(vip, R.id.btn_recharge);
        Waits.until(() -> vip.getString(R.string.paid_failed).equals(latestToast()));
        assertFalse(vip.isFinishing());
    }

    @Test
    public void vipLogOpenedByItsIntentListsTheVipAccount() throws Exception {
        String mobile = "15019000007";
        Backend.loggedIn(mobile);
        // The 200 spent appears as -200 in the log row.
        server.wallet().addVipLesson(mobile, "王老师", "13800001900", "100元/小时", "2小时", 200);
        VipLogActivity log = Robolectric.buildActivity(VipLogActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) log.findViewById(R.id.vip_list)).getRefreshableView();
        Waits.until(() -> layout(list).getChildCount() > list.getHeaderViewsCount());
        String row = texts(list.getChildAt(list.getHeaderViewsCount()));
        assertTrue(row, row.contains("王老师") && row.contains("13800001900") && row.contains("-200")
                && row.contains("100元/小时") && row.contains("2小时"));
    }

    @Test
    public void aUsedOrUnknownCardIsRefusedAndChangesNothing() throws Exception {
        String mobile = "15019000008";
        Backend.loggedIn(mobile);
        server.wallet().issueCard("CARD19000008", 30);
        server.wallet().issueMemberCard("VIP19000008", System.currentTimeMillis() + 30 * Wallet.DAY);
        RechargeCardActivity card = Robolectric.buildActivity(RechargeCardActivity.class).setup().get();
        type(card, R.id.card_pwd, "CARD1900");
        // Eight characters leave the recharge button unclickable. The assertion's message puts the
        // threshold at 10 characters.
        assertFalse("under 10 characters", card.findViewById(R.id.btn_recharge).isClickable());
        type(card, R.id.card_pwd, "CARD19000008");
        tap(card, R.id.btn_recharge);
        // The first use succeeds and closes the screen. The same number again and an unknown
        // number are then refused, and gold stays at the 30 from the one accepted use.
        Waits.until(card::isFinishing);

        refusedCard("CARD19000008", "该卡已被使用");
        refusedCard("CARD19009999", "卡号不存在，请核对后重新输入");
        assertEquals(30, server.wallet().gold(mobile));

        Intent toCard = new Intent(card, RechargeCardPayActivity.class).putExtra("chargeCateId", "m30");
        RechargeCardPayActivity memberCard = Robolectric.buildActivity(RechargeCardPayActivity.class, toCard).setup().get();
        type(memberCard, R.id.vip_card_pwd, "VIP19000008");
        tap(memberCard, R.id.go_pay);
        Waits.until(memberCard::isFinishing);
        // A second screen with the already-used member card stays open and shows its error tip
        // instead.
        RechargeCardPayActivity usedAgain = Robolectric.buildActivity(RechargeCardPayActivity.class, toCard).setup().get();
        type(usedAgain, R.id.vip_card_pwd, "VIP19000008");
        tap(usedAgain, R.id.go_pay);
        Waits.until(() -> usedAgain.findViewById(R.id.error_tip).getVisibility() == View.VISIBLE);
        assertFalse(usedAgain.isFinishing());
    }

    @Test
    public void aTopUpAlipayCallsPaidCountsOnlyOnceTheServerHasItPaid() throws Exception {
        String mobile = "15019000009";
        Backend.loggedIn(mobile);
        server.wallet().giveRedPacket(mobile, 5);
        AudioWalletActivity wallet = Robolectric.buildActivity(AudioWalletActivity.class).setup().get();
        Waits.until(() -> "5".equals(text(wallet, R.id.cur_coins)));
        i.status = "9000"; // the Alipay stand-in says paid: the pay server is not told by it
        try {
            // The first order is paid on the server before the results reach the wallet. The
            // wallet's single status query therefore finds it paid: 5 plus 10 gives 15.
            String paid = topUpReportedPaid(wallet, true);
            Waits.until(() -> "15".equals(text(wallet, R.id.cur_coins)));
            assertEquals("恭喜您，购买成功", latestToast());
            assertEquals(1, statusAsked(paid));

            ShadowToast.reset();
            String unpaid = topUpReportedPaid(wallet, false);
            Waits.until(() -> statusAsked(unpaid) == 4); // asked again three times, 3 s apart
            // Idling once more after the fourth query shows that no fifth query is queued.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(4, statusAsked(unpaid));
            // After ShadowToast.reset, null means the unpaid order raised no toast.
            assertEquals(null, latestToast());
            assertEquals(15, server.wallet().gold(mobile));
            assertEquals("15", text(wallet, R.id.cur_coins));
        } finally {
            // Restored so that later tests see Alipay fail again.
            i.status = "6001";
        }
    }

    @Test
    public void aMembershipAlipayCallsPaidStartsOnceTheServerHasItPaid() throws Exception {
        String mobile = "15019000011";
        Backend.loggedIn(mobile);
        AudioWalletActivity wallet = Robolectric.buildActivity(AudioWalletActivity.class).setup().get();
        BasePayActivity member = open(wallet, R.id.nav_right_btn, BasePayActivity.class);
        i.status = "9000";
        try {
            Dialog payWays = choosePlan(plans(member), 2);
            ListView ways = (ListView) payWays.findViewById(R.id.dialog_lv);
            ways.performItemClick(ways.getChildAt(0), 0, 0);
            // Status is asked once straight away. The server still has the order unpaid, so the
            // user is not yet a member.
            Waits.until(() -> orders(mobile).size() == 1 && statusAsked(orders(mobile).get(0).orderNo) == 1);
            assertFalse(Utils.isXxbMember(member));

            server.wallet().pay(orders(mobile).get(0).orderNo); // asked again 3 s later: paid now
            Waits.until(() -> "支付成功".equals(latestToast()));
            long until = server.accounts().account(mobile).vipExpireTime;
            // The year plan, row 2, pushes the expiry more than 364 days past now.
            assertTrue(until > System.currentTimeMillis() + 364 * Wallet.DAY);
            Waits.until(() -> ("会员身份 " + TimeUtils.getZhTimeStr(until) + "到期").equals(text(member, R.id.tv_xxb_member_function)));
            assertTrue(Utils.isXxbMember(member));
        } finally {
            i.status = "6001";
        }
    }

    @Test
    public void aPaidOldVipRechargeOpensTheVipLogWithIt() throws Exception {
        String mobile = "15019000012";
        Backend.loggedIn(mobile);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BasePayActivity.class)
                .putExtra("payType", PayUtilHelper.PaySource.VIP);
        BasePayActivity vip = Robolectric.buildActivity(BasePayActivity.class, intent).setup().get();
        tap(vip, R.id.rl_three);
        tap(vip, R.id.rl_alipay);
        type(vip, R.id.name_nu, "李四");
        i.status = "9000";
        try {
            tap(vip, R.id.btn_recharge);
            // The test waits for both the order and the tenpay_success request before paying the
            // order on the server, so the status query that follows finds it paid.
            Waits.until(() -> orders(mobile).size() == 1 && requested("/payment/api/tenpay_success"));
            server.wallet().pay(orders(mobile).get(0).orderNo); // asked again 3 s later: paid now
            Waits.until(vip::isFinishing);
        } finally {
            i.status = "6001";
        }
        // On success the screen starts the VIP log and finishes.
        Intent toLog = shadowOf(vip).getNextStartedActivity();
        assertEquals(VipLogActivity.class.getName(), toLog.getComponent().getClassName());
        VipLogActivity log = Robolectric.buildActivity(VipLogActivity.class, toLog).setup().get();
        ListView list = ((PullToRefreshListView) log.findViewById(R.id.vip_list)).getRefreshableView();
        // the log's table is the device's: rows of an earlier user on it may stand beside this one
        Waits.until(() -> {
            for (int k = list.getHeaderViewsCount(); k < layout(list).getChildCount(); k++) {
                String row = texts(list.getChildAt(k));
                // The rl_three option shows up as +3000 on this user's row.
                if (row.contains("李四") && row.contains("+3000")) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void anExpiredMembershipShowsExpiredAndItsUseIsRefused() throws Exception {
        String mobile = "15019000010";
        Backend.loggedIn(mobile);
        // Expired a day ago: the screen shows that date with 已过期 and offers renewal.
        long ended = System.currentTimeMillis() - Wallet.DAY;
        server.wallet().setVip(mobile, "2", ended);
        AudioWalletActivity wallet = Robolectric.buildActivity(AudioWalletActivity.class).setup().get();
        BasePayActivity member = open(wallet, R.id.nav_right_btn, BasePayActivity.class);
        Waits.until(() -> ("会员身份 " + TimeUtils.getZhTimeStr(ended) + "已过期").equals(text(member, R.id.tv_xxb_member_function)));
        assertEquals(member.getString(R.string.membership_renewal), text(member, R.id.tv_member_charge));
        assertFalse(Utils.isXxbMember(member));
        // useProduct is refused with the server's message while the membership is expired. After
        // the server's expiry is moved ahead, both products are used and recorded as type:id in
        // call order.
        assertEquals("开通会员后才能使用", useProduct(member, "e10", 2));

        server.wallet().setVip(mobile, "2", System.currentTimeMillis() + Wallet.DAY);
        assertEquals("used", useProduct(member, "a10", 1));
        assertEquals("used", useProduct(member, "e10", 2));
        assertEquals(Arrays.asList("1:a10", "2:e10"), server.wallet().used(mobile));
    }

    // ---------------------------------------------------------------------------------------------

    /** Taps a view (after a pause: the app ignores quick taps) and opens the screen it starts. */
    private static <T extends Activity> T open(Activity from, int id, Class<T> type) throws Exception {
        tapAfterAPause(from, id);
        // peek leaves the intent queued, so passResult can later take it as the request to answer.
        Intent next = shadowOf(from).peekNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The screen closed with a result: its caller gets it, as Android hands it on. */
    private static void passResult(Activity closed, Activity caller) {
        // Takes the caller's next started intent as the request being answered. It relies on open
        // having only peeked at that intent.
        Intent request = shadowOf(caller).getNextStartedActivity();
        shadowOf(caller).receiveResult(request, shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
    }

    private static List<Wallet.Order> orders(String mobile) {
        return server.wallet().orders(mobile);
    }

    /**
     * Wallet → recharge → top-up of 10 yuan by Alipay, which reports it paid: the pay screen
     * closes with the order, which goes back through the recharge choice to the wallet. The pay
     * server is told first when serverPaid. Answers the order number.
     */
    private static String topUpReportedPaid(AudioWalletActivity wallet, boolean serverPaid) throws Exception {
        // Same route as the unpaid top-up test, but with i.status set to paid, so the pay screen
        // finishes on its own.
        RechargeOptionActivity option = open(wallet, R.id.tv_buy_audio, RechargeOptionActivity.class);
        BasePayActivity pay = open(option, R.id.charge_tc, BasePayActivity.class);
        ListView amounts = (ListView) pay.findViewById(R.id.list_view_options);
        Waits.until(() -> amounts.getAdapter().getCount() == 3);
        amounts.performItemClick(amounts.getAdapter().getView(0, null, amounts), 0, 0);
        tap(pay, R.id.option_alipay_rl);
        tapAfterAPause(pay, R.id.btn_pay);
        Waits.until(pay::isFinishing);
        // The pay screen closes with result code 20000 and the order number in the "order" extra.
        assertEquals(20000, shadowOf(pay).getResultCode());
        String orderNo = shadowOf(pay).getResultIntent().getStringExtra("order");
        if (serverPaid) {
            // The server is paid before the wallet receives the result, so the wallet's status
            // check sees it paid.
            server.wallet().pay(orderNo);
        }
        passResult(pay, option);
        passResult(option, wallet);
        return orderNo;
    }

    private static int statusAsked(String orderNo) {
        int n = 0;
        for (Request r : server.requests()) {
            // Counts only the orderStatus queries whose orderno parameter is this order's number.
            n += r.path.equals("/payment/api/orderStatus") && orderNo.equals(r.param("orderno")) ? 1 : 0;
        }
        return n;
    }

    /** The app's useProduct call: "used", or the message it fails with. */
    private static String useProduct(Activity activity, String id, int type) throws Exception {
        String[] answer = new String[1];
        XxbMemberApi api = new XxbMemberApi(activity);
        api.setAPIListener(new BaseApi.APIListener() {
            @Override
            public void onSuccess(Object result) {
                answer[0] = "used";
            }

            @Override
            public void onFailed(Object failed) {
                // String.valueOf turns even a null failure into text, so the wait below still
                // ends.
                answer[0] = String.valueOf(failed);
            }
        });
        api.useProduct(id, type, false);
        Waits.until(() -> answer[0] != null);
        return answer[0];
    }

    /** A card number the card screen sends and the server refuses: the toast says why, the screen stays. */
    private static void refusedCard(String number, String why) throws Exception {
        RechargeCardActivity card = Robolectric.buildActivity(RechargeCardActivity.class).setup().get();
        type(card, R.id.card_pwd, number);
        tapAfterAPause(card, R.id.btn_recharge);
        // Polls for the refusal toast, then checks that the screen did not close.
        Waits.until(() -> why.equals(latestToast()));
        assertFalse(card.isFinishing());
    }

    /** The membership screen's plans: its charge button opens them in a popup. */
    private static ListView plans(BasePayActivity member) throws Exception {
        tapAfterAPause(member, R.id.tv_member_charge);
        // The popup is found through the application's shadow and must be showing before its rows
        // are read.
        Waits.until(() -> popup() != null && popup().isShowing());
        ListView plans = (ListView) popup().getContentView().findViewById(R.id.lv_charge_categories);
        // Three plans are expected. Laying the list out makes their rows exist, since nothing is
        // drawn.
        Waits.until(() -> layout(plans).getChildCount() == 3);
        return plans;
    }

    /** Picks a plan: the dialog of its dates, price and ways to pay. */
    private static Dialog choosePlan(ListView plans, int row) throws Exception {
        // The row index is passed as both position and id.
        plans.performItemClick(plans.getChildAt(row), row, row);
        // Waits for a ChargeListviewDialog specifically, since another dialog may be the latest
        // one.
        Waits.until(() -> ShadowDialog.getLatestDialog() instanceof ChargeListviewDialog);
        Dialog d = ShadowDialog.getLatestDialog();
        // Laying out the pay-way list lets callers read it and call getChildAt on it.
        layout((ListView) d.findViewById(R.id.dialog_lv));
        return d;
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static boolean requested(String path) {
        for (Request r : server.requests()) {
            if (r.path.equals(path)) {
                return true;
            }
        }
        return false;
    }

    /** Lays a list out off screen, so its rows are there to read and tap. */
    private static <T extends ViewGroup> T layout(T list) {
        // An exact 480 by 2000 size gives the list room for the rows these tests read. A ListView
        // makes child views only for rows that fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    /** A tab of the wallet's records (0 recharges, 1 spending): each month and, when open, its lines. */
    private static View records(AudioWalletActivity wallet, int tab) {
        List<View> lists = new ArrayList<>();
        // Record fragments are taken in the fragment manager's order, which the tab index relies
        // on. Fragments without a view are skipped, so an unopened tab yields null.
        for (Fragment f : wallet.getSupportFragmentManager().getFragments()) {
            if (f instanceof AudioWalletRecordFragment && f.getView() != null) {
                lists.add(f.getView().findViewById(R.id.pull_refresh_expandable_list));
            }
        }
        return tab < lists.size() ? layout(((PullToRefreshExpandableListView) lists.get(tab)).getRefreshableView()) : null;
    }

    private static String text(Activity activity, int id) {
        View v = activity.findViewById(id);
        // Gives null when the view is absent. A view that is not a TextView would fail the cast.
        return v == null ? null : ((TextView) v).getText().toString();
    }

    /** The texts of the view and all it holds, space-separated. */
    static String texts(View v) {
        // A TextView ends the recursion. Other non-group views give empty text, which the parent
        // skips, so no extra spaces appear.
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
