/*
 * Keeps the global sync key and the per-group sync keys in memory. Both are stored together as one
 * JSON string under the "sync_key" entry of a named private SharedPreferences file. Each setter
 * updates memory and then rewrites the whole JSON, so every save carries the global key and all
 * group keys. load() restores values from a previous run. Until it is called, syncKey is 0 and the
 * group map is empty, and any setter call before then would overwrite the stored JSON with those
 * values.
 */
package com.norletia.im.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.norletia.im.core.handler.SyncKeyHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncKeyManager implements SyncKeyHandler {

    private String prefsName;
    private Context context;

    //sync key
    private long syncKey;

    //sync keys of groups
    private HashMap<String, Long> groupSyncKeys = new HashMap<>();

    public SyncKeyManager(Context context, String prefsName) {
        this.prefsName = prefsName;
        this.context = context;
    }


    public long getSyncKey() {
        return syncKey;
    }

    /**
     * Returns the live map, not a copy. Changes made through it are not persisted until the next
     * setter call saves.
     */
    public HashMap<String, Long> getGroupSyncKeys() {
        return groupSyncKeys;
    }


    @Override
    public boolean setSyncKey(long syncKey) {
        this.syncKey = syncKey;
        return save();
    }

    @Override
    public boolean putGroupSyncKey(String groupId, long key) {
        // A groupId that is already present has its previous key replaced.
        groupSyncKeys.put(groupId, key);
        return save();
    }

    public void load(){
        SharedPreferences prefs = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String syncKeyStrs = prefs.getString("sync_key","");
        // An absent or empty stored string leaves the current in-memory values unchanged.
        if (!TextUtils.isEmpty(syncKeyStrs)){
            try {
                JSONObject syncKeyJson = new JSONObject(syncKeyStrs);
                syncKey = syncKeyJson.getLong("sync_key");
                // The map is replaced, not merged, so group keys put before load() are discarded
                // once parsing reaches this point.
                groupSyncKeys = new HashMap<>();
                JSONArray array = syncKeyJson.getJSONArray("groups");
                for (int i =0;i<array.length();i++){
                    JSONObject group = array.getJSONObject(i);
                    groupSyncKeys.put(group.getString("group_id"),group.getLong("sync_key"));
                }

            } catch (JSONException e) {
                // A malformed string or a missing field stops parsing partway. syncKey may already
                // be updated while the group map is left empty or partly filled.
                e.printStackTrace();
            }

        }
    }

    /**
     *
     * @return false if the sync keys could not be written as JSON
     */
    private boolean save() {
        SharedPreferences prefs = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        boolean succ = true;
        try {
            JSONArray arrays = new JSONArray();
            for (Map.Entry<String, Long> entry: groupSyncKeys.entrySet()){
                JSONObject groupObj = new JSONObject();
                groupObj.put("group_id",entry.getKey());
                groupObj.put("sync_key",entry.getValue());
                arrays.put(groupObj);
            }
            JSONObject syncKeyStrs = new JSONObject();
            syncKeyStrs .put("groups",arrays);
            syncKeyStrs.put("sync_key",syncKey);

            editor.putString("sync_key",syncKeyStrs.toString());
            // commit() writes synchronously, but its result is not checked. succ therefore
            // reflects only whether the JSON could be built.
            editor.commit();

        } catch (JSONException e) {
            succ = false;
            e.printStackTrace();
        }

        return succ;
    }
}
