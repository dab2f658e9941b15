// Host platform stand-in: the kind of a chart's axis.
package kd.bos.form.chart;

public enum AxisType {
    category,
    value
}
