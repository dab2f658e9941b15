/*
 * Truncates a date to its calendar day by formatting it as yyyy-MM-dd and parsing it back, which
 * drops the time of day.
 */
package kd.wtc.wtte.business.utils;

import java.text.ParseException;
import java.util.Date;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;

public class AttEvaUtils {

    private static final Log log = LogFactory.getLog(AttEvaUtils.class);

    /**
     * 日期格式化
     */
    public static Date formatDate(Date inputDate) {

        Date checkDate = null;
        try {
            // 日期转为：年月日
            checkDate = HRDateTimeUtils.parseDate(HRDateTimeUtils.format(inputDate, "yyyy-MM-dd"), "yyyy-MM-dd");
        } catch (ParseException e) {
            // A parse failure is only logged, so the caller gets null and must handle it.
            log.error(e);
        }
        return checkDate;
    }

}
