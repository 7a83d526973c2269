package com.norletia.picqas.model;

/**
 * Holds a purchase check result: a message, a status and a nested BuyResult whose defaults are
 * false and zero gold.
 */
public class IsBuyModel {
    public String msg = "";
    public BuyResult result = new BuyResult();
    public int status = 0;

    public class BuyResult {
        public boolean buy = false;
        public Integer totalGold = 0;
    }

    @Override
    public String toString() {
        // When result is non-null, msg "ok", buy true, totalGold 5 and status 0 give "ok
        // isBuy:true totalGold:5 status:0"; when result is null it gives "ok status:0".
        return result !=null ? msg + " isBuy:" + result.buy +" totalGold:" + result.totalGold + " status:" + status : msg +" status:" + status ;
    }
}
