/*
 * Formats a Date as a full timestamp or as the date alone, with a null date meaning the current
 * time. Both formatters are static, are shared by every call, and use the device's default locale
 * and time zone.
 */
package com.belvatro.iot.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormat {

    static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    static SimpleDateFormat sTimeFormatOnlyDate = new SimpleDateFormat("yyyy-MM-dd");

    public static String getNewsTime(Date date) {

        if (!Check.notNull(date)) {
            date = new Date();
        }
        return df.format(date);
    }

    public static String getShareTime(Date date) {
        if (!Check.notNull(date)) {
            date = new Date();
        }
        return sTimeFormatOnlyDate.format(date);
    }
}
