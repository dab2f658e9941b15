// Host platform stand-in: one row of a DataSet, read by field index or name.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.host.Values;

public class Row {

    private final RowMeta meta;
    private final Object[] values;

    Row(RowMeta meta, Object[] values) {
        this.meta = meta;
        this.values = values;
    }

    Object[] values() {
        return values;
    }

    public Object get(int index) {
        return values[index];
    }

    public Object get(String name) {
        return values[meta.index(name)];
    }

    public Long getLong(int index) {
        Object value = values[index];
        if (value == null || value instanceof Long) {
            return (Long) value;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        String text = String.valueOf(value).trim();
        return text.isEmpty() ? null : new BigDecimal(text).longValue();
    }

    public Long getLong(String name) {
        return getLong(meta.index(name));
    }

    public String getString(int index) {
        Object value = values[index];
        if (value == null) {
            return null;
        }
        return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : String.valueOf(value);
    }

    public BigDecimal getBigDecimal(int index) {
        Object value = values[index];
        if (value == null || value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        String text = String.valueOf(value).trim();
        return text.isEmpty() ? null : new BigDecimal(text);
    }

    public Date getDate(int index) {
        return Values.toDate(values[index]);
    }

    @Override
    public String toString() {
        return java.util.Arrays.toString(values);
    }
}
