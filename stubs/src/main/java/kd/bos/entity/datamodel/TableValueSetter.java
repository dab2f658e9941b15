// Host platform stand-in: rows of values (field -> value) to create entry rows with.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TableValueSetter {

    private final List<String> fields = new ArrayList<>();
    private final List<Map<String, Object>> rows = new ArrayList<>();

    /** Adds a column: addRow's values come in the order of the columns. */
    public void addField(String field) {
        if (!fields.contains(field)) {
            fields.add(field);
        }
    }

    /** Adds a row with the values of the columns, in their order (none: an empty row). */
    public TableValueSetter addRow(Object... values) {
        if (values.length > fields.size()) {
            throw new IllegalArgumentException(values.length + " values for " + fields.size() + " fields");
        }
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < values.length; i++) {
            row.put(fields.get(i), values[i]);
        }
        rows.add(row);
        return this;
    }

    /** Sets a field of a row: one added before, or a new one as far as that index, as the host's setter does. */
    public void set(String field, Object value, int rowIndex) {
        addField(field);
        while (rows.size() <= rowIndex) {
            rows.add(new LinkedHashMap<>());
        }
        rows.get(rowIndex).put(field, value);
    }

    public List<String> getFields() {
        return fields;
    }

    public List<Map<String, Object>> getRows() {
        return rows;
    }

    public int getCount() {
        return rows.size();
    }
}
