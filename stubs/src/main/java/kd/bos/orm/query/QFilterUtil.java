// Host platform stand-in: helpers on query condition values.
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class QFilterUtil {

    /** The values of an "in" condition (a collection, an array or one value), each once. */
    public static Object[] getWithoutDuplicateInValues(Object value) {
        Set<Object> values = new LinkedHashSet<>();
        if (value instanceof Collection) {
            values.addAll((Collection<?>) value);
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                values.add(Array.get(value, i));
            }
        } else if (value != null) {
            values.add(value);
        }
        List<Object> list = new ArrayList<>(values);
        return list.toArray();
    }
}
