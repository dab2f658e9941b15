/*
 * Two static helpers for collections: an emptiness check that tolerates null, and an add that
 * refuses once a size cap is reached.
 */
package kd.wtc.wtte.common.utils;

import java.util.Collection;

/**
 * 集合工具
 */
public class WtteCollectionUtils {

    public static boolean isNotEmpty(Collection<?> collection) {
        // A null collection counts as empty, so callers need no separate null check.
        return collection != null && !collection.isEmpty();
    }

    /**
     * 集合未满 maxSize 时加入元素并返回 true；已满时不加入并返回 false
     */
    public static <T> boolean addIfNotFull(Collection<T> collection, T element, int maxSize) {
        // A maxSize of zero or less rejects every element, and a null collection throws here.
        if (collection.size() >= maxSize) {
            return false;
        }
        collection.add(element);
        return true;
    }
}
