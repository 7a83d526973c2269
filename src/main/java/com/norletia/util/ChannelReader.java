/*
 * Reads a distribution channel name from the installed APK. readChannelFromApk scans the archive
 * for the first entry whose name starts with META-INF/cztchannel and returns the text after its
 * first underscore. getChannel caches a non-empty result in a static field for the rest of the
 * process. A pair of private helpers stores and reads the channel in default SharedPreferences
 * together with the app's version code, treating a stored value from another version as absent.
 */
package com.norletia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 读取多渠道打包中的渠道信息,每个渠道打包会有不同的后缀名,
 * 获取渠道的方式就是将读取其后缀名的内容返回.
 * <p/>
 * 如果渠道名格式不满足要求, 将会返回空字符串.
 */
public class ChannelReader {

    // xxx_xxx 标准
    private static String channel = null;
    /**
     * Serves both as the META-INF entry prefix and as the preference key for the stored channel.
     */
    private static final String CHANNEL_KEY = "cztchannel";
    private static final String CHANNEL_VERSION_KEY = "cztchannel_version";

    /**
     * 不指定默认值,直接获取渠道号,如果读取失败会返回空字符串
     *
     * @return 渠道号
     */
    public static String getChannel(Context context) {
        return getChannel(context, "");
    }

    /**
     * 指定默认值,尝试获取渠道号,用于读取失败使用默认值
     *
     * @param defaultChannel 默认值
     * @return 渠道号
     */
    public static String getChannel(Context context, String defaultChannel) {

        // A cached channel is returned even when it differs from defaultChannel. An empty read
        // leaves the field empty, so the APK is scanned again on the next call.
        String res = defaultChannel;
        if (!TextUtils.isEmpty(channel)) {
            return channel;

        } else {
            channel = readChannelFromApk(context, CHANNEL_KEY);
            if (!TextUtils.isEmpty(channel)) {
                res = channel;
            }
        }
        return res;

    }

    /**
     * 从zip文件中读取渠道号
     *
     * @param context   上下文
     * @param channelId 需要在 META-INF 读取的标识
     * @return 渠道号
     */
    private static String readChannelFromApk(Context context, String channelId) {
        //从apk包中获取
        ApplicationInfo appinfo = context.getApplicationInfo();
        // Path of the installed APK, opened below as a zip archive.
        String sourceDir = appinfo.sourceDir;
        //默认放在meta-inf/里， 所以需要再拼接一下
        String key = "META-INF/" + channelId;
        String ret = "";
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                // Prefix match, so if several entries start with the key, the first one in archive
                // order wins.
                if (entryName.startsWith(key)) {
                    ret = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Example: entry META-INF/cztchannel_store_a splits into three parts and yields store_a,
        // everything after the first underscore. An entry with no underscore, or no match at all
        // (ret empty), gives one part and returns the empty string.
        String[] split = ret.split("_");
        if (split != null && split.length >= 2) {
            return ret.substring(split[0].length() + 1);
        } else {
            return "";
        }
    }

    
    /**
     * 保存渠道到 SharedPreference
     */
    private static void saveChannel(Context context, String channel) {

        // Stores the version code beside the channel so getSavedChannel can reject it after an app
        // update; commit writes synchronously.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(CHANNEL_KEY, channel);
        editor.putInt(CHANNEL_VERSION_KEY, getVersionCode(context));
        editor.commit();
    }

    /**
     * SharedPreference中的渠道可能已经过期,需要判断是否在当前的版本有效.
     *
     * @param context
     * @return 返回有效的渠道号
     */
    private static String getSavedChannel(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        int versionCode = getVersionCode(context);
        // An unknown current version, a missing stored version and a version mismatch all return
        // the empty string, so only a channel saved under the running version code is returned.
        if (versionCode == -1) {
            return "";
        }

        int oVersionCode = sharedPref.getInt(CHANNEL_VERSION_KEY, -1);
        if (oVersionCode == -1) {
            return "";
        }

        if (versionCode != oVersionCode) {
            return "";
        }

        return sharedPref.getString(CHANNEL_KEY, "");
    }

    /**
     * 获取 versionCode
     *
     * @param context
     * @return -1 获取失败
     */
    private static int getVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // -1 marks a failed lookup, which getSavedChannel treats as having no valid saved channel.
        return -1;
    }
}
