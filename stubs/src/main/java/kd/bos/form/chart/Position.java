// Host platform stand-in: where a chart's part sits.
package kd.bos.form.chart;

public enum Position {
    top,
    right
}
