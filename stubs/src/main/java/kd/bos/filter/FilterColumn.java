// Host platform stand-in: a column of a list's filter panel: its field and the values it starts with.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

public class FilterColumn {

    private final String fieldName;
    private List<Object> defaultValues = new ArrayList<>();

    public FilterColumn(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setDefaultValues(List<Object> defaultValues) {
        this.defaultValues = defaultValues == null ? new ArrayList<>() : defaultValues;
    }

    public List<Object> getDefaultValues() {
        return defaultValues;
    }
}
