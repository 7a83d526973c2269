/*
 * Holds a wallet response: a status and a message, then a result with money and gold totals and a
 * page of records with string fields.
 */
package com.norletia.picqas.model;

import java.util.ArrayList;

public class MyWalletModel {

    /**
     * Starts at -1, while result.page.pageno defaults to 0; the two are separate fields and
     * nothing here copies one into the other.
     */
    public int pageno = -1;
    public int status;
    public String msg;
    public MyWalletResult result;

    public class MyWalletResult {
        public MyWalletPage page;
        public int totalMoney;
        public int totalGold;
    }

    public class MyWalletPage {
        public int totalcount;
        public int pageno;
        public ArrayList<MyWalletItem> data;
    }

    public class MyWalletItem {
        public String id;
        /**
         * A boxed Long, so it can be null, unlike the int totals.
         */
        public Long money;
        public String payType;
        public String description;
        public String gold;
        public String goldType;
        public String createTime;
    }
}
