/*
 * Refreshes a SimpleCursorAdapter when observed content changes: once setListener supplies the
 * adapter, each onChange calls notifyDataSetChanged on it.
 */
package com.norletia.picqas.data;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.support.v4.widget.SimpleCursorAdapter;

/**
 * @类详细说明:监听数据库变化
 */
public class PostContentObserver extends ContentObserver {

    private final String TAG = PostContentObserver.class.getName();
    private SimpleCursorAdapter adapter;
    private Context context;


    public PostContentObserver(Context context) {
        // new Handler() binds to the constructing thread's Looper, so this must be built on a
        // thread that has one; onChange is delivered on that thread.
        super(new Handler());
        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        if (context == null || adapter == null)
            return;

        adapter.notifyDataSetChanged();

    }

    public void setListener(SimpleCursorAdapter adapter) {
        this.adapter = adapter;
    }
}
