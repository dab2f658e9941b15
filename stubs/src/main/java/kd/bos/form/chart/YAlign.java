// Host platform stand-in: how a chart's legend is aligned up and down.
package kd.bos.form.chart;

public enum YAlign {
    top
}
