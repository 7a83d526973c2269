package com.norletia.picqas.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Formats epoch milliseconds for posts, replies, messages and lesson times. Recent times read
 * naturally ("刚刚", "5分钟前", "3小时前", "昨天 08:30"); older ones show the date.
 * The formatters are shared, so every method is synchronized.
 */
public class DateFormat {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;

    /** Full date and time, e.g. "2015-06-01 08:30:00". */
    public static SimpleDateFormat naturalFormat;

    private static SimpleDateFormat timeFormat;
    private static SimpleDateFormat monthDayFormat;
    private static SimpleDateFormat monthDayTimeFormat;
    private static SimpleDateFormat dateFormat;
    private static SimpleDateFormat dateTimeFormat;
    private static SimpleDateFormat monthDayCnFormat;
    private static SimpleDateFormat dateCnFormat;
    private static SimpleDateFormat rankListFormat;

    static {
        reset();
    }

    /**
     * Rebuilds the formatters, so they pick up the current default locale and time zone.
     */
    public static synchronized void reset() {
        naturalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        timeFormat = new SimpleDateFormat("HH:mm");
        monthDayFormat = new SimpleDateFormat("MM-dd");
        monthDayTimeFormat = new SimpleDateFormat("MM-dd HH:mm");
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        monthDayCnFormat = new SimpleDateFormat("M月d日");
        dateCnFormat = new SimpleDateFormat("yyyy年M月d日");
        rankListFormat = new SimpleDateFormat("M月d日H");
    }

    /**
     * List time: "刚刚" under a minute (or in the future), "N分钟前" under an hour, "N小时前" earlier
     * today, "昨天 HH:mm", then "MM-dd" this year and "yyyy-MM-dd" before.
     */
    public static synchronized String formatDateString(long time, Context context) {
        String recent = recentText(time);
        if (recent != null) {
            return recent;
        }
        Date date = new Date(time);
        if (isYesterday(time)) {
            return "昨天 " + timeFormat.format(date);
        }
        return isThisYear(time) ? monthDayFormat.format(date) : dateFormat.format(date);
    }

    /**
     * type 2 (chat detail) gives clock times: "HH:mm" today, "昨天 HH:mm", "MM-dd HH:mm" this year,
     * "yyyy-MM-dd HH:mm" before. Any other type reads like formatDateString for recent times and
     * keeps the clock time for older ones ("MM-dd HH:mm" / "yyyy-MM-dd HH:mm").
     */
    public static synchronized String formatTimeStringForDetail(Context context, long time, int type) {
        Date date = new Date(time);
        if (type == 2) {
            if (isToday(time)) {
                return timeFormat.format(date);
            }
        } else {
            String recent = recentText(time);
            if (recent != null) {
                return recent;
            }
        }
        if (isYesterday(time)) {
            return "昨天 " + timeFormat.format(date);
        }
        return isThisYear(time) ? monthDayTimeFormat.format(date) : dateTimeFormat.format(date);
    }

    /** Short lesson date, e.g. "6月1日". */
    public static synchronized String formatMonthDayCn(long time) {
        return monthDayCnFormat.format(new Date(time));
    }

    /** Lesson date with the year, e.g. "2015年6月1日". */
    public static synchronized String formatDateCn(long time) {
        return dateCnFormat.format(new Date(time));
    }

    /** Day and hour of a ranking update, e.g. "6月1日8"; callers append "点". */
    public static synchronized String getRankListDateFormat(long time) {
        return rankListFormat.format(new Date(time));
    }

    /** The relative text for times up to the start of today, or null for older times. */
    private static String recentText(long time) {
        long diff = System.currentTimeMillis() - time;
        if (diff < MINUTE) {
            return "刚刚";
        }
        if (diff < HOUR) {
            return (diff / MINUTE) + "分钟前";
        }
        if (isToday(time)) {
            return (diff / HOUR) + "小时前";
        }
        return null;
    }

    private static boolean isToday(long time) {
        return time >= startOfToday().getTimeInMillis();
    }

    private static boolean isYesterday(long time) {
        Calendar today = startOfToday();
        long todayStart = today.getTimeInMillis();
        today.add(Calendar.DAY_OF_MONTH, -1);
        return time >= today.getTimeInMillis() && time < todayStart;
    }

    private static boolean isThisYear(long time) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        return then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
    }

    private static Calendar startOfToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
