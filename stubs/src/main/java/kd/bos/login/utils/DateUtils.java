// Host platform stand-in: date formatting.
package kd.bos.login.utils;

import java.text.SimpleDateFormat;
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
}
