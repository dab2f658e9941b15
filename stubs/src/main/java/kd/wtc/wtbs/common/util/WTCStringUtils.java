// Replacement of the outside module kd.wtc.wtbs: joining texts.
package kd.wtc.wtbs.common.util;

public final class WTCStringUtils {

    private WTCStringUtils() {
    }

    /** The texts one after the other; a null one adds nothing. */
    public static String joinStr(String[] texts) {
        StringBuilder result = new StringBuilder();
        for (String text : texts) {
            if (text != null) {
                result.append(text);
            }
        }
        return result.toString();
    }
}
