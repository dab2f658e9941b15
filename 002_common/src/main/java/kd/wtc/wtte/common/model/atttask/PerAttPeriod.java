/*
 * Holds one person's attendance period, filled from a PerAttPeriodReport or through setters. The
 * dates are set and read as yyyy-MM-dd HH:mm:ss strings, so they keep their time through a round
 * trip as text.
 */
package kd.wtc.wtte.common.model.atttask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.wtc.wtbs.common.model.period.PerAttPeriodReport;

/**
 * 人员的一个考勤期间：期间id、人员期间id（key）与日期范围
 */
public class PerAttPeriod {

    /**
     * 日期字符串的格式，缓存后读回不丢时间
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private Long periodId;

    private String key;

    private Date startDate;

    private Date endDate;

    public PerAttPeriod() {
    }

    /**
     * Takes the period id, the report id as key, and the begin and end dates directly from the
     * report.
     */
    public PerAttPeriod(PerAttPeriodReport report) {
        this.periodId = report.getAttPeriodId();
        this.key = report.getId();
        this.startDate = report.getPerAttBeginDate();
        this.endDate = report.getPerAttEndDate();
    }

    public Long getPeriodId() {
        return periodId;
    }

    public void setPeriodId(Long periodId) {
        this.periodId = periodId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Date getStartDate() {
        return startDate;
    }

    /**
     * Takes a string, not a Date. Null or empty clears the date, and any other text must match the
     * pattern or an IllegalArgumentException is thrown.
     */
    public void setStartDate(String startDate) {
        this.startDate = parse(startDate);
    }

    public String getStartDateStr() {
        return format(startDate);
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = parse(endDate);
    }

    public String getEndDateStr() {
        return format(endDate);
    }

    /**
     * Each call builds its own SimpleDateFormat, which is not thread-safe, so no instance is
     * shared. A null date gives null.
     */
    private static String format(Date date) {
        return date == null ? null : new SimpleDateFormat(DATE_PATTERN).format(date);
    }

    /**
     * Null or empty text gives null, so a date read back as null and set again stays null.
     */
    private static Date parse(String dateStr) {
        if (dateStr == null || dateStr.isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(DATE_PATTERN).parse(dateStr);
        } catch (ParseException e) {
            throw new IllegalArgumentException("date not in " + DATE_PATTERN + ": " + dateStr, e);
        }
    }
}
