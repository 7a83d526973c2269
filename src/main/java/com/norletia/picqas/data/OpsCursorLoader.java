/*
 * Loads the rows that OpsData writes: onLoadInBackground queries OpsModel.Columns.URI for the
 * columns in mContactProjection, unfiltered and unsorted, and OpsListAdapter reads those columns
 * by name.
 */
package com.norletia.picqas.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.norletia.picqas.model.OpsModel;

/**
 * 加载热腾腾数据
 */
public class OpsCursorLoader extends CursorLoader {

    private Context mContext;

    public OpsCursorLoader(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Holds every column OpsListAdapter.bindView reads; dropping one makes getColumnIndex return
     * -1 in that method.
     */
    public static String[] mContactProjection = {
            "_id",
            "prize_id",
            "image_url",
            "prize_text",
            "prize_type",
            "prize_url",
            "timestamp",
    };

    @Override
    protected Cursor onLoadInBackground() {
        ContentResolver cr = mContext.getContentResolver();
        return cr.query(OpsModel.Columns.URI, mContactProjection, null, null, null);
    }

}
