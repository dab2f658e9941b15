// Host platform stand-in: a series of bars: its values, stack, bar width and colour.
package kd.bos.form.chart;

public class BarSeries extends Series {

    private String stack;
    private String barWidth;
    private String color;

    public BarSeries(String name) {
        super(name);
    }

    public void setData(Number[] data) {
        setSeriesData(data);
    }

    public void setStack(String stack) {
        this.stack = stack;
    }

    public String getStack() {
        return stack;
    }

    public void setBarWidth(String barWidth) {
        this.barWidth = barWidth;
    }

    public String getBarWidth() {
        return barWidth;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getColor() {
        return color;
    }
}
