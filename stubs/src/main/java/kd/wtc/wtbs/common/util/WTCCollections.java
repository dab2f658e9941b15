// Replacement of the outside module kd.wtc.wtbs: null-safe collection checks.
package kd.wtc.wtbs.common.util;

import java.util.Collection;

public final class WTCCollections {

    private WTCCollections() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }
}
