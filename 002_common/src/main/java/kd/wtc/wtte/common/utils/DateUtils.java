/*
 * Both public methods use one helper that truncates a date to day 1 at midnight and then shifts it
 * by whole months.
 */
package kd.wtc.wtte.common.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * 考勤核算使用的日期工具
 */
public class DateUtils {

    /**
     * 所在月第一天的零点
     */
    public static Date getFirstDayByMonth(Date date) {
        return firstDayOfMonth(date, 0);
    }

    /**
     * 下个月第一天的零点，可作为本月的开区间结束
     */
    public static Date getFirstDayNextMonth(Date date) {
        return firstDayOfMonth(date, 1);
    }

    private static Date firstDayOfMonth(Date date, int monthOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // The month is added after truncating to day 1, so there is no end-of-month rollover. The
        // 31st goes to day 1, then to day 1 of the next month.
        calendar.add(Calendar.MONTH, monthOffset);
        return calendar.getTime();
    }
}
