/*
 * Turns times into strings in the device's locale and time zone.
 */
package net.nordevo.android.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * Formats epoch milliseconds with the given pattern in the device time zone; "yyD" gives the
     * year and day of the year, the key the call list groups days by.
     */
    public static String format(long time, String pattern) {
        // Each call creates a new formatter, because a SimpleDateFormat must not be shared between
        // threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * The day heading of the call list, for example "16 December 2026".
     */
    public static String getDateTime(Date date) {
        // Month names follow the device locale.
        return new SimpleDateFormat("d MMMM yyyy", Locale.getDefault()).format(date);
    }
}
