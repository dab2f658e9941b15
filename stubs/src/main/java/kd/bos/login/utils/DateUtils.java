// Host platform stand-in: date formatting.
package kd.bos.login.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /** A date in the pattern given first ("yyyy-MM-dd" where none is given). */
    public static String formatDate(Date date, Object... pattern) {
        if (date == null) {
            return null;
        }
        String format = pattern.length > 0 && pattern[0] != null ? String.valueOf(pattern[0]) : "yyyy-MM-dd";
        return new SimpleDateFormat(format).format(date);
    }

    /** The date that many days later (earlier when negative), same time of day. */
    public static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }

    /** Whether both fall on the same day. */
    public static boolean isSameDay(Date left, Date right) {
        return formatDate(left).equals(formatDate(right));
    }
}
