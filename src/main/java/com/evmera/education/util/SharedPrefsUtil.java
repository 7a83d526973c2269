/*
 * Keeps the application context in a static field and routes typed reads and writes through the
 * default shared preferences, or through a named private file when getPrefs gets a name. init must
 * run before any preference call, because appContext starts as null.
 */
package com.evmera.education.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

/**
 * Static helpers over SharedPreferences; every method reads and writes through the appContext
 * that EDUApplication hands to init.
 */
public class SharedPrefsUtil {
    //SharedPreferences 使用的上下文
    private static Context appContext;

    public static Context getContext(){
        return appContext;
    }

    public static void init(Context context){
        // Stores the application context, not the caller's context.
        appContext = context.getApplicationContext();
    }

    /**
     * Returns a new list holding only t. Because of the wildcard return type, callers can add
     * nothing to it but null without a cast.
     */
    public static <T> ArrayList<? extends T> wrapInList(T t) {
        ArrayList<T> list = new ArrayList<T>();
        list.add(t);
        return list;
    }

    /**
     * Copies the varargs into a fresh list in the order given; calling it with no arguments gives
     * an empty list.
     */
    public static <T> ArrayList<? extends T> toList(T... ds) {
        ArrayList<T> ts = new ArrayList<T>();
        for (T t : ds) {
            ts.add(t);
        }
        return ts;
    }
    /**
     * 保存long型到本地配置文件
     */
    public static void putLongPref(String key, long value) {
        // Passing a null name selects the default preferences file; getLongPref reads from the
        // same file.
        SharedPreferences preferences = getPrefs(null);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putLong(key, value);
        // commit writes synchronously and returns only after the value is stored.
        edit.commit();
    }

    public static SharedPreferences getPrefs(String name) {
        if (name != null) {
            return appContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        }
        else {
            return PreferenceManager.getDefaultSharedPreferences(appContext);
        }
    }

    /**
     * 获取本地配置文件中的long数据
     * @param def 如果key不存在，则返回def
     */
    public static long getLongPref(String key, long def) {
        SharedPreferences preferences = getPrefs(null);
        return preferences.getLong(key, def);
    }
}
