package org.norletia.common.util.util;

import java.text.DateFormat;
import java.util.Date;

/**
 * Time texts.
 */
public class TimeUtils {

    /** The current time in the given format, e.g. "20150601083000" for "yyyyMMddHHmmss". */
    public static String getNowString(DateFormat format) {
        return format.format(new Date());
    }
}
