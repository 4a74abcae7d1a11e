/*
 * A new formatter is made on each call because SimpleDateFormat is not thread-safe. The result is
 * digits only.
 */
package cn.lansatec.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    /**
     * The current time to the millisecond, usable in file names, e.g. 20240131235959123.
     */
    public static String getNowString() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
    }
}
