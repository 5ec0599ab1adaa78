package com.kingja.mylibrary.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    private DateUtil() {
    }

    /**
     * Formats a date with a SimpleDateFormat pattern such as "yyyy-MM-dd HH:mm:ss". A null date
     * gives "".
     */
    public static String parseDateToStr(Date date, String format) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(format, Locale.CHINA).format(date);
    }

    /**
     * Formats a duration in seconds as "HH:mm:ss"; hours are not capped, e.g. 3725 gives
     * "01:02:05" and 360000 gives "100:00:00". Zero or less gives "00:00:00".
     */
    public static String secToTime(long seconds) {
        if (seconds <= 0) {
            return "00:00:00";
        }
        long hour = seconds / 3600;
        long minute = (seconds % 3600) / 60;
        long second = seconds % 60;
        return unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
    }

    private static String unitFormat(long value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
