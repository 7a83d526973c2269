/*
 * Stores IM client state in one private SharedPreferences file: per-conversation and per-group
 * sync keys, login token and uid, device id, and vendor push tokens and account pairs. A lazily
 * created singleton takes its Context from ABCIMClient. Every accessor reopens the same file by
 * name, and every write goes through apply(). The uid slot is written as a string by setABCUid and
 * as a long by loginOut, so getABCUid has to read both types.
 */
package com.norletia.im.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.norletia.im.core.im.ABCIMClient;

public class ABCPreferencesUtil {

    /**
     * Volatile so that the double-checked locking in getInstance gives other threads a fully
     * constructed object.
     */
    private static volatile ABCPreferencesUtil instance;
    private Context mContext;
    private static final String ABC_SP = "abc_sp_app";
    private static final String ABC_SYNC_KEY_STR = "ABC_SYNC_KEY_STR";
    private static final String ABC_GROUP_SYNC_KEY="ABC_GROUP_SYNC_KEY";
    private static final String ABC_TOKEN = "abc_token";
    private static final String ABC_UID = "abc_uid";
    private static final String ABC_XIAOMI_TOKEN = "abc_xiaomi_token";
    private static final String ABC_HUWEI_TOKEN = "abc_huwei_token";
    private static final String ABC_DEVICE_ID = "abc_device_id";
    private static final String IS_FIRST_SYNC="IS_FIRST_SYNC";
    private static final String MI_PUSH="MI_PUSH";
    private static final String HW_PUSH="HW_PUSH";

    public static ABCPreferencesUtil getInstance() {
        if (instance == null) {
            synchronized (ABCPreferencesUtil.class) {
                if (instance == null) {
                    // ABCIMClient must already hold a Context on the first call, because that
                    // Context is captured once and kept.
                    instance = new ABCPreferencesUtil(ABCIMClient.getInstance().getContext());
                }
            }
        }
        return instance;
    }


    private ABCPreferencesUtil(Context applicationContext) {
        this.mContext = applicationContext;
    }

    private SharedPreferences getSharedPreferences() {
        return mContext.getSharedPreferences(ABC_SP, Context.MODE_PRIVATE);
    }

    public String getSyncKey(String gid) {
        // The key is built from the gid, so gid "g1" reads "ABC_SYNC_KEY_STR_g1"; a conversation
        // never synced yields the string "0".
        return getSharedPreferences().getString(ABC_SYNC_KEY_STR +"_"+ gid, "0");
    }
    public long getSyncGroupKey(String gid,String groupid){
        // Keyed by both ids, so gid "g1" and group "42" read "ABC_GROUP_SYNC_KEY_g1_42"; returns 0
        // when nothing is stored.
        return getSharedPreferences().getLong(ABC_GROUP_SYNC_KEY+"_"+gid+"_"+groupid, 0);
    }
    public void setSynGroupcKey(String gid,String groupid,long key){
        getSharedPreferences().edit().putLong(ABC_GROUP_SYNC_KEY+"_"+gid+"_"+groupid,key).apply();
    }
    /**
     * 存储同步的key
     * @param syncKey
     */
    public void setSyncKey(String gid, String syncKey) {
        // apply() updates the in-memory values at once and writes to disk in the background.
        getSharedPreferences().edit().putString(ABC_SYNC_KEY_STR +"_"+ gid, syncKey).apply();
    }

    /**
     * 存储xiaomi的token
     *
     * @param token
     */
    public void setXiaomiToken(String token) {
        getSharedPreferences().edit().putString(ABC_XIAOMI_TOKEN, token).apply();
    }

    public String getXiaomiToken() {
        return getSharedPreferences().getString(ABC_XIAOMI_TOKEN, "");
    }

    public void setHuWeiToken(String token) {
        getSharedPreferences().edit().putString(ABC_HUWEI_TOKEN, token).apply();
    }

    public String getHuweiToken() {
        return getSharedPreferences().getString(ABC_HUWEI_TOKEN, "");
    }

    public void setABCToken(String token) {
        getSharedPreferences().edit().putString(ABC_TOKEN, token).apply();
    }

    public String getABCToken() {
        return getSharedPreferences().getString(ABC_TOKEN, "");
    }

    public void setDeviceId(String deviceId) {
        getSharedPreferences().edit().putString(ABC_DEVICE_ID, deviceId).apply();
    }

    public String getDeviceId() {
        return getSharedPreferences().getString(ABC_DEVICE_ID, "");
    }

    public void setABCUid(String uid) {
        getSharedPreferences().edit().putString(ABC_UID, uid).apply();
    }

    public String getABCUid() {
        String aa;
        try {
            // getString throws ClassCastException when the slot holds a long, which sends control
            // to the catch.
            aa = getSharedPreferences().getString(ABC_UID, "");
        }catch (Exception e){
            // the uid may have been stored as a long (see loginOut)
            long a = getSharedPreferences().getLong(ABC_UID, -1);
            // -1 is both the value loginOut writes and the default when the key is absent, so a
            // logged-out user reads as "".
            if (a!=-1){
                aa=String.valueOf(a);
            }else{
                aa="";
            }
        }
        return aa;
    }
    public void loginOut(){
        // Overwrites the uid with a long -1 instead of removing it; a later setABCUid stores a
        // string in its place.
        getSharedPreferences().edit().putLong(ABC_UID,-1).putString(ABC_TOKEN,"").apply();
    }
    public boolean getIsFirstSync(String GID){
       // Returns true for a GID until setIsFirstSync has run for it, because that setter only ever
       // stores false.
       return getSharedPreferences().getBoolean(IS_FIRST_SYNC+"_"+GID,true);
    }
    public void setIsFirstSync(String GID){
        getSharedPreferences().edit().putBoolean(IS_FIRST_SYNC+"_"+GID,false).apply();
    }
    public void setMiPush(String account_id ,String uid){
        getSharedPreferences().edit().putString(MI_PUSH,account_id+"@"+uid).apply();
    }
    public String[] getMiPush(){
        String data=getSharedPreferences().getString(MI_PUSH,"");
        if (!TextUtils.isEmpty(data)){
            // The pair ("a1","u9") is stored as "a1@u9" and returns ["a1","u9"]. An "@" inside
            // either value yields extra parts, and an empty uid yields ["a1"] because split drops
            // trailing empty strings. Returns null when nothing is stored.
            return data.split("@");
        }
        return null;
    }
    public void setHWPush(String account_id ,String uid){
        getSharedPreferences().edit().putString(HW_PUSH,account_id+"@"+uid).apply();
    }
    public String[] getHWPush(){
        String data=getSharedPreferences().getString(HW_PUSH,"");
        if (!TextUtils.isEmpty(data)){
            // Uses the same "@"-joined format and the same null result when unset as getMiPush.
            return data.split("@");
        }
        return null;
    }
}
