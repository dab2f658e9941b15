// Host platform stand-in: one row of an entity, its values in a map; a dotted key follows a reference.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.Metadata;
import kd.bos.host.Values;
import kd.bos.host.Store;

public class DynamicObject extends DataEntityBase {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private DynamicObject parent;
    private final DataEntityState dataEntityState = new DataEntityState();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Object getParent() {
        return parent;
    }

    void setParent(DynamicObject parent) {
        this.parent = parent;
    }

    /** The values as they are stored, keyed by property name. */
    public Map<String, Object> getValues() {
        return values;
    }

    @Override
    public Object getPkValue() {
        // This stub always reads the key from a value named "id", whereas the host reads it from
        // the primary key property of the row's type, whatever that property is called.
        return values.get("id");
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name) || (type != null && type.getProperty(name) != null);
    }

    public Object get(String name) {
        // The host matches property names regardless of case.
        if (!values.containsKey(name)) {
            for (String key : values.keySet()) {
                if (key.equalsIgnoreCase(name)) {
                    name = key;
                    break;
                }
            }
        }
        if (values.containsKey(name)) {
            Object value = values.get(name);
            if (value instanceof DynamicObject || Metadata.refEntity(type, name) == null) {
                return value;
            }
            return reference(name);
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            String head = name.substring(0, dot);
            String rest = name.substring(dot + 1);
            Object ref = values.containsKey(head) ? reference(head) : null;
            if (ref instanceof DynamicObject) {
                return ((DynamicObject) ref).get(rest);
            }
            if (!(ref instanceof Collection) && "id".equals(rest)) {
                return ref;
            }
            return null;
        }
        if (type != null && type.getProperty(name) instanceof kd.bos.dataentity.metadata.ICollectionProperty) {
            return getDynamicObjectCollection(name);
        }
        if (name.endsWith("_id") && values.containsKey(name.substring(0, name.length() - 3))) {
            Object ref = values.get(name.substring(0, name.length() - 3));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref;
        }
        // Here a name that matches no stored value, dotted path, entry or "_id" key gives null,
        // whereas the host throws for a property that the row's type does not have.
        return null;
    }

    public Object get(int index) {
        // This stub indexes the stored values in the order they were first set, whereas the host
        // indexes by the property's ordinal in the row's type.
        return values.values().toArray()[index];
    }

    /** A referenced row: stored as the row or as its id, read as the row, resolved through the store where its entity is known. */
    private Object reference(String name) {
        Object value = values.get(name);
        String entity = Metadata.refEntity(type, name);
        if (value instanceof DynamicObject) {
            DynamicObject ref = (DynamicObject) value;
            if (entity != null && ref.values.size() == 1 && ref.getPkValue() != null) {
                DynamicObject stored = Store.find(entity, ref.getPkValue());
                return stored == null ? ref : stored;
            }
            return ref;
        }
        if (value == null || value instanceof Collection || entity == null) {
            return value;
        }
        if (value instanceof Number && ((Number) value).longValue() == 0L) {
            return null;
        }
        DynamicObject stored = Store.find(entity, value);
        if (stored != null) {
            return stored;
        }
        DynamicObject ref = new DynamicObject(Metadata.type(entity));
        ref.values.put("id", value);
        return ref;
    }

    public void set(String name, Object value) {
        if (value instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) value) {
                row.setParent(this);
            }
        }
        // This stub stores any name as given, without checking it against the type, whereas the
        // host throws for a property that the type lacks.
        values.put(name, value);
    }

    public void set(int index, Object value) {
        set(values.keySet().toArray(new String[0])[index], value);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? "" : String.valueOf(value);
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        return value == null || String.valueOf(value).trim().isEmpty() ? 0L : Long.parseLong(String.valueOf(value).trim());
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && ("1".equals(String.valueOf(value)) || "true".equalsIgnoreCase(String.valueOf(value)));
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        return value == null || String.valueOf(value).isEmpty() ? BigDecimal.ZERO : new BigDecimal(String.valueOf(value));
    }

    public Date getDate(String name) {
        return Values.toDate(get(name));
    }

    /** Which properties of the row the user changed. */
    public DataEntityState getDataEntityState() {
        return dataEntityState;
    }

    /** A multi-language field's value: the texts it holds (a plain text read as the current language's). */
    public ILocaleString getLocaleString(String name) {
        Object value = get(name);
        if (value instanceof ILocaleString) {
            return (ILocaleString) value;
        }
        return value == null ? new OrmLocaleValue() : new OrmLocaleValue(String.valueOf(value));
    }

    public DynamicObject getDynamicObject(String name) {
        Object value = get(name);
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = values.get(name);
        if (!(value instanceof DynamicObjectCollection)) {
            DynamicObjectCollection rows = new DynamicObjectCollection(Metadata.entryType(type, name), this);
            if (value instanceof Collection) {
                for (Object one : (Collection<?>) value) {
                    rows.add(one instanceof DynamicObject ? (DynamicObject) one : Values.ref(Metadata.refEntity(type, name), one));
                }
            }
            values.put(name, rows);
            return rows;
        }
        return (DynamicObjectCollection) value;
    }

    @Override
    public String toString() {
        return (type == null ? "" : type.getName()) + values;
    }
}
