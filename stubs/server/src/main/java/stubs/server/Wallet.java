/* Stands in for the app's backend (not available): the wallet (coin balance, its recharge and spending records, single purchases), recharge orders and cards, the membership (plans, orders, cards, sales codes, products a member uses) and the old VIP tutoring account of the payment hosts. */
package stubs.server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Balances are kept per user in yuan, the unit student_total_gold answers and Utils.startToPay
 * compares prices in. A purchase is charged here, from the stored balance, or refused: the app
 * never spends coins by itself. Nothing is paid by the app's pay screens: an order made by
 * charge stays unpaid until {@link #pay} (the payment platform's word, which tests alone give) or
 * is paid by a card this store issued.
 */
public final class Wallet {

    static final String PAY = "pay.example";
    static final String PAY_APP = "pay.app.example";
    static final String PAY_SERVICE = "pay.service.example";
    static final String PAY_EDU = "pay.edu-app.example";
    static final String WEB_EDU = "webapi.edu-app.example";
    public static final long DAY = 24 * 60 * 60 * 1000L;

    /** Wallet recharge amounts (chargecatelist): id, money in fen (RechargeOptionModel). */
    static final String[][] AMOUNTS = {{"w10", "1000"}, {"w30", "3000"}, {"w50", "5000"}};
    /**
     * Membership plans (vip/chargecatelist): id, name, days, price in fen. XxbMemberFragment offers
     * only the card for the first two rows and Alipay, WeChat or the card for the third.
     */
    static final String[][] PLANS = {
            {"m30", "月卡（30天）", "30", "3000"},
            {"m90", "季卡（90天）", "90", "8000"},
            {"m365", "年卡（365天）", "365", "19900"},
    };

    /** One line of the wallet records: kind 1 recharge, 2 spending (audiowalletlist paytype). */
    static final class Entry {
        final int kind;
        /** AudioWalletDetailItem.paytype: 0 WeChat, 1 Alipay, 2 coins spent, 5 red packet, 6 card. */
        final int payType;
        final int contentType;
        final String description;
        final int yuan;
        final long date = System.currentTimeMillis();

        Entry(int kind, int payType, int contentType, String description, int yuan) {
            this.kind = kind;
            this.payType = payType;
            this.contentType = contentType;
            this.description = description;
            this.yuan = yuan;
        }
    }

    /** An order charge made: for the wallet (an amount), a membership plan, or the old VIP account. */
    public static final class Order {
        public final String orderNo;
        public final String userId;
        final Accounts.Account account;
        /** "wallet", "member" or "vip". */
        public final String kind;
        public final String cateId;
        public final int fen;
        /** 1 Alipay, 3 WeChat. */
        public final int platform;
        final String name;
        final String mobile;
        public boolean paid;
        /** What the app reported through /payment/api/failed, or null. */
        public String failedStatus;

        Order(String orderNo, Accounts.Account account, String kind, String cateId, int fen, int platform,
              String name, String mobile) {
            this.orderNo = orderNo;
            this.account = account;
            this.userId = account.userId;
            this.kind = kind;
            this.cateId = cateId;
            this.fen = fen;
            this.platform = platform;
            this.name = name;
            this.mobile = mobile;
        }
    }

    /** A recharge card: yuan for the wallet, or (member) a membership until a date. */
    private static final class Card {
        final int yuan;
        final long memberUntil;
        String usedBy;

        Card(int yuan, long memberUntil) {
            this.yuan = yuan;
            this.memberUntil = memberUntil;
        }
    }

    private final Object lock;
    private final Accounts accounts;
    private final Audios audios;
    private final Map<String, Integer> balance = new HashMap<>();
    private final Map<String, Set<String>> bought = new HashMap<>();
    private final Map<String, List<Entry>> records = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, Card> cards = new HashMap<>();
    private final Map<String, Card> memberCards = new HashMap<>();
    /** Membership periods per user (vip/chargeOrderDetailList rows), oldest first. */
    private final Map<String, List<Map<String, Object>>> periods = new HashMap<>();
    /** Products members used, per user: productType:productId. */
    private final Map<String, List<String>> used = new HashMap<>();
    /** The old VIP tutoring account per user (vip/tradelist rows, VipHistoryModel.VipItem), oldest first. */
    private final Map<String, List<Map<String, Object>>> trades = new HashMap<>();
    private int nextNo = 1;

    Wallet(Object lock, Accounts accounts, Audios audios) {
        this.lock = lock;
        this.accounts = accounts;
        this.audios = audios;
    }

    void routes(Dispatcher d) {
        d.on(PAY, "/payment/api/student_total_gold", this::totalGold);
        d.on(PAY_APP, "/payment/api/buyAudio", this::buyAudio);
        d.on(PAY_APP, "/payment/api/audiowalletlist", this::walletList);
        d.on(PAY_APP, "/payment/api/audiowalletdetail", this::walletDetail);
        d.on(PAY_SERVICE, "/payment/api/chargecatelist", r -> Json.ok("ok", amounts()));
        d.on(PAY_SERVICE, "/payment/api/charge", this::charge);
        d.on(PAY, "/payment/api/charge", this::charge);
        d.on(PAY_EDU, "/payment/api/charge", this::charge);
        d.on(PAY_SERVICE, "/payment/api/vip/charge", this::charge);
        d.on(PAY_SERVICE, "/payment/api/orderStatus", this::orderStatus);
        d.on(PAY_SERVICE, "/payment/api/tenpay_success", this::tenpayStatus);
        d.on(PAY_SERVICE, "/payment/api/failed", this::failed);
        d.on(PAY_SERVICE, "/payment/api/charge_card", this::chargeCard);
        d.on(PAY_SERVICE, "/payment/api/memberChargeCard", this::memberChargeCard);
        d.on(PAY_EDU, "/payment/api/vip/chargecatelist", r -> Json.ok("ok", plans()));
        d.on(PAY_EDU, "/payment/api/vip/getChargecate", this::planDetail);
        d.on(PAY_EDU, "/payment/api/vip/chargeOrderDetailList", this::memberHistory);
        d.on(PAY_EDU, "/payment/api/vip/createSalesCode", this::salesCode);
        d.on(PAY_EDU, "/payment/api/vip/useProduct", this::useProduct);
        d.on(PAY_EDU, "/payment/api/vip/tradelist", this::tradeList);
        d.on(WEB_EDU, "/api/user/getUserVipInfo", this::vipInfo);
    }

    /** Sets the account's balance in yuan. */
    public void setGold(String mobile, int yuan) {
        synchronized (lock) {
            balance.put(account(mobile).userId, yuan);
        }
    }

    public int gold(String mobile) {
        synchronized (lock) {
            return goldOf(account(mobile));
        }
    }

    /** Ids of the explanations the account has bought, in order. */
    public List<String> bought(String mobile) {
        synchronized (lock) {
            Set<String> ids = bought.get(account(mobile).userId);
            return ids == null ? new ArrayList<String>() : new ArrayList<>(ids);
        }
    }

    /** The membership getPerInfo reports: type "2" active ("0" none, "4" expired), expiry in ms. */
    public void setVip(String mobile, String type, long expireTimeMs) {
        synchronized (lock) {
            Accounts.Account a = account(mobile);
            a.vipType = type;
            a.vipExpireTime = expireTimeMs;
        }
    }

    /** A red packet the service gives: the coins go to the balance and show as a recharge. */
    public void giveRedPacket(String mobile, int yuan) {
        synchronized (lock) {
            Accounts.Account a = account(mobile);
            credit(a, new Entry(1, 5, 0, "红包" + yuan + "元", yuan));
        }
    }

    /** Issues a recharge card worth yuan: its number is the card password the user types. */
    public void issueCard(String pass, int yuan) {
        synchronized (lock) {
            cards.put(pass, new Card(yuan, 0));
        }
    }

    /** Issues a membership card: it makes its user a member until the date (ms). */
    public void issueMemberCard(String pass, long memberUntil) {
        synchronized (lock) {
            memberCards.put(pass, new Card(0, memberUntil));
        }
    }

    /** The payment platform reports the order paid (tests alone do this): it takes effect. */
    public void pay(String orderNo) {
        synchronized (lock) {
            Order o = orders.get(orderNo);
            if (o == null || o.paid) {
                return;
            }
            o.paid = true;
            Accounts.Account a = o.account;
            if ("wallet".equals(o.kind)) {
                credit(a, new Entry(1, o.platform == 3 ? 0 : 1, 0, "充值" + o.fen / 100 + "元", o.fen / 100));
            } else if ("member".equals(o.kind)) {
                extendMembership(a, o.cateId, endOf(a, plan(o.cateId)));
            } else {
                trade(a, Json.obj("goldType", "1", "pay", String.valueOf(o.fen / 100), "payType", String.valueOf(o.platform),
                        "salesName", o.name, "salesMobile", o.mobile, "description", "VIP充值"));
            }
        }
    }

    /** A VIP tutoring lesson, as the teacher's app records it: its fee comes off the VIP account. */
    public void addVipLesson(String mobile, String teacherName, String teacherMobile, String feePerHour,
                             String duration, int yuan) {
        synchronized (lock) {
            trade(account(mobile), Json.obj("goldType", "0", "pay", String.valueOf(yuan), "payType", "4",
                    "teacherName", teacherName, "teacherMobile", teacherMobile,
                    "feePerHourDesc", feePerHour, "durationDesc", duration, "description", "VIP辅导"));
        }
    }

    /** The account's orders, oldest first. */
    public List<Order> orders(String mobile) {
        synchronized (lock) {
            List<Order> mine = new ArrayList<>();
            for (Order o : orders.values()) {
                if (o.userId.equals(account(mobile).userId)) {
                    mine.add(o);
                }
            }
            return mine;
        }
    }

    /** Products the account used as a member, as "productType:productId", in order. */
    public List<String> used(String mobile) {
        synchronized (lock) {
            List<String> u = used.get(account(mobile).userId);
            return u == null ? new ArrayList<String>() : new ArrayList<>(u);
        }
    }

    /** Charges a purchase of another area to the balance as spending; false (nothing charged) when it is too low. */
    boolean spend(Accounts.Account a, int yuan, int contentType, String description) {
        if (goldOf(a) < yuan) {
            return false;
        }
        balance.put(a.userId, goldOf(a) - yuan);
        recordsOf(a).add(new Entry(2, 2, contentType, description, yuan));
        return true;
    }

    /** What the member used, as "productType:productId", in order (the caller holds the lock). */
    List<String> usedBy(Accounts.Account a) {
        List<String> u = used.get(a.userId);
        return u == null ? new ArrayList<String>() : u;
    }

    /** Whether the user bought the explanation, or used it as a member (the caller holds the lock). */
    boolean paid(Accounts.Account a, String audioId) {
        Set<String> mine = bought.get(a.userId);
        return mine != null && mine.contains(audioId) || usedBy(a).contains("1:" + audioId);
    }

    // ---------------------------------------------------------------------------------------------

    /** The logged-in user's balance (result.totalGold, as IsBuyModel / MyWalletModel read it). */
    private Reply totalGold(Request r) {
        Accounts.Account a = accounts.user(r);
        if (a == null) {
            return Accounts.notLoggedIn();
        }
        return Json.ok("ok", Json.obj("totalGold", goldOf(a)));
    }

    /**
     * audioId: charges the explanation's price (gold / 10 yuan) to the balance and records it as
     * bought; one already bought is not charged again. Refused (2) for an unknown id and (3) when
     * the balance is too low. BuyModel.result is "" on success.
     */
    private Reply buyAudio(Request r) {
        Accounts.Account a = accounts.user(r);
        if (a == null) {
            return Accounts.notLoggedIn();
        }
        Audios.Audio audio = audios.audio(r.param("audioId"));
        if (audio == null) {
            return Json.fail(2, "该讲解不存在");
        }
        Set<String> mine = bought.get(a.userId);
        if (mine == null) {
            mine = new LinkedHashSet<>();
            bought.put(a.userId, mine);
        }
        if (mine.contains(audio.id)) {
            return Json.ok("已购买", "");
        }
        int price = audio.gold / 10;
        if (goldOf(a) < price) {
            return Json.fail(3, "钱包余额不足");
        }
        balance.put(a.userId, goldOf(a) - price);
        mine.add(audio.id);
        recordsOf(a).add(new Entry(2, 2, audio.type == 2 ? 2 : 0, "购买" + audio.teacher.nickname + "的讲解" + price + "元", price));
        return Json.ok("购买成功", "");
    }

    /**
     * paytype (1 recharges, 2 spending), pageno, count: the records of that kind by month, newest
     * first (AudioWalletModel: result.count is the balance, list.data the months, each "M月充值N元"
     * with its month's start as date; its lines come from audiowalletdetail).
     */
    private Reply walletList(Request r) {
        Accounts.Account a = accounts.user(r);
        if (a == null) {
            return Accounts.notLoggedIn();
        }
        int kind = r.intParam("paytype", 1);
        Map<Long, Integer> months = new LinkedHashMap<>();
        List<Entry> mine = recordsOf(a);
        for (int i = mine.size() - 1; i >= 0; i--) {
            Entry e = mine.get(i);
            if (e.kind == kind) {
                Integer sum = months.get(month(e.date));
                months.put(month(e.date), (sum == null ? 0 : sum) + e.yuan);
            }
        }
        List<Object> groups = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        for (Map.Entry<Long, Integer> m : months.entrySet()) {
            c.setTimeInMillis(m.getKey());
            groups.add(Json.obj("payType", kind, "count", m.getValue(), "date", m.getKey(), "description",
                    (c.get(Calendar.MONTH) + 1) + "月" + (kind == 1 ? "充值" : "消费") + m.getValue() + "元"));
        }
        int pageNo = Math.max(1, r.intParam("pageno", 1));
        return Json.ok("ok", Json.obj("count", goldOf(a), "list", Json.obj("pageno", pageNo,
                "totalcount", groups.size(), "data", page(groups, pageNo, r.intParam("count", 10)))));
    }

    /** paytype, month (a month's start, as walletList gave it): that month's lines, newest first. */
    private Reply walletDetail(Request r) {
        Accounts.Account a = accounts.user(r);
        if (a == null) {
            return Accounts.notLoggedIn();
        }
        long month = Long.parseLong(r.param("month"));
        List<Object> lines = new ArrayList<>();
        List<Entry> mine = recordsOf(a);
        for (int i = mine.size() - 1; i >= 0; i--) {
            Entry e = mine.get(i);
            if (e.kind == r.intParam("paytype", 1) && month(e.date) == month) {
                lines.add(Json.obj("paytype", e.payType, "description", e.description, "count", e.yuan,
                        "date", e.date, "contenttype", e.contentType));
            }
        }
        return Json.ok("ok", lines);
    }

    /**
     * chargeCateId (a wallet amount or a membership plan) and platform, or (vip/charge) money in
     * yuan, name and mobile: makes an unpaid order and answers what the pay SDK is handed
     * (PayModel result.orderNo and arg: the order string for Alipay, the JSON request for WeChat).
     */
    private Reply charge(Request r) {
        Accounts.Account a = accounts.user(r);
        if (a == null) {
            return Accounts.notLoggedIn();
        }
        int platform = r.intParam("platform", 0);
        if (platform != 1 && platform != 3) {
            return Json.fail(-1, "不支持的支付方式");
        }
        String cate = r.param("chargeCateId");
        String[] plan = plan(cate);
        Order o;
        String no = String.format("%08d%04d", Integer.parseInt(a.userId) % 100000000, nextNo++);
        if (r.path.endsWith("/vip/charge")) {
            int yuan = r.intParam("money", 0);
            if (yuan <= 0) {
                return Json.fail(-1, "充值金额不正确");
            }
            o = new Order(no, a, "vip", null, yuan * 100, platform, r.param("name"), r.param("mobile"));
        } else if (plan != null) {
            o = new Order(no, a, "member", cate, Integer.parseInt(plan[3]), platform, "", "");
        } else if (amount(cate) != null) {
            o = new Order(no, a, "wallet", cate, Integer.parseInt(amount(cate)[1]), platform, "", "");
        } else {
            return Json.fail(-1, "充值类别不存在");
        }
        orders.put(no, o);
        String fee = String.format("%d.%02d", o.fen / 100, o.fen % 100);
        String arg = platform == 1
                ? "out_trade_no=\"" + no + "\"&subject=\"" + o.kind + "\"&total_fee=\"" + fee + "\""
                : Json.write(Json.obj("appid", "YOUR_WX_APP_ID", "partnerid", "stand-in", "prepayid", "wx" + no,
                "noncestr", no, "timestamp", String.valueOf(System.currentTimeMillis() / 1000),
                "package", "Sign=WXPay", "sign", Accounts.md5hex(no + fee)));
        return Json.ok("ok", Json.obj("orderNo", no, "arg", arg));
    }

    /** orderno: result "9000" once paid, "6000" while not (BasePayApi.getOrderStatus). */
    private Reply orderStatus(Request r) {
        Order o = order(r);
        return o == null ? Json.fail(-1, "订单不存在") : Json.ok("ok", o.paid ? "9000" : "6000");
    }

    /** orderno: status 0 once paid, else 1 (BasePayApi.getTenPayStatus). */
    private Reply tenpayStatus(Request r) {
        Order o = order(r);
        return o != null && o.paid ? Json.ok("已支付") : Json.fail(1, "订单未支付");
    }

    /** orderno, failedstatus, faileddesc: the pay SDK's failure, kept on the order. */
    private Reply failed(Request r) {
        Order o = order(r);
        if (o == null) {
            return Json.fail(-1, "订单不存在");
        }
        o.failedStatus = r.param("failedstatus");
        return Json.ok("ok");
    }

    /** cardpass: a card issued and unused adds its yuan once; a used or unknown one is refused (-1). */
    private Reply chargeCard(Request r) {
        Accounts.Account a = accounts.user(r);
        if (a == null) {
            return Accounts.notLoggedIn();
        }
        Card card = cards.get(r.param("cardpass"));
        Reply refused = refusal(card);
        if (refused != null) {
            return refused;
        }
        card.usedBy = a.userId;
        credit(a, new Entry(1, 6, 0, "充值卡" + card.yuan + "元", card.yuan));
        return Json.ok("充值成功");
    }

    /**
     * cardpass, chargeCateId: a membership card issued and unused makes the user a member until
     * its date (kept if a later one is held), once; a used or unknown one is refused (-1).
     */
    private Reply memberChargeCard(Request r) {
        Accounts.Account a = accounts.user(r);
        if (a == null) {
            return Accounts.notLoggedIn();
        }
        Card card = memberCards.get(r.param("cardpass"));
        Reply refused = refusal(card);
        if (refused != null) {
            return refused;
        }
        card.usedBy = a.userId;
        extendMembership(a, r.param("chargeCateId"), card.memberUntil);
        return Json.ok("支付成功");
    }

    /** chargeCateId: the period buying the plan now gives (from today, or from the end of a live membership) and its price. */
    private Reply planDetail(Request r) {
        Accounts.Account a = accounts.user(r);
        if (a == null) {
            return Accounts.notLoggedIn();
        }
        String[] plan = plan(r.param("chargeCateId"));
        if (plan == null) {
            return Json.fail(-1, "套餐不存在");
        }
        long end = endOf(a, plan);
        return Json.ok("ok", Json.obj("startTime", end - Long.parseLong(plan[2]) * DAY, "endTime", end,
                "price", Integer.parseInt(plan[3])));
    }

    /** pageno, count: the user's membership periods, newest first (XxbMemberHistoryModel). */
    private Reply memberHistory(Request r) {
        Accounts.Account a = accounts.user(r);
        if (a == null) {
            return Accounts.notLoggedIn();
        }
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> p : listOf(periods, a)) {
            rows.add(0, p);
        }
        int pageNo = Math.max(1, r.intParam("pageno", 1));
        return Json.ok("ok", Json.obj("pageno", pageNo, "data", page(rows, pageNo, r.intParam("count", 20))));
    }

    /** id (one of the user's periods), salesCode: the code of the seller, entered once per period. */
    private Reply salesCode(Request r) {
        Accounts.Account a = accounts.user(r);
        if (a == null) {
            return Accounts.notLoggedIn();
        }
        for (Map<String, Object> p : listOf(periods, a)) {
            if (p.get("id").equals(r.param("id"))) {
                if (!"".equals(p.get("phoneNum"))) {
                    return Json.fail(-1, "已填写过邀请码");
                }
                if (r.param("salesCode").trim().isEmpty()) {
                    return Json.fail(-1, "请输入邀请码");
                }
                p.put("phoneNum", r.param("salesCode").trim());
                return Json.ok("ok");
            }
        }
        return Json.fail(-1, "会员记录不存在");
    }

    /**
     * productId, productType (any: 1 explanation, 2 exercise book, ...): a live member uses it and
     * it is recorded; anyone else is refused with -2, which the app takes as "buy it".
     */
    private Reply useProduct(Request r) {
        Accounts.Account a = accounts.user(r);
        if (a == null) {
            return Accounts.notLoggedIn();
        }
        if (!"2".equals(vipType(a))) {
            return Json.fail(-2, "开通会员后才能使用");
        }
        List<String> mine = used.get(a.userId);
        if (mine == null) {
            mine = new ArrayList<>();
            used.put(a.userId, mine);
        }
        mine.add(r.param("productType") + ":" + r.param("productId"));
        return Json.ok("ok", "");
    }

    /** pageno, count: the old VIP account's lines, newest first (VipHistoryModel). */
    private Reply tradeList(Request r) {
        Accounts.Account a = accounts.user(r);
        if (a == null) {
            return Accounts.notLoggedIn();
        }
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> t : listOf(trades, a)) {
            rows.add(0, t);
        }
        int pageNo = Math.max(1, r.intParam("pageno", 1));
        return Json.ok("ok", Json.obj("totalcount", rows.size(), "pageno", pageNo,
                "data", page(rows, pageNo, r.intParam("count", 10))));
    }

    /** The membership as the server holds it: vip_type 2 live, 4 once its date has passed, 0 never. */
    private Reply vipInfo(Request r) {
        Accounts.Account a = accounts.user(r);
        if (a == null) {
            return Accounts.notLoggedIn();
        }
        return Json.ok("ok", Json.obj("vip_type", Integer.parseInt(vipType(a)), "vip_expire_time", a.vipExpireTime));
    }

    // ---------------------------------------------------------------------------------------------

    private static String vipType(Accounts.Account a) {
        return "2".equals(a.vipType) && a.vipExpireTime > 0 && a.vipExpireTime < System.currentTimeMillis() ? "4" : a.vipType;
    }

    /** When the plan would end if bought now: its days after today or after a live membership. */
    private static long endOf(Accounts.Account a, String[] plan) {
        long from = "2".equals(vipType(a)) ? a.vipExpireTime : System.currentTimeMillis();
        return from + Long.parseLong(plan[2]) * DAY;
    }

    private void extendMembership(Accounts.Account a, String cateId, long until) {
        long from = "2".equals(vipType(a)) ? a.vipExpireTime : System.currentTimeMillis();
        a.vipType = "2";
        a.vipExpireTime = Math.max(a.vipExpireTime, until);
        List<Map<String, Object>> mine = listOf(periods, a);
        mine.add(Json.obj("id", a.userId + "-" + (mine.size() + 1), "chargeCateId", cateId,
                "startDate", from, "endDate", a.vipExpireTime, "phoneNum", ""));
    }

    private void trade(Accounts.Account a, Map<String, Object> line) {
        line.put("time", String.valueOf(System.currentTimeMillis()));
        for (String f : new String[] {"teacherName", "teacherMobile", "salesName", "salesMobile", "feePerHourDesc", "durationDesc"}) {
            if (!line.containsKey(f)) {
                line.put(f, "");
            }
        }
        listOf(trades, a).add(line);
    }

    private void credit(Accounts.Account a, Entry e) {
        balance.put(a.userId, goldOf(a) + e.yuan);
        recordsOf(a).add(e);
    }

    private static Reply refusal(Card card) {
        if (card == null) {
            return Json.fail(-1, "卡号不存在，请核对后重新输入");
        }
        return card.usedBy != null ? Json.fail(-1, "该卡已被使用") : null;
    }

    private Order order(Request r) {
        return orders.get(r.param("orderno"));
    }

    private static List<Object> amounts() {
        List<Object> list = new ArrayList<>();
        for (String[] a : AMOUNTS) {
            list.add(Json.obj("id", a[0], "money", Integer.parseInt(a[1])));
        }
        return list;
    }

    private static List<Object> plans() {
        List<Object> list = new ArrayList<>();
        for (String[] p : PLANS) {
            list.add(Json.obj("id", p[0], "name", p[1], "gold", 0, "vipDay", Integer.parseInt(p[2]),
                    "money", Integer.parseInt(p[3])));
        }
        return list;
    }

    private static String[] amount(String id) {
        for (String[] a : AMOUNTS) {
            if (a[0].equals(id)) {
                return a;
            }
        }
        return null;
    }

    private static String[] plan(String id) {
        for (String[] p : PLANS) {
            if (p[0].equals(id)) {
                return p;
            }
        }
        return null;
    }

    private static long month(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static List<Object> page(List<Object> all, int pageNo, int count) {
        int size = Math.max(1, count);
        int from = (pageNo - 1) * size;
        return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(all.size(), from + size)));
    }

    private List<Entry> recordsOf(Accounts.Account a) {
        List<Entry> mine = records.get(a.userId);
        if (mine == null) {
            mine = new ArrayList<>();
            records.put(a.userId, mine);
        }
        return mine;
    }

    private static List<Map<String, Object>> listOf(Map<String, List<Map<String, Object>>> byUser, Accounts.Account a) {
        List<Map<String, Object>> mine = byUser.get(a.userId);
        if (mine == null) {
            mine = new ArrayList<>();
            byUser.put(a.userId, mine);
        }
        return mine;
    }

    private int goldOf(Accounts.Account a) {
        Integer g = balance.get(a.userId);
        return g == null ? 0 : g;
    }

    private Accounts.Account account(String mobile) {
        Accounts.Account a = accounts.account(mobile);
        if (a == null) {
            throw new IllegalArgumentException("no account " + mobile);
        }
        return a;
    }
}
