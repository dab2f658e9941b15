// Replacement of the outside module kd.hr.hbp: null-safe string checks.
package kd.hr.hbp.common.util;

public final class HRStringUtils {

    private HRStringUtils() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    /** Equal texts, two nulls included. */
    public static boolean equals(String left, String right) {
        return left == null ? right == null : left.equals(right);
    }

    /** Equal texts whatever their case, two nulls included. */
    public static boolean equalsIgnoreCase(String left, String right) {
        return left == null ? right == null : left.equalsIgnoreCase(right);
    }

    /** Whether the text starts with the prefix whatever their case (false when either is null). */
    public static boolean startsWithIgnoreCase(String text, String prefix) {
        return text != null && prefix != null && text.regionMatches(true, 0, prefix, 0, prefix.length());
    }
}
