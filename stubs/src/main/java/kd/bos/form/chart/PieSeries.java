// Host platform stand-in: a pie series: its items and its inner and outer radius.
package kd.bos.form.chart;

public class PieSeries extends Series {

    private String innerRadius;
    private String outerRadius;

    public PieSeries(String name) {
        super(name);
    }

    public void setData(ItemValue[] items) {
        setSeriesData(items);
    }

    public void setRadius(String innerRadius, String outerRadius) {
        this.innerRadius = innerRadius;
        this.outerRadius = outerRadius;
    }

    public String getInnerRadius() {
        return innerRadius;
    }

    public String getOuterRadius() {
        return outerRadius;
    }
}
