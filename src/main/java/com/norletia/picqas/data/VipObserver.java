/*
 * Refreshes a list adapter when onChange is called; the Handler built in the constructor belongs
 * to the constructing thread, and setListener supplies the adapter that onChange notifies.
 */
package com.norletia.picqas.data;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.widget.BaseAdapter;

import com.norletia.picqas.util.Debug;

public class VipObserver extends ContentObserver {
    private final String TAG = VipObserver.class.getName();
    private Context context;
    private BaseAdapter newAdapter;

    public VipObserver(Context mContext) {
        super(new Handler());
        context = mContext;
    }

    /**
     * Does nothing until setListener has supplied an adapter.
     */
    public void onChange() {
        Debug.e(TAG, "onChange is ca");
        if (context != null && newAdapter != null) {
            newAdapter.notifyDataSetChanged();
        }
    }

    public void setListener(BaseAdapter mAdapter) {
        newAdapter = mAdapter;
    }

}
