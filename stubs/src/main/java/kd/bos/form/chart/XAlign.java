// Host platform stand-in: how a chart's legend is aligned across.
package kd.bos.form.chart;

public enum XAlign {
    center
}
