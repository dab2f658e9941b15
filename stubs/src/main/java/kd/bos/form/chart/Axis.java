// Host platform stand-in: an axis of a chart: its name, kind and other properties (e.g. "data").
package kd.bos.form.chart;

import java.util.LinkedHashMap;
import java.util.Map;

public class Axis {

    private final String name;
    private final AxisType type;
    private final Map<String, Object> propValues = new LinkedHashMap<>();

    public Axis(String name, AxisType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public AxisType getType() {
        return type;
    }

    public void setPropValue(String prop, Object value) {
        propValues.put(prop, value);
    }

    public Map<String, Object> getPropValues() {
        return propValues;
    }
}
