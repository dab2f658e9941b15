// Host platform stand-in: a chart control: its series, legend, tooltip and margins; refresh shows what was set.
package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

public abstract class Chart extends Control {

    private final List<Series> series = new ArrayList<>();
    private final Map<String, Object> legend = new LinkedHashMap<>();
    private final Map<String, Object> tooltip = new LinkedHashMap<>();
    private final List<List<Object>> funcPaths = new ArrayList<>();
    private final Map<Position, String> margins = new EnumMap<>(Position.class);
    private boolean showTooltip;
    private List<Series> shown = new ArrayList<>();

    protected Chart(String key) {
        super(key);
    }

    protected <T extends Series> T addSeries(T one) {
        series.add(one);
        return one;
    }

    /** The series set (live list). */
    public List<Series> getSeries() {
        return series;
    }

    /** Removes the series set so far. */
    public void clearData() {
        series.clear();
    }

    public void setLegendPropValue(String prop, Object value) {
        legend.put(prop, value);
    }

    public Map<String, Object> getLegend() {
        return legend;
    }

    public void addTooltip(String prop, Object value) {
        tooltip.put(prop, value);
    }

    public Map<String, Object> getTooltip() {
        return tooltip;
    }

    /** Marks the option at that path (e.g. tooltip, formatter) as a function for the client. */
    public void addFuncPath(List<Object> path) {
        funcPaths.add(path);
    }

    public List<List<Object>> getFuncPaths() {
        return funcPaths;
    }

    public void setShowTooltip(boolean showTooltip) {
        this.showTooltip = showTooltip;
    }

    public boolean isShowTooltip() {
        return showTooltip;
    }

    public void setMargin(Position position, String margin) {
        margins.put(position, margin);
    }

    public Map<Position, String> getMargins() {
        return margins;
    }

    /** Shows the series as set now. */
    public void refresh() {
        shown = new ArrayList<>(series);
    }

    /** The series the chart shows (as of the last refresh). */
    public List<Series> getShownSeries() {
        return shown;
    }
}
