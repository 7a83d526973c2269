/*
 * Android Handler that keeps its Context only through a WeakReference, so the handler does not
 * keep that Context reachable; handleMessage sends every message to the default branch, which does
 * nothing.
 */
package com.norletia.picqas.event;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakRefHandler extends Handler {

    private WeakReference<Context> mRef ;

    public WeakRefHandler(Context context){
        mRef = new WeakReference<>(context);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what){
            default:
            break;
        }
    }

}
