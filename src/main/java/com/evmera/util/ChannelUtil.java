/*
 * Finds a channel name by scanning the installed APK's zip entries for the first name that begins
 * with "META-INF/" plus a fixed prefix. The text after the first underscore of that entry name
 * becomes the channel, and it is cached in a static field for the life of the process. saveChannel
 * and loadSavedChannel keep a copy in the default preferences, tagged with the version code.
 * loadSavedChannel returns empty when the stored version differs from the installed one.
 */
package com.evmera.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtil {
    private final static String CHANNEL_KEY = "cztchannel";
    private final static String CHANNEL_VERSION_KEY = "cztchannel_version";
    private static String cachedChannel = null;


    public static String getChannel(Context context) {
        return getChannelOrDefault(context, "");
    }

    public static String getChannelOrDefault(Context context, String defaultChannel) {
        // An empty cache falls through to a fresh scan, so a scan that found nothing is repeated
        // on every call.
        if (!TextUtils.isEmpty(cachedChannel)) return cachedChannel;

        // The cache is only read after this assignment, so a non-empty result is reused from then
        // on.
        cachedChannel = readChannelFromApk(context, CHANNEL_KEY);
        if (!TextUtils.isEmpty(cachedChannel)) return cachedChannel;

        return defaultChannel;
    }

    private static String readChannelFromApk(
            Context context,
            String prefix) {
        ZipFile zipFile = null;
        String channel = "";
        try {
            String sourceDir = context.getApplicationInfo().sourceDir;
            prefix = "META-INF/" + prefix;

            zipFile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                // Entries are matched by prefix only, so the first match in zip order wins.
                if (entryName.startsWith(prefix)) {
                    channel = entryName;
                    break;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        //取第一个下划线之后的部分作为渠道名
        String[] strings = channel.split("_");
        if (strings != null && strings.length >= 2) {
            channel = channel.substring(strings[0].length() + 1);
            return channel;
        }
        return "";
    }

    private static void saveChannel(Context context, String channel) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(CHANNEL_KEY, channel);
        editor.putInt(CHANNEL_VERSION_KEY, getVersionCode(context));
        editor.commit();
    }

    private static String loadSavedChannel(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int versionCode = getVersionCode(context);
        // A value of -1 on either side means there is no usable record, so "" is returned.
        if (versionCode == -1) return "";

        int lastVersionCode = preferences.getInt(CHANNEL_VERSION_KEY, -1);
        if (lastVersionCode == -1) return "";

        // Any version change discards the saved channel, so it is read again after an update.
        if (versionCode != lastVersionCode) {
            return "";
        }

        return preferences.getString(CHANNEL_KEY, "");
    }

    /**
     * Returns -1 when the package lookup fails.
     */
    private static int getVersionCode(Context context) {
        int versionCode = -1;
        try {
            versionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
}
