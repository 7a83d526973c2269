package com.norletia.picqas.data;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Adds nothing to ContentObserver; onChange keeps the default behaviour and runs on the handler
 * given.
 */
public class AnswerDetailContentObserver extends ContentObserver {


    /**
     * Creates a content observer.
     *
     * @param handler The handler to run {@link #onChange} on, or null if none.
     */
    public AnswerDetailContentObserver(Handler handler) {
        super(handler);
    }
}
