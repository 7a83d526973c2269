/*
 * Names the buylist table and its columns, whose names match the fields of
 * MyWalletModel.MyWalletItem, and gives the content URI for that table.
 */
package com.norletia.picqas.model;

import android.net.Uri;

public class MyWalletTable {
  public static final String TABLE_NAME="buylist";

  public static final class Columns{
    public static final String _ID="_id";
    public static final String BUY_ID="id";
    public static final String BUY_MONEY="money";
    public static final String BUY_PAY_TYPE="payType";
    public static final String BUY_DESCRIPTION="description";
    public static final String BUY_COIN="gold";
    public static final String BUY_GOLD_TYPE="goldType";
    public static final String BUY_TIME="createTime";

    public static final Uri MYWALLETURL=Uri.parse("content://com.norletia.picqas/"+TABLE_NAME);
  }


}
