// Host platform stand-in: a bar chart: its axes, bar series and legend's layout.
package kd.bos.form.chart;

public class BarChart extends Chart {

    private Axis xAxis;
    private Axis yAxis;

    public BarChart(String key) {
        super(key);
    }

    public void setLegendVertical(boolean vertical) {
        setLegendPropValue("orient", vertical ? "vertical" : "horizontal");
    }

    public void setLegendAlign(XAlign xAlign, YAlign yAlign) {
        setLegendPropValue("x", xAlign.name());
        setLegendPropValue("y", yAlign.name());
    }

    public Axis createXAxis(String name, AxisType type) {
        xAxis = new Axis(name, type);
        return xAxis;
    }

    public Axis createYAxis(String name, AxisType type) {
        yAxis = new Axis(name, type);
        return yAxis;
    }

    public Axis getXAxis() {
        return xAxis;
    }

    public Axis getYAxis() {
        return yAxis;
    }

    public BarSeries createSeries(String name) {
        return addSeries(new BarSeries(name));
    }
}
