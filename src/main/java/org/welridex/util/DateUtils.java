/*
 * Static helpers reading the system clock: the current year in the default calendar, and epoch
 * milliseconds as text.
 */
package org.welridex.util;

import java.util.Calendar;

public class DateUtils {

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * Milliseconds since the epoch, as text.
     */
    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }
}
