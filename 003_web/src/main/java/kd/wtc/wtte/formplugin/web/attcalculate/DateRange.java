/*
 * Immutable begin and end pair built only through two static factories: singleDay spans one whole
 * calendar day, while range keeps the given bounds.
 */
package kd.wtc.wtte.formplugin.web.attcalculate;

import java.util.Calendar;
import java.util.Date;

/**
 * 计算区间：开始日期与结束日期（均含）
 */
public class DateRange {

    private final Date begin;

    private final Date end;

    private DateRange(Date begin, Date end) {
        this.begin = begin;
        this.end = end;
    }

    /**
     * 某一天：当天零点至当天最后一秒
     */
    public static DateRange singleDay(Date day) {
        // Calendar.getInstance uses the default time zone, so the day boundaries follow the
        // server's zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(day);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date dayBegin = calendar.getTime();
        // Adding a day and then subtracting a second gives 23:59:59.000 of the same day; for a
        // time of 14:30 the range is 00:00:00 to 23:59:59, and the last 999 ms fall outside.
        calendar.add(Calendar.DATE, 1);
        calendar.add(Calendar.SECOND, -1);
        return new DateRange(dayBegin, calendar.getTime());
    }

    /**
     * 从开始日期到结束日期
     */
    public static DateRange range(Date begin, Date end) {
        // No null or order check, so begin may come after end.
        return new DateRange(begin, end);
    }

    public Date getBegin() {
        return begin;
    }

    public Date getEnd() {
        return end;
    }
}
