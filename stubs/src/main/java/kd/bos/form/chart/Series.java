// Host platform stand-in: a series of a chart: its name, data, label and other properties.
package kd.bos.form.chart;

import java.util.LinkedHashMap;
import java.util.Map;

public class Series {

    private String name;
    private Object[] data = new Object[0];
    private Label label;
    private final Map<String, Object> propValues = new LinkedHashMap<>();

    public Series(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The series' data: numbers, or items (ItemValue). */
    public Object[] getData() {
        return data;
    }

    protected void setSeriesData(Object[] data) {
        this.data = data == null ? new Object[0] : data.clone();
    }

    public void setLabel(Label label) {
        this.label = label;
    }

    public Label getLabel() {
        return label;
    }

    public void setPropValue(String prop, Object value) {
        propValues.put(prop, value);
    }

    public Map<String, Object> getPropValues() {
        return propValues;
    }
}
