/*
 * Formats epoch milliseconds as local date-time text, building a new SimpleDateFormat on each call
 * so no formatter is shared.
 */
package com.dalvivo.ble.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * @return e.g. 2020-01-31 08:05:09
     */
    public static String formatTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
    }
}
