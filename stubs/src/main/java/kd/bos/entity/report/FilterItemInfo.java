// Host platform stand-in: one condition of a report's filter: a field and its value.
package kd.bos.entity.report;

public class FilterItemInfo {

    private final String propName;
    private final Object value;

    public FilterItemInfo(String propName, Object value) {
        this.propName = propName;
        this.value = value;
    }

    public String getPropName() {
        return propName;
    }

    public Object getValue() {
        return value;
    }

    /** How the field compares with the value: a filter field's is equality. */
    public String getCompareType() {
        return "=";
    }
}
