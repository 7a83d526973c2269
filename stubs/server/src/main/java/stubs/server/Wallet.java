/* Stands in for the app's backend (not available): the wallet (coin balance, single purchases) and the membership state of the payment hosts. */
package stubs.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Balances are kept per user in yuan, the unit student_total_gold answers and Utils.startToPay
 * compares prices in. A purchase is charged here, from the stored balance, or refused: the app
 * never spends coins by itself.
 */
public final class Wallet {

    static final String PAY = "pay.example";
    static final String PAY_APP = "pay.app.example";

    private final Object lock;
    private final Accounts accounts;
    private final Audios audios;
    private final Map<String, Integer> balance = new HashMap<>();
    private final Map<String, Set<String>> bought = new HashMap<>();

    Wallet(Object lock, Accounts accounts, Audios audios) {
        this.lock = lock;
        this.accounts = accounts;
        this.audios = audios;
    }

    void routes(Dispatcher d) {
        d.on(PAY, "/payment/api/student_total_gold", this::totalGold);
        d.on(PAY_APP, "/payment/api/buyAudio", this::buyAudio);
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
        return Json.ok("购买成功", "");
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
