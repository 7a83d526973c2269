package com.norletia.picqas;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Runs the main looper until a condition holds: answers from the stand-in servers arrive on other threads. */
public final class Waits {

    private Waits() {
    }

    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 30 s");
            }
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until the supplier gives a value. */
    @SuppressWarnings("unchecked")
    public static <T> T untilValue(Callable<T> value) throws Exception {
        Object[] got = new Object[1];
        until(() -> (got[0] = value.call()) != null);
        return (T) got[0];
    }
}
