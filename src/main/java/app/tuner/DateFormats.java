/*
 * Shared static formatters for dates and date-times; formatDateTime renders epoch milliseconds as
 * year-month-day hour:minute in the default time zone.
 */
package app.tuner;

import java.text.SimpleDateFormat;

public class DateFormats {
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    static {
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        new SimpleDateFormat("MM月dd日");
        new SimpleDateFormat("MM-dd");
        new SimpleDateFormat("yyyy年MM月dd日");
        new SimpleDateFormat("dd");
        new SimpleDateFormat("yyyy年");
        new SimpleDateFormat("MM月");
    }

    public static String formatDateTime(long millis) {
        // Boxing to Long lets the inherited Format.format(Object) read the value as epoch
        // milliseconds.
        return dateTimeFormat.format(Long.valueOf(millis));
    }
}
