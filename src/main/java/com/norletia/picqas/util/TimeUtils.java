package com.norletia.picqas.util;

import com.norletia.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Play-time and date texts for the player, video and membership screens.
 */
public class TimeUtils {

    /**
     * Player position from whole seconds as "mm:ss", e.g. 125 gives "02:05". Minutes are not
     * wrapped, so 4500 gives "75:00". Negative values count as 0.
     */
    public static String formatSeconds(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Duration from whole seconds as "HH:mm:ss", e.g. 3725 gives "01:02:05". */
    public static String secondToHMS(int seconds) {
        return AppUtils.formatDuration(Math.max(seconds, 0));
    }

    /** Epoch milliseconds as "MM-dd HH:mm". */
    public static String timeStampToDateStringShort(long timeStamp) {
        return new SimpleDateFormat("MM-dd HH:mm").format(new Date(timeStamp));
    }

    /** Epoch milliseconds as a Chinese date, e.g. "2015年06月01日". */
    public static String getZhTimeStr(long time) {
        return new SimpleDateFormat("yyyy年MM月dd日").format(new Date(time));
    }
}
