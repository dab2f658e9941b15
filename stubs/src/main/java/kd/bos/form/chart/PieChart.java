// Host platform stand-in: a pie chart: its pie series.
package kd.bos.form.chart;

public class PieChart extends Chart {

    public PieChart(String key) {
        super(key);
    }

    public PieSeries createPieSeries(String name) {
        return addSeries(new PieSeries(name));
    }
}
