// Replacement of the outside module kd.wtc.wtbs: one shared instance per class.
package kd.wtc.wtbs.common.helper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

public final class WTCAppContextHelper {

    private static final Map<Class<?>, Object> BEANS = new ConcurrentHashMap<>();

    private WTCAppContextHelper() {
    }

    /** The instance kept for the class, made by the creator the first time. */
    public static <T> T getBean(Class<T> type, Supplier<? extends T> creator) {
        Object bean = BEANS.get(type);
        if (bean == null) {
            Object made = creator.get();
            bean = BEANS.putIfAbsent(type, made);
            bean = bean == null ? made : bean;
        }
        return type.cast(bean);
    }
}
