/*
 * Content observer that, on each change notification, refreshes an attached SimpleCursorAdapter
 * and calls back an optional DBNotifier host; both are attached through setters after
 * construction.
 */
package com.norletia.picqas.data;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.support.v4.widget.SimpleCursorAdapter;

public class VideoContentObserver extends ContentObserver {
    private static final String TAG = "videoContentObserver";

    private SimpleCursorAdapter mAdapter;
    private DBNotifier mHost;
    private int type;
    private Context mContext;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public VideoContentObserver(Context context) {
        // new Handler() binds to the constructing thread's Looper, so onChange runs on that
        // thread; the constructor must run on a thread that has a Looper.
        super(new Handler());
        mContext = context;

    }

    /**
     * 本地数据库变动后
     */
    @Override
    public void onChange(boolean selfChange) {
        if (mAdapter != null && mContext != null) {
            mAdapter.notifyDataSetChanged();
        }
        if (mHost != null) {
            mHost.onNotify();
        }
    }

    public void setListener(SimpleCursorAdapter adapter) {
        mAdapter = adapter;
    }

    public void setHost(DBNotifier host) {
        mHost = host;
    }

    public static interface DBNotifier {
        public void onNotify();
    }
}
