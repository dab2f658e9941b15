// Host platform stand-in: the conditions of a filter grid, one row each ({"fieldName", "compareType", "value"}).
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FilterCondition {

    private final List<Map<String, Object>> filterRow = new ArrayList<>();

    /** The condition rows (live list). */
    public List<Map<String, Object>> getFilterRow() {
        return filterRow;
    }
}
