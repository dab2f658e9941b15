// Host platform stand-in: string helpers.
package kd.bos.util;

public class StringUtils {

    /** The empty string. */
    public static String getEmpty() {
        return "";
    }
}
