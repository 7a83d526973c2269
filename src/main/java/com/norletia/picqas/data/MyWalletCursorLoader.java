/*
 * Loads wallet-record rows in the background: onLoadInBackground queries
 * MyWalletTable.Columns.MYWALLETURL for the columns in buyProjection, with no selection or sort
 * order.
 */
package com.norletia.picqas.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.norletia.picqas.model.MyWalletTable;

public class MyWalletCursorLoader extends CursorLoader {


    private Context mContext;

    public static String[] buyProjection = {
            "_id",
            "description",
            "createTime",
            "gold",
            "id",
            "payType",
            "goldType",
            "money"
    };

    public MyWalletCursorLoader(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected Cursor onLoadInBackground() {
        ContentResolver cr = mContext.getContentResolver();
        return cr.query(MyWalletTable.Columns.MYWALLETURL, buyProjection, null, null, null);
    }

}
