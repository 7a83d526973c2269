/* Stand-in for aSmack's org.jivesoftware.smack.SmackAndroid (aSmack is not served; smack-core 4.0.7,
 * which is served, has no Android bootstrap class). It only holds the application context between
 * init and onDestroy. */
package org.jivesoftware.smack;

import android.content.Context;

public class SmackAndroid {

    private static SmackAndroid sInstance;

    private Context mContext;

    private SmackAndroid(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized SmackAndroid init(Context context) {
        if (sInstance == null) {
            sInstance = new SmackAndroid(context);
        }
        return sInstance;
    }

    public void onDestroy() {
        synchronized (SmackAndroid.class) {
            mContext = null;
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }
}
