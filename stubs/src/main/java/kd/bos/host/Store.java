// Host platform stand-in: the one in-memory data store (entity number -> rows), filled from a JSON data file.
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public final class Store {

    private static final Map<String, List<DynamicObject>> TABLES = new ConcurrentHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(1_000_000L);

    private Store() {
    }

    /** The next id of the one counter. */
    public static long nextId() {
        return IDS.incrementAndGet();
    }

    /** Empties the store. */
    public static void clear() {
        TABLES.clear();
    }

    /** The stored rows of an entity (live, for the stand-in's own use). */
    public static List<DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, e -> new ArrayList<>());
    }

    public static synchronized DynamicObject find(String entity, Object id) {
        for (DynamicObject row : table(entity)) {
            if (Values.same(row.getPkValue(), id)) {
                return row;
            }
        }
        return null;
    }

    /** Copies of the rows of an entity that meet every filter. */
    public static synchronized List<DynamicObject> load(String entity, QFilter... filters) {
        return table(entity).stream().filter(row -> QFilter.testAll(row, filters)).map(Values::copy).collect(Collectors.toList());
    }

    /** Inserts or replaces a row by its id (a new id where it has none), entry rows too; gives the stored row back. */
    public static synchronized DynamicObject save(DynamicObject row) {
        return save(row.getDataEntityType().getName(), row);
    }

    public static synchronized DynamicObject save(String entity, DynamicObject row) {
        giveIds(row);
        List<DynamicObject> rows = table(entity);
        DynamicObject copy = Values.copy(row);
        for (int i = 0; i < rows.size(); i++) {
            if (Values.same(rows.get(i).getPkValue(), row.getPkValue())) {
                rows.set(i, copy);
                return row;
            }
        }
        rows.add(copy);
        return row;
    }

    private static void giveIds(DynamicObject row) {
        Object id = row.getPkValue();
        if (id == null || Values.same(id, 0L)) {
            row.set("id", nextId());
        }
        for (Object value : row.getValues().values()) {
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject entry : (DynamicObjectCollection) value) {
                    if (entry.getDataEntityType() != null && TABLES.containsKey(entry.getDataEntityType().getName())
                            && entry.getValues().size() == 1) {
                        continue;
                    }
                    giveIds(entry);
                }
            }
        }
    }

    /** Deletes the rows of an entity that meet every filter; gives how many. */
    public static synchronized int delete(String entity, QFilter... filters) {
        List<DynamicObject> rows = table(entity);
        int before = rows.size();
        rows.removeIf(row -> QFilter.testAll(row, filters));
        return before - rows.size();
    }

    /**
     * A query: the selected fields ("a, b.c, d as e, f g", or "*" for every value) of the rows that
     * meet the filters, in the order given ("a desc, b"), at most top rows (top < 0: all).
     */
    public static synchronized DynamicObjectCollection select(String entity, String fields, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> rows = table(entity).stream().filter(row -> QFilter.testAll(row, filters)).collect(Collectors.toList());
        rows.sort(order(orderBy));
        DynamicObjectType type = new DynamicObjectType(entity);
        DynamicObjectCollection result = new DynamicObjectCollection(type, null);
        List<String[]> columns = columns(fields);
        for (DynamicObject row : rows) {
            if (top >= 0 && result.size() >= top) {
                break;
            }
            if (columns.isEmpty()) {
                result.add(Values.copy(row));
                continue;
            }
            DynamicObject one = new DynamicObject(type);
            for (String[] column : columns) {
                one.set(column[1], plainValue(row.get(column[0])));
            }
            result.add(one);
        }
        return result;
    }

    private static Object plainValue(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    /** Each selected field as {path, name}; none for "*" or an empty selection. */
    public static List<String[]> columns(String fields) {
        List<String[]> columns = new ArrayList<>();
        if (fields == null || fields.trim().isEmpty() || "*".equals(fields.trim())) {
            return columns;
        }
        for (String field : fields.split(",")) {
            String[] parts = field.trim().split("\\s+");
            if (parts[0].isEmpty()) {
                continue;
            }
            String name = parts.length >= 3 && "as".equalsIgnoreCase(parts[1]) ? parts[2] : (parts.length == 2 ? parts[1] : parts[0]);
            columns.add(new String[]{parts[0], name});
        }
        return columns;
    }

    /** The order of "a desc, b asc, c"; nulls first. */
    public static Comparator<DynamicObject> order(String orderBy) {
        Comparator<DynamicObject> comparator = (a, b) -> 0;
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return comparator;
        }
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            Comparator<DynamicObject> one = (a, b) -> Values.compare(a.get(words[0]), b.get(words[0]));
            comparator = comparator.thenComparing(words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? one.reversed() : one);
        }
        return comparator;
    }

    /** Empties the store and fills it from a data file on the class path (as the example and the tests start). */
    public static void reset(String resource) throws IOException {
        clear();
        try (InputStream in = Store.class.getResourceAsStream(resource)) {
            load(in);
        }
    }

    /**
     * Fills the store from a JSON data file: {"entity": [rows], ...}. A nested object is a
     * referenced row (or just {"id": n}); "$types": {"entity": {"field": "referenced entity"}}
     * declares references of entities that the app's metadata does not describe. Dates are
     * written "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss" in fields that the metadata types as dates,
     * or in fields whose name ends with "date", "time", "to" or "from".
     */
    public static void load(InputStream in) throws IOException {
        JSONObject data = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        JSONObject types = data.getJSONObject("$types");
        if (types != null) {
            for (String entity : types.keySet()) {
                JSONObject refs = types.getJSONObject(entity);
                for (String field : refs.keySet()) {
                    Metadata.reference(entity, field, refs.getString(field));
                }
            }
        }
        for (String entity : data.keySet()) {
            if (entity.startsWith("$")) {
                continue;
            }
            for (Object row : data.getJSONArray(entity)) {
                DynamicObject one = toRow(Metadata.type(entity), (JSONObject) row);
                if (one.getPkValue() != null) {
                    long id = ((Number) one.getPkValue()).longValue();
                    IDS.accumulateAndGet(id, Math::max);
                }
                table(entity).add(one);
            }
        }
    }

    private static DynamicObject toRow(DynamicObjectType type, JSONObject json) {
        DynamicObject row = new DynamicObject(type);
        for (Map.Entry<String, Object> field : json.entrySet()) {
            String name = field.getKey();
            Object value = field.getValue();
            if (value instanceof JSONObject) {
                String ref = Metadata.refEntity(type, name);
                value = toRow(ref == null ? new DynamicObjectType(name) : Metadata.type(ref), (JSONObject) value);
            } else if (value instanceof JSONArray) {
                DynamicObjectCollection rows = new DynamicObjectCollection(Metadata.entryType(type, name), row);
                for (Object one : (JSONArray) value) {
                    rows.add(one instanceof JSONObject ? toRow(rows.getDynamicObjectType(), (JSONObject) one)
                            : Values.ref(Metadata.refEntity(type, name), one));
                }
                value = rows;
            } else if (value instanceof String && isDate(type, name)) {
                value = Values.toDate(value);
            } else if (value instanceof Integer) {
                value = ((Integer) value).longValue();
            }
            row.set(name, value);
        }
        return row;
    }

    private static boolean isDate(DynamicObjectType type, String name) {
        if (type.getProperty(name) instanceof kd.bos.entity.property.DateProp) {
            return true;
        }
        String lower = name.toLowerCase();
        return lower.endsWith("date") || lower.endsWith("time") || lower.endsWith("to") || lower.endsWith("from");
    }
}
