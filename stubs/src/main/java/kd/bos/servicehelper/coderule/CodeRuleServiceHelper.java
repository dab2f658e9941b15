// Host platform stand-in: numbers by code rule: the entity's prefix and a running number per entity.
package kd.bos.servicehelper.coderule;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;

public class CodeRuleServiceHelper {

    private static final Map<String, AtomicLong> COUNTERS = new ConcurrentHashMap<>();

    /**
     * The next number of an entity: its number's part after the app prefix, in capitals, and a
     * six-digit running number that goes on from the highest such number already stored
     * ("wtte_calresult" -> "CALRESULT000001").
     */
    public static String getNumber(String entityId, DynamicObject dataEntity, String orgId) {
        String prefix = prefix(entityId);
        long next = COUNTERS.computeIfAbsent(entityId, entity -> new AtomicLong(highest(entity, prefix))).incrementAndGet();
        return prefix + String.format(Locale.ROOT, "%06d", next);
    }

    private static String prefix(String entityId) {
        return entityId.substring(entityId.indexOf('_') + 1).toUpperCase(Locale.ROOT);
    }

    private static long highest(String entityId, String prefix) {
        long highest = 0L;
        for (DynamicObject row : Store.select(entityId, "number", null, null, -1)) {
            String number = row.getString("number");
            if (number.startsWith(prefix) && number.length() > prefix.length()
                    && number.substring(prefix.length()).chars().allMatch(Character::isDigit)) {
                highest = Math.max(highest, Long.parseLong(number.substring(prefix.length())));
            }
        }
        return highest;
    }
}
