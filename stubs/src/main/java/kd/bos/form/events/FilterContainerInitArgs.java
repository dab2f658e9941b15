// Host platform stand-in: the event where a list's filter panel is set up: its columns, by field.
package kd.bos.form.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.filter.FilterColumn;

public class FilterContainerInitArgs extends EventObject {

    private final List<FilterColumn> filterColumns;

    public FilterContainerInitArgs(Object source, List<FilterColumn> filterColumns) {
        super(source);
        this.filterColumns = filterColumns;
    }

    /** The panel's column of that field, or null where it has none. */
    public FilterColumn getFilterColumn(String fieldName) {
        for (FilterColumn column : filterColumns) {
            if (column.getFieldName().equals(fieldName)) {
                return column;
            }
        }
        return null;
    }

    public List<FilterColumn> getFilterColumns() {
        return filterColumns;
    }
}
