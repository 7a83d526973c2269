/* Stands in for the app's backend (not available): friends, friend requests, supports ("人气"), rankings, nearby users and the uploaded address books. */
package stubs.server;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The /api/friend, /api/rank and nearby-user paths of api.service.example (RankListAPI), the
 * friend count of webapi.example, the /api/address paths of webapi.tutor.example (FriendApi) and
 * a friend's exercise books (the sets they bought, Books).
 * Friendships come from accepted requests; a user may support ("加人气") another once a day;
 * counts and rankings are computed from them. Places are the coordinates each app reported
 * (/api/user/coordinatesUpdate). Rankings order by supports, then friends, then who came first.
 * Failures: 1 no such user or request, 2 oneself, 3 already friends / not friends, 4 already
 * asked, 5 supported today.
 */
public final class Friends {

    static final String SERVICE = "api.service.example";
    static final String TUTOR = "webapi.tutor.example";
    static final String PAY = "pay.service.example";
    static final int PAGE = 10;

    /** A friend request, pending until the one asked accepts it. */
    static final class Ask {
        final String id;
        final Accounts.Account from;
        final Accounts.Account to;
        final long time;

        Ask(String id, Accounts.Account from, Accounts.Account to, long time) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.time = time;
        }
    }

    /** One support: who gave it to whom, when. */
    static final class Support {
        final String from;
        final String to;
        final long time;

        Support(String from, String to, long time) {
            this.from = from;
            this.to = to;
            this.time = time;
        }
    }

    private final Object lock;
    private final Accounts accounts;
    private final Books books;
    private final Teachers teachers;
    /** user id -> friends' user ids, both ways, in the order they became friends. */
    private final Map<String, Set<String>> friends = new LinkedHashMap<>();
    private final Map<String, Ask> asks = new LinkedHashMap<>();
    private final List<Support> supports = new ArrayList<>();
    /** user id -> the mobiles of their uploaded address book. */
    private final Map<String, Set<String>> addressBooks = new LinkedHashMap<>();
    private int nextId = 1;

    Friends(Object lock, Accounts accounts, Books books, Teachers teachers) {
        this.lock = lock;
        this.accounts = accounts;
        this.books = books;
        this.teachers = teachers;
    }

    void routes(Dispatcher d) {
        d.on(SERVICE, "/api/friend/list", r -> rankList(list(me(r)), r.intParam("page_no", 1), me(r)));
        d.on(SERVICE, "/api/friend/rankList", this::friendRanking);
        d.on(SERVICE, "/api/rank/topTen", this::topTen);
        d.on(SERVICE, "/api/friend/getSupportDetailV2", this::supportDetail);
        d.on(SERVICE, "/api/friend/get_support_detail", this::supportDetail);
        d.on(SERVICE, "/api/friend/detail", this::detail);
        d.on(SERVICE, "/api/friend/support", this::support);
        d.on(SERVICE, "/api/friend/request", this::request);
        d.on(SERVICE, "/api/friend/receiveRequest", this::accept);
        d.on(SERVICE, "/api/friend/delete", this::delete);
        d.on(SERVICE, "/api/friend/getToMeRequestList", this::askedMe);
        d.on(SERVICE, "/api/friend/getToMeRequestCount", r -> count(asksTo(me(r)).size()));
        d.on(SERVICE, "/api/friend/getSupportMeList", this::supportedMe);
        d.on(SERVICE, "/api/friend/getSupportMeCount", r -> count(supporters(me(r)).size()));
        d.on(SERVICE, "/api/friend/requestSupportTips", this::tips);
        d.on(SERVICE, "/api/user/getNearUsers", this::nearby);
        d.on(SERVICE, "/api/user/getNearUsersCount", r -> count(near(r).size()));
        d.on(Accounts.WEB, "/api/friend/friendsCount", r -> Json.ok("ok", Json.obj("friends_count", "" + list(me(r)).size())));
        d.on(TUTOR, "/api/address/upload", this::upload);
        d.on(TUTOR, "/api/address/update", r -> Json.ok("ok", users(addressBook(me(r)), me(r))));
        d.on(TUTOR, "/api/address/mobileUser", this::mobileUsers);
        d.on(PAY, "/payment/api/exercises/friendExercisesList", this::exerciseBooks);
    }

    // ---------------------------------------------------------------------------------------------
    // For tests and the other areas: what other users' apps did

    /** A and B are friends (as after one accepted the other's request). */
    public void befriend(String mobileA, String mobileB) {
        synchronized (lock) {
            link(account(mobileA), account(mobileB));
        }
    }

    /** A asks B to be friends; returns the request id. */
    public String ask(String fromMobile, String toMobile) {
        synchronized (lock) {
            return newAsk(account(fromMobile), account(toMobile)).id;
        }
    }

    /** A supports B, as A's app does. */
    public void supportBy(String fromMobile, String toMobile) {
        synchronized (lock) {
            supports.add(new Support(account(fromMobile).userId, account(toMobile).userId, System.currentTimeMillis()));
        }
    }

    /** The user's app reported this place (/api/user/coordinatesUpdate). */
    public void locate(String mobile, double latitude, double longitude) {
        synchronized (lock) {
            account(mobile).latitude = String.valueOf(latitude);
            account(mobile).longitude = String.valueOf(longitude);
        }
    }

    public boolean areFriends(String mobileA, String mobileB) {
        synchronized (lock) {
            return friendIds(account(mobileA)).contains(account(mobileB).userId);
        }
    }

    /** Whether A has a pending request to B. */
    public boolean asked(String fromMobile, String toMobile) {
        synchronized (lock) {
            return ask(account(fromMobile), account(toMobile)) != null;
        }
    }

    public int supportCount(String mobile) {
        synchronized (lock) {
            return supportsOf(account(mobile).userId);
        }
    }

    /** The mobiles of the user's uploaded address book. */
    public Set<String> addressBookOf(String mobile) {
        synchronized (lock) {
            return new LinkedHashSet<>(addressBook(account(mobile)));
        }
    }

    // ---------------------------------------------------------------------------------------------
    // For Trends

    boolean friendsWith(Accounts.Account a, Accounts.Account b) {
        return a != null && b != null && friendIds(a).contains(b.userId);
    }

    /** The student as a list item shows them to the asker (RankListItem / DynamicStudent fields). */
    Map<String, Object> user(Accounts.Account a, Accounts.Account me) {
        return Json.obj("user_id", a.userId, "_id", a.userId, "loginname", a.text("loginname"),
                "profile_image_url", a.text("profile_image_url"), "gender", "" + a.number("gender"),
                "edu_school", a.text("edu_school"), "edu_grade", a.text("edu_grade"),
                "is_friend", "" + friendsWith(me, a), "friends_count", "" + friendIds(a).size(),
                "supports_count", "" + supportsOf(a.userId), "buy_exersize_count", "" + books.boughtBy(a.userId).size(),
                "follow_count", "" + teachers.followedBy(a.mobile).size(),
                "enter_topic_count", "" + a.topicCount);
    }

    // ---------------------------------------------------------------------------------------------

    private Accounts.Account me(Request r) {
        Accounts.Account me = accounts.user(r);
        if (me == null) {
            throw new Reply.Unauthorized("请先登录");
        }
        return me;
    }

    private List<Accounts.Account> list(Accounts.Account me) {
        List<Accounts.Account> list = new ArrayList<>();
        for (String id : friendIds(me)) {
            list.add(byId(id));
        }
        return list;
    }

    /** RankList: {status "0", updateTime (ms), result: page pageNo of the users}. */
    private Reply rankList(List<Accounts.Account> users, int pageNo, Accounts.Account me) {
        List<Object> page = new ArrayList<>();
        int from = Math.max(0, pageNo - 1) * PAGE;
        for (int i = from; i < Math.min(from + PAGE, users.size()); i++) {
            page.add(user(users.get(i), me));
        }
        return Reply.json(Json.obj("status", "0", "updateTime", "" + System.currentTimeMillis(), "result", page));
    }

    /** pageNo: the asker and their friends, best first. */
    private Reply friendRanking(Request r) {
        Accounts.Account me = me(r);
        List<Accounts.Account> users = list(me);
        users.add(me);
        return rankList(ranked(users), r.intParam("pageNo", 1), me);
    }

    /** The ten best of all users. */
    private Reply topTen(Request r) {
        List<Accounts.Account> top = ranked(accounts.all());
        return rankList(top.subList(0, Math.min(10, top.size())), 1, me(r));
    }

    private List<Accounts.Account> ranked(List<Accounts.Account> users) {
        List<Accounts.Account> list = new ArrayList<>(users);
        list.sort(Comparator.comparingInt((Accounts.Account a) -> -supportsOf(a.userId))
                .thenComparingInt(a -> -friendIds(a).size()).thenComparingInt(a -> Integer.parseInt(a.userId)));
        return list;
    }

    /** user_id: the card: who they are, counts, whether I may support them today, pending requests both ways. */
    private Reply supportDetail(Request r) {
        Accounts.Account me = me(r);
        Accounts.Account other = byId(r.param("user_id"));
        if (other == null) {
            return Json.fail(1, "用户不存在");
        }
        Ask from = ask(other, me);
        Ask to = ask(me, other);
        return Json.ok("ok", Json.obj("user_info", user(other, me), "user_count", counts(other),
                "support", Json.obj("can_support", "" + canSupport(me, other)),
                "from_request", Json.obj("has_quest", "" + (from != null), "request_id", from == null ? "" : from.id),
                "to_request", Json.obj("has_quest", "" + (to != null), "request_id", to == null ? "" : to.id)));
    }

    /** friend_id: a friend's home page header (FriendDetailModel). */
    private Reply detail(Request r) {
        Accounts.Account me = me(r);
        Accounts.Account other = byId(r.param("friend_id"));
        if (other == null) {
            return Json.fail(1, "用户不存在");
        }
        return Reply.json(Json.obj("status", "0", "result", Json.obj("user_info", user(other, me),
                "user_count", counts(other), "support", Json.obj("can_support", "" + canSupport(me, other)),
                "topicCount", "" + other.topicCount, "followCount", "" + teachers.followedBy(other.mobile).size())));
    }

    /** support_user: once a day for each user (oneself too). */
    private Reply support(Request r) {
        Accounts.Account me = me(r);
        Accounts.Account other = byId(r.param("support_user"));
        if (other == null) {
            return Json.fail(1, "用户不存在");
        }
        if (!canSupport(me, other)) {
            return Json.fail(5, "今天已经给TA加过人气了");
        }
        supports.add(new Support(me.userId, other.userId, System.currentTimeMillis()));
        return Json.ok("加人气成功");
    }

    /** friend_id: asks that user to be friends. */
    private Reply request(Request r) {
        Accounts.Account me = me(r);
        Accounts.Account other = byId(r.param("friend_id"));
        if (other == null) {
            return Json.fail(1, "用户不存在");
        }
        if (other == me) {
            return Json.fail(2, "不能加自己为好友");
        }
        if (friendsWith(me, other)) {
            return Json.fail(3, "你们已经是好友了");
        }
        if (ask(me, other) != null) {
            return Json.fail(4, "已发送过好友请求，等待对方验证");
        }
        newAsk(me, other);
        return Json.ok("好友请求已发送");
    }

    /** request_id: the one asked accepts; both become friends. */
    private Reply accept(Request r) {
        Accounts.Account me = me(r);
        Ask ask = asks.get(r.param("request_id"));
        if (ask == null || ask.to != me) {
            return Json.fail(1, "好友请求不存在");
        }
        link(ask.from, me);
        return Json.ok("已添加好友");
    }

    /** friend_id: ends the friendship both ways. */
    private Reply delete(Request r) {
        Accounts.Account me = me(r);
        Accounts.Account other = byId(r.param("friend_id"));
        if (other == null || !friendsWith(me, other)) {
            return Json.fail(3, "你们还不是好友");
        }
        friendIds(me).remove(other.userId);
        friendIds(other).remove(me.userId);
        return Json.ok("删除成功");
    }

    /** pageNo, count: pending requests to me, newest first (WhoAddItem with request_detail). */
    private Reply askedMe(Request r) {
        Accounts.Account me = me(r);
        List<Object> items = new ArrayList<>();
        for (Ask a : page(asksTo(me), r)) {
            Map<String, Object> item = item(a.from, me);
            item.put("request_detail", Json.obj("request_id", a.id, "time", "" + a.time));
            items.add(item);
        }
        return Reply.json(Json.obj("status", "0", "result", items));
    }

    /** pageNo, count: who supported me, each once with their latest time, newest first. */
    private Reply supportedMe(Request r) {
        Accounts.Account me = me(r);
        List<Object> items = new ArrayList<>();
        Map<String, Long> who = supporters(me);
        for (String id : page(new ArrayList<>(who.keySet()), r)) {
            Map<String, Object> item = item(byId(id), me);
            item.put("supportTime", "" + who.get(id));
            items.add(item);
        }
        return Reply.json(Json.obj("status", "0", "result", items));
    }

    /** Mine's badges: requests waiting and today's supports. */
    private Reply tips(Request r) {
        Accounts.Account me = me(r);
        int today = 0;
        for (Support s : supports) {
            if (s.to.equals(me.userId) && day(s.time).equals(day(System.currentTimeMillis()))) {
                today++;
            }
        }
        int requests = asksTo(me).size();
        return Json.ok("ok", Json.obj("count", "" + requests, "requestCount", requests, "supportCount", today,
                "message", requests + "人想加你为好友，今天有" + today + "人给你加了人气"));
    }

    /** longitude, latitude, minDistance, maxDistance (m), count, friend "1": strangers only. */
    private Reply nearby(Request r) {
        Accounts.Account me = me(r);
        List<Object> items = new ArrayList<>();
        for (Object[] n : near(r)) {
            if (items.size() < r.intParam("count", PAGE)) {
                Map<String, Object> item = item((Accounts.Account) n[0], me);
                item.put("distance", "" + n[1]);
                items.add(item);
            }
        }
        return Reply.json(Json.obj("status", "0", "result", items));
    }

    /** {account, distance in m} of the others who reported a place, within the window, nearest first. */
    private List<Object[]> near(Request r) {
        Accounts.Account me = me(r);
        List<Object[]> list = new ArrayList<>();
        double lat;
        double lon;
        try {
            lat = Double.parseDouble(r.param("latitude"));
            lon = Double.parseDouble(r.param("longitude"));
        } catch (NumberFormatException e) {
            return list; // no fix on the device
        }
        long min = (long) Double.parseDouble(r.has("minDistance") ? r.param("minDistance") : "0");
        long max = (long) Double.parseDouble(r.has("maxDistance") ? r.param("maxDistance") : "10000");
        for (Accounts.Account a : accounts.all()) {
            if (a == me || "0".equals(a.latitude) && "0".equals(a.longitude)
                    || "1".equals(r.param("friend")) && friendsWith(me, a)) {
                continue;
            }
            long d = Math.round(meters(lat, lon, Double.parseDouble(a.latitude), Double.parseDouble(a.longitude)));
            if ((min == 0 ? d >= 0 : d > min) && d <= max) {
                list.add(new Object[]{a, d});
            }
        }
        list.sort(Comparator.comparingLong(n -> (Long) n[1]));
        return list;
    }

    /** friendId, pageno, count: the exercise books the user bought, newest first (no data when none); isBuy: whether the asker has it too. */
    private Reply exerciseBooks(Request r) {
        Accounts.Account me = me(r);
        Accounts.Account friend = byId(r.param("friendId"));
        if (friend == null) {
            return Json.fail(1, "用户不存在");
        }
        List<Books.Set> all = books.boughtBy(friend.userId);
        int count = Math.max(1, r.intParam("count", PAGE));
        int from = Math.max(0, r.intParam("pageno", 1) - 1) * count;
        List<Object> data = new ArrayList<>();
        for (Books.Set s : all.subList(Math.min(from, all.size()), Math.min(from + count, all.size()))) {
            data.add(books.item(s, me.userId));
        }
        return Reply.json(Json.obj("status", "0", "result", Json.obj("totalcount", "" + all.size(), "data", all.isEmpty() ? null : data)));
    }

    /** complete 1: the list replaces the stored book, else adds to it; answers the app users' mobiles among it. */
    private Reply upload(Request r) {
        Accounts.Account me = me(r);
        Set<String> book = addressBook(me);
        if ("1".equals(r.param("complete"))) {
            book.clear();
        }
        Set<String> sent = new LinkedHashSet<>();
        for (String m : r.param("mobiles").split(",")) {
            if (!m.trim().isEmpty()) {
                sent.add(m.trim());
            }
        }
        book.addAll(sent);
        return Json.ok("ok", users(sent, me));
    }

    /** mobiles: the accounts of those numbers (FriendContactItem). */
    private Reply mobileUsers(Request r) {
        Accounts.Account me = me(r);
        List<Object> items = new ArrayList<>();
        for (String m : r.param("mobiles").split(",")) {
            Accounts.Account a = accounts.account(m.trim());
            if (a != null && a != me) {
                items.add(Json.obj("user_id", a.userId, "mobile", a.mobile, "loginname", a.text("loginname"),
                        "profile_image_url", a.text("profile_image_url"), "gender", a.number("gender"),
                        "edu_school", a.text("edu_school"), "edu_grade", a.text("edu_grade"),
                        "is_friend", friendsWith(me, a) ? 1 : 0, "is_quested", ask(me, a) != null));
            }
        }
        return Json.ok("ok", items);
    }

    // ---------------------------------------------------------------------------------------------

    private List<String> users(Set<String> mobiles, Accounts.Account me) {
        List<String> found = new ArrayList<>();
        for (String m : mobiles) {
            if (accounts.account(m) != null && !m.equals(me.mobile)) {
                found.add(m);
            }
        }
        return found;
    }

    private Set<String> addressBook(Accounts.Account a) {
        return addressBooks.computeIfAbsent(a.userId, k -> new LinkedHashSet<>());
    }

    private Map<String, Object> item(Accounts.Account a, Accounts.Account me) {
        return Json.obj("user_info", user(a, me), "user_count", counts(a));
    }

    private Map<String, Object> counts(Accounts.Account a) {
        return Json.obj("friends_count", "" + friendIds(a).size(), "supports_count", "" + supportsOf(a.userId));
    }

    private static Reply count(int n) {
        return Reply.json(Json.obj("status", "0", "result", Json.obj("count", "" + n)));
    }

    private <T> List<T> page(List<T> list, Request r) {
        int count = Math.max(1, r.intParam("count", PAGE));
        int from = Math.max(0, r.intParam("pageNo", 1) - 1) * count;
        return list.subList(Math.min(from, list.size()), Math.min(from + count, list.size()));
    }

    private Set<String> friendIds(Accounts.Account a) {
        return friends.computeIfAbsent(a.userId, k -> new LinkedHashSet<>());
    }

    private void link(Accounts.Account a, Accounts.Account b) {
        friendIds(a).add(b.userId);
        friendIds(b).add(a.userId);
        asks.values().removeIf(x -> x.from == a && x.to == b || x.from == b && x.to == a);
    }

    private Ask newAsk(Accounts.Account from, Accounts.Account to) {
        Ask a = new Ask("q" + (nextId++), from, to, System.currentTimeMillis());
        asks.put(a.id, a);
        return a;
    }

    private Ask ask(Accounts.Account from, Accounts.Account to) {
        for (Ask a : asks.values()) {
            if (a.from == from && a.to == to) {
                return a;
            }
        }
        return null;
    }

    private List<Ask> asksTo(Accounts.Account me) {
        List<Ask> list = new ArrayList<>();
        for (Ask a : asks.values()) {
            if (a.to == me) {
                list.add(a);
            }
        }
        Collections.reverse(list);
        return list;
    }

    private int supportsOf(String userId) {
        int n = 0;
        for (Support s : supports) {
            if (s.to.equals(userId)) {
                n++;
            }
        }
        return n;
    }

    /** Supporter user id -> latest time, newest first. */
    private Map<String, Long> supporters(Accounts.Account me) {
        Map<String, Long> who = new LinkedHashMap<>();
        for (int i = supports.size() - 1; i >= 0; i--) {
            Support s = supports.get(i);
            if (s.to.equals(me.userId) && !who.containsKey(s.from)) {
                who.put(s.from, s.time);
            }
        }
        return who;
    }

    private boolean canSupport(Accounts.Account me, Accounts.Account other) {
        for (Support s : supports) {
            if (s.from.equals(me.userId) && s.to.equals(other.userId)
                    && day(s.time).equals(day(System.currentTimeMillis()))) {
                return false;
            }
        }
        return true;
    }

    private static Object day(long time) {
        return Instant.ofEpochMilli(time).atZone(ZoneId.of("Asia/Shanghai")).toLocalDate();
    }

    private static double meters(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    Accounts.Account byId(String userId) {
        for (Accounts.Account a : accounts.all()) {
            if (a.userId.equals(userId)) {
                return a;
            }
        }
        return null;
    }

    private Accounts.Account account(String mobile) {
        Accounts.Account a = accounts.account(mobile);
        if (a == null) {
            throw new IllegalArgumentException("no account " + mobile);
        }
        return a;
    }
}
