package com.norletia.picqas.util;

import android.content.Context;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * The update check made when the home screen starts. Its answer sets Constants.UPDATE_IS_NEEDED,
 * which makes Settings mark its update row (the check with the dialog runs from there).
 */
public class UpdateHelper {

    /** Umeng's update status for "a newer version exists". */
    private static final int STATUS_HAS_UPDATE = 0;

    /**
     * @param policy the Umeng online parameter "test_update_policy": "true" lets the update agent
     *               show its own popup when a newer version exists; any other value (or none)
     *               checks quietly and only flags the update for Settings
     */
    public static void startUpdate(Context context, String policy) {
        UmengUpdateAgent.setDefault();
        UmengUpdateAgent.setUpdateAutoPopup("true".equals(policy));
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                Constants.UPDATE_IS_NEEDED = (updateStatus == STATUS_HAS_UPDATE);
            }
        });
        UmengUpdateAgent.update(context.getApplicationContext());
    }
}
