// Replacement of the outside module kd.wtc.wtbs: day bounds, day counts and text forms of dates.
package kd.wtc.wtbs.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;

public final class WTCDateUtils {

    private WTCDateUtils() {
    }

    /** 00:00:00.000 of the date's day. */
    public static Date getZeroDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /** The start of the date's day, as getZeroDate. */
    public static Date getDayStartTime(Date date) {
        return getZeroDate(date);
    }

    /** 23:59:59 of the date's day. */
    public static Date getDayLastDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getZeroDate(date));
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        return calendar.getTime();
    }

    /** The calendar days from the first date's day to the second's (negative when the second is earlier). */
    public static int daysBetween(Date start, Date end) {
        ZoneId zone = ZoneId.systemDefault();
        return (int) ChronoUnit.DAYS.between(start.toInstant().atZone(zone).toLocalDate(), end.toInstant().atZone(zone).toLocalDate());
    }

    /** Whether the closed ranges [start1, end1] and [start2, end2] share a moment. */
    public static boolean hasIntersectionLCRC(Date start1, Date end1, Date start2, Date end2) {
        return !start1.after(end2) && !start2.after(end1);
    }

    /** The day before, same time of day. */
    public static Date getBeforeDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, -1);
        return calendar.getTime();
    }

    /** The date in the pattern; null for no date. */
    public static String date2Str(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /** The text read in the pattern; null when it is empty or does not read. */
    public static Date str2Date(String text, String pattern) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        try {
            return format.parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * A number of seconds as hours, minutes and seconds in a pattern of h, m and s (a doubled letter
     * pads to two digits): 3725 in "h:m:s" gives "1:2:5", in "hh:mm:ss" "01:02:05".
     */
    public static String secondToTime(long seconds, String pattern) {
        long[] parts = {seconds / 3600, seconds % 3600 / 60, seconds % 60};
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            int part = "hms".indexOf(c);
            if (part < 0) {
                result.append(c);
                continue;
            }
            boolean twice = i + 1 < pattern.length() && pattern.charAt(i + 1) == c;
            result.append(twice ? String.format("%02d", parts[part]) : String.valueOf(parts[part]));
            i += twice ? 1 : 0;
        }
        return result.toString();
    }
}
