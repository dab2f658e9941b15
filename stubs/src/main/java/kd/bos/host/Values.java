// Host platform stand-in: how the stand-in reads, compares and copies stored values.
package kd.bos.host;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public final class Values {

    private Values() {
    }

    public static Date toDate(Object value) {
        if (value == null || value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        String text = String.valueOf(value).trim();
        if (text.isEmpty()) {
            return null;
        }
        String pattern = text.length() > 10 ? (text.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm") : "yyyy-MM-dd";
        try {
            return new SimpleDateFormat(pattern).parse(text.replace('T', ' '));
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + text, e);
        }
    }

    /** A row's reference (by id) to an entity's row. */
    public static DynamicObject ref(String entity, Object id) {
        DynamicObject row = new DynamicObject(entity == null ? null : Metadata.type(entity));
        row.set("id", id);
        return row;
    }

    /** The value a filter compares: a row by its id, a boolean as its "1"/"0". */
    public static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        return value;
    }

    /** Compares two stored values: numbers as numbers, dates as dates, else as text. */
    public static int compare(Object left, Object right) {
        left = plain(left);
        right = plain(right);
        if (left == null || right == null) {
            return left == right ? 0 : (left == null ? -1 : 1);
        }
        if (left instanceof Date || right instanceof Date) {
            return toDate(left).compareTo(toDate(right));
        }
        BigDecimal a = number(left);
        BigDecimal b = number(right);
        if (a != null && b != null) {
            return a.compareTo(b);
        }
        return String.valueOf(left).compareTo(String.valueOf(right));
    }

    public static boolean same(Object left, Object right) {
        return compare(left, right) == 0;
    }

    private static BigDecimal number(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        try {
            return new BigDecimal(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A deep copy of a row and its entries, so that a stored row changes only when it is saved. */
    public static DynamicObject copy(DynamicObject row) {
        DynamicObject copy = new DynamicObject(row.getDataEntityType());
        for (Map.Entry<String, Object> value : row.getValues().entrySet()) {
            Object one = value.getValue();
            if (one instanceof DynamicObjectCollection) {
                DynamicObjectCollection source = (DynamicObjectCollection) one;
                DynamicObjectCollection rows = new DynamicObjectCollection(source.getDynamicObjectType(), copy);
                for (DynamicObject entry : source) {
                    rows.add(copy(entry));
                }
                one = rows;
            } else if (one instanceof Date) {
                one = new Date(((Date) one).getTime());
            } else if (one instanceof Collection && !(one instanceof DynamicObjectCollection)) {
                one = new java.util.ArrayList<>((Collection<?>) one);
            }
            copy.set(value.getKey(), one);
        }
        return copy;
    }
}
