// Host platform stand-in: a report's filter: the values of its filter fields and the common filter per entity.
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.Values;
import kd.bos.orm.query.QFilter;

public class FilterInfo {

    private final List<FilterItemInfo> filterItems = new ArrayList<>();
    private final Map<String, QFilter> commFilter = new HashMap<>();

    /** Sets a field's value, replacing the one it had. */
    public void addFilterItem(String propName, Object value) {
        filterItems.removeIf(item -> item.getPropName().equals(propName));
        filterItems.add(new FilterItemInfo(propName, value));
    }

    public FilterItemInfo getFilterItem(String propName) {
        for (FilterItemInfo item : filterItems) {
            if (item.getPropName().equals(propName)) {
                return item;
            }
        }
        return null;
    }

    /** The common filter (of the filter grid) of each entity. */
    public Map<String, QFilter> getCommFilter() {
        return commFilter;
    }

    private Object value(String propName) {
        FilterItemInfo item = getFilterItem(propName);
        return item == null ? null : item.getValue();
    }

    /** The conditions, in the order set. */
    public List<FilterItemInfo> getFilterItems() {
        return filterItems;
    }

    /** A multi-basedata field's value: its rows, or null. */
    public DynamicObjectCollection getDynamicObjectCollection(String propName) {
        Object value = value(propName);
        return value instanceof DynamicObjectCollection ? (DynamicObjectCollection) value : null;
    }

    public DynamicObject getDynamicObject(String propName) {
        Object value = value(propName);
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }

    public Date getDate(String propName) {
        return Values.toDate(value(propName));
    }

    public String getString(String propName) {
        Object value = Values.plain(value(propName));
        return value == null ? null : String.valueOf(value);
    }

    public long getLong(String propName) {
        Object value = Values.plain(value(propName));
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || String.valueOf(value).trim().isEmpty() ? 0L : Long.parseLong(String.valueOf(value).trim());
    }
}
