// Replacement of the outside module kd.wtc.wtbs: stepping through days.
package kd.wtc.wtbs.business.util.duringcycle;

import java.util.Calendar;
import java.util.Date;

public final class PCycleDateUtil {

    private PCycleDateUtil() {
    }

    /** The date a number of calendar days on (negative: back), the time of day kept. */
    public static Date getNextDay(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }
}
