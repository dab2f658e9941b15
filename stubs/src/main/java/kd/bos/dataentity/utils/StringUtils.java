// Host platform stand-in: string checks.
package kd.bos.dataentity.utils;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /** Equal texts, two nulls included. */
    public static boolean equals(String left, String right) {
        return left == null ? right == null : left.equals(right);
    }

    /** Whether a value, as text, has something besides white space. */
    public static boolean isNotBlank(Object value) {
        return value != null && !String.valueOf(value).trim().isEmpty();
    }
}
