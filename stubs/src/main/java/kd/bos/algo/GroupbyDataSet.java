// Host platform stand-in: a DataSet grouped by fields; sums and maxima per group, in the order the groups are first met.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.host.Values;

public class GroupbyDataSet {

    private final DataSet source;
    private final String[] groupFields;
    private final List<String[]> aggregates = new ArrayList<>();

    GroupbyDataSet(DataSet source, String[] groupFields) {
        this.source = source;
        this.groupFields = groupFields;
    }

    public GroupbyDataSet sum(String field) {
        return sum(field, field);
    }

    public GroupbyDataSet sum(String field, String alias) {
        aggregates.add(new String[]{"sum", field, alias});
        return this;
    }

    public GroupbyDataSet max(String field) {
        aggregates.add(new String[]{"max", field, field});
        return this;
    }

    /** One row per group: the group fields, then each aggregate as it was asked for (null where every value is null). */
    public DataSet finish() {
        RowMeta meta = source.getRowMeta();
        int[] keys = Arrays.stream(groupFields).mapToInt(name -> meta.index(name.trim())).toArray();
        int[] values = aggregates.stream().mapToInt(aggregate -> meta.index(aggregate[1])).toArray();
        Map<List<Object>, Object[]> groups = new LinkedHashMap<>();
        for (Object[] row : source.rest()) {
            List<Object> key = new ArrayList<>(keys.length);
            for (int index : keys) {
                key.add(row[index]);
            }
            Object[] result = groups.computeIfAbsent(key, k -> {
                Object[] one = new Object[keys.length + values.length];
                k.toArray(one);
                return one;
            });
            for (int i = 0; i < values.length; i++) {
                Object value = row[values[i]];
                Object current = result[keys.length + i];
                if (value == null) {
                    continue;
                }
                if (current == null) {
                    boolean sum = "sum".equals(aggregates.get(i)[0]);
                    result[keys.length + i] = sum && !(value instanceof Number) ? new BigDecimal(String.valueOf(value).trim()) : value;
                } else if ("sum".equals(aggregates.get(i)[0])) {
                    result[keys.length + i] = add(current, value);
                } else if (Values.compare(value, current) > 0) {
                    result[keys.length + i] = value;
                }
            }
        }
        Field[] fields = new Field[keys.length + values.length];
        for (int i = 0; i < keys.length; i++) {
            fields[i] = meta.getFields()[keys[i]];
        }
        for (int i = 0; i < values.length; i++) {
            fields[keys.length + i] = new Field(aggregates.get(i)[2]);
        }
        return new DataSet(new RowMeta(fields), new ArrayList<>(groups.values()));
    }

    private static Object add(Object a, Object b) {
        if (isWhole(a) && isWhole(b)) {
            return ((Number) a).longValue() + ((Number) b).longValue();
        }
        return new BigDecimal(String.valueOf(a).trim()).add(new BigDecimal(String.valueOf(b).trim()));
    }

    private static boolean isWhole(Object value) {
        return value instanceof Long || value instanceof Integer || value instanceof Short;
    }
}
