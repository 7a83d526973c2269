/* Stand-in for the Testin crash agent's crash cache (not served): an in-memory list for this process. */
package com.testin.agent.model;

import android.content.Context;

import com.testin.agent.entity.JsonPayload;

import java.util.ArrayList;
import java.util.List;

public class CrashCache {

    private static final List<JsonPayload> CACHE = new ArrayList<JsonPayload>();

    public CrashCache(Context context) {
    }

    public static void add(JsonPayload payload) {
        synchronized (CACHE) {
            CACHE.add(payload);
        }
    }

    /** The oldest cached report, or null when the cache is empty. */
    public JsonPayload getCachedCrash() {
        synchronized (CACHE) {
            return CACHE.isEmpty() ? null : CACHE.get(0);
        }
    }

    /** Removes the cached report at index; -1 means the one getCachedCrash returns. */
    public void deleteCrash(int index) {
        synchronized (CACHE) {
            int i = index < 0 ? 0 : index;
            if (i < CACHE.size()) {
                CACHE.remove(i);
            }
        }
    }

    /** Keeps the cached report for a later try; nothing to change in memory. */
    public void updateCrash(int index) {
    }
}
