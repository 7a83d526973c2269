package com.norletia.picqas.util;

import java.util.Date;

/**
 * Times in dynamic and friend lists, in the same natural form as DateFormat.formatDateString
 * ("刚刚", "5分钟前", "昨天 08:30", "06-01", "2014-06-01").
 */
public class DateUtils {

    public static String formatList(Date date) {
        return formatList(date.getTime());
    }

    /** time is epoch milliseconds. */
    public static String formatList(long time) {
        return DateFormat.formatDateString(time, null);
    }
}
