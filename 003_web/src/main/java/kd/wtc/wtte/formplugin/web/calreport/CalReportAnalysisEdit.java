/*
 * This edit-form plugin shows a stored analysis text in a rich-text editor and draws one bar chart
 * and up to seven pie charts. The chart data comes from a JSON string in the analysisdata_tag
 * field. afterBindData first fills the editor or hides its panel, then builds the bar chart from
 * the "barChartData" entry. It then builds each pie chart from the entry named after that chart's
 * control. Every chart parses the JSON again on its own, and an absent or empty entry hides the
 * matching panel or control instead of drawing. On save or submit the editor text is written back
 * into richtext_tag, so edits are stored with the record.
 */
package kd.wtc.wtte.formplugin.web.calreport;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.chart.Axis;
import kd.bos.form.chart.AxisType;
import kd.bos.form.chart.BarChart;
import kd.bos.form.chart.BarSeries;
import kd.bos.form.chart.ItemValue;
import kd.bos.form.chart.Label;
import kd.bos.form.chart.PieChart;
import kd.bos.form.chart.PieSeries;
import kd.bos.form.chart.Position;
import kd.bos.form.chart.XAlign;
import kd.bos.form.chart.YAlign;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

import org.apache.commons.lang3.StringUtils;

public class CalReportAnalysisEdit extends HRDataBaseEdit {

    private static final String RICHTEXT_EDITOR = "richtexteditorap";
    /**
     * Each name is both a pie-chart control key and the key of that chart's data in the analysis
     * JSON.
     */
    private static final String[] PIE_CHART_NAME_ARR = {"mainpiechart", "subpiechart1", "subpiechart2",
                                                        "subpiechart3", "subpiechart4", "subpiechart5", "subpiechart6"};
    private static final String RICHTEXT_TAG = "richtext_tag";
    private static final String ANALYSISDATA_TAG = "analysisdata_tag";

    @Override
    public void afterBindData(EventObject eventObject) {
        String largeText = (String) getModel().getValue(RICHTEXT_TAG);
        RichTextEditor richTextEditor = getControl(RICHTEXT_EDITOR);
        // Null or empty text leaves the editor untouched and hides flexpanelap1 instead.
        if (largeText != null && !largeText.isEmpty()) {
            richTextEditor.setText(largeText);
        } else {
            // 不展示智能分析e评
            this.getView().setVisible(Boolean.FALSE, "flexpanelap1");
        }
        setBarChartData();
        drawPieCharts();
    }

    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);

    }


    //柱形图表
    private void setBarChartData() {
        String analysisdata = (String) getModel().getValue(ANALYSISDATA_TAG);
        // json 转map
        Map<String, Object> map = JSON.parseObject(analysisdata, Map.class);
        // A null parse result or a missing "barChartData" entry both lead to the else branch,
        // which hides the chart panel.
        Map<String, Object> barChartData = map == null ? null : (Map<String, Object>)map.get("barChartData");
        if (null != barChartData && !barChartData.isEmpty()) {
            // xData must be a JSON array of category labels and yData a JSON array of numbers
            // paired with it by position, the task cost in milliseconds.
            JSONArray jsonArrayxData = (JSONArray) barChartData.get("xData");
            String[] xData = jsonArrayxData.toArray(new String[0]);
            JSONArray jsonArrayyData = (JSONArray) barChartData.get("yData");
            Number[] yData = jsonArrayyData.toArray(new Number[0]);
            BarChart barchart = this.getControl("barchartap");
            barchart.setLegendVertical(true);
            barchart.addTooltip("trigger", "axis");
            //添加js函数,鼠标悬浮展示的内容
            List<Object> toolTipFuncPath = new ArrayList<>();
            // In the ECharts-style template, {b0} is the hovered category and {c0} its value, so a
            // tooltip reads, for example, "label: 120".
            String formatter="{b0}: {c0}";
            barchart.addTooltip("formatter", formatter);
            toolTipFuncPath.add("tooltip");
            toolTipFuncPath.add("formatter");
            barchart.addFuncPath(toolTipFuncPath);
            //鼠标悬浮效果，true时才生效
            barchart.setShowTooltip(true);
            barchart.setLegendAlign(XAlign.center, YAlign.top);
            Axis xAxis = barchart.createXAxis(CalReportAnalyseConstants.SUB_TASK.loadKDString(), AxisType.category);
            barchart.createYAxis(CalReportAnalyseConstants.TASK_COST.loadKDString(), AxisType.value);
            // 配置x轴
            xAxis.setPropValue("data",xData);
            // 配置柱状序列
            BarSeries barseries = barchart.createSeries(CalReportAnalyseConstants.HELP.loadKDString());
            barseries.setName(CalReportAnalyseConstants.SUB_TASK.loadKDString());
            barseries.setStack(CalReportAnalyseConstants.TASK_COST.loadKDString());
            barseries.setData(yData);
            // 设置柱子大小
            barseries.setBarWidth("15");
            barseries.setColor("#45cdff");
            barchart.refresh();
        } else {
            //不展示图表
            this.getView().setVisible(Boolean.FALSE, "flexpanelap11");
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // The editor's current text is copied into the model before these operations, so that what
        // is stored matches what the user sees; without this, edits made only in the editor would
        // not be saved.
        if (StringUtils.equalsAny(operateKey, "save", "submit", "submitandaudit")) {
            // 保存文本编辑器的内容,作为大栏位
            RichTextEditor richTextEditor = this.getControl(RICHTEXT_EDITOR);
            String editorText = richTextEditor.getText();
            getModel().setValue(RICHTEXT_TAG, editorText);
        }
    }

    //饼图
    private void drawPieCharts(){
        for (String pieChartName : PIE_CHART_NAME_ARR) {
            drawOnePieChart(pieChartName);
        }
    }

    private void drawOnePieChart(String pieChartName) {
        // Each pie chart re-reads and re-parses the whole analysis string, so a chart depends only
        // on its own key in the JSON.
        String analysisdata = (String) getModel().getValue(ANALYSISDATA_TAG);
        // json 转map
        Map<String, Object> map = JSON.parseObject(analysisdata, Map.class);
        Map<String, Object> pieChartData = map == null ? null : (Map<String, Object>)map.get(pieChartName);
        // A missing or empty entry hides just this chart's control and leaves the other pies
        // alone.
        if (null != pieChartData && !pieChartData.isEmpty()) {
            PieChart pieChart = (PieChart) this.getControl(pieChartName);
            // Existing data is cleared first, so a redraw starts from empty series.
            pieChart.clearData();
            pieChart.setMargin(Position.right, "80");
            List<String> seriesNames = getSeriesNames();
            // 计算数据，分析结果采取循环的方法
            Map<String, ItemValue[]> itemValueMap = getPieItemValues(seriesNames, pieChartData);
            // getSeriesNames returns one entry, so percent is {"0%", "80%"} and a single full pie is
            // drawn.
            int seriesCount = seriesNames.size();
            int radiusIndex = 0;
            String[] percent = getPercent(seriesCount);
            PieSeries series;
            for (Map.Entry<String, ItemValue[]> entry : itemValueMap.entrySet()) {
                series = pieChart.createPieSeries(entry.getKey());
                // radiusIndex advances twice per series, taking one inner and one outer radius
                // from the flat percent array.
                series.setRadius(percent[radiusIndex++], percent[radiusIndex++]);
                setSeriesData(series, entry.getValue());
            }
            // 鼠标悬浮效果
            pieChart.setShowTooltip(true);
            //设置图例样式
            pieChart.setLegendPropValue("orient", "vertical");
            pieChart.setLegendPropValue("x", "right");
            pieChart.refresh();
        } else {
            //不展示饼图
            this.getView().setVisible(Boolean.FALSE, pieChartName);
        }
    }


    // 获取饼图系列名称列表
    private List<String> getSeriesNames() {
        // A single empty name means getPieItemValues stores all items under the key "", giving one
        // unnamed series.
        List<String> seriesNames = new ArrayList<>();
        seriesNames.add("");
        return seriesNames;
    }

    //设置饼图样式
    private PieSeries setSeriesData(PieSeries series, ItemValue[] items) {
        // The labels sit on top at font size 16, the red label lines have segment lengths 5 and
        // 15, and the pie is centred at 50% and 50%; the same series object is returned.
        series.setData(items);
        Label label = new Label();
        label.setShow(true);
        label.setFontSize("16");
        label.setPosition(Position.top);
        series.setLabel(label);
        Map<String, Map<String, Object>> labelLineMap = new HashMap<>();
        Map<String, Object> normalMap = new HashMap<>();
        labelLineMap.put("normal", normalMap);
        normalMap.put("length", "5");
        normalMap.put("length2", "15");
        Map<String, Object> lineStyleMap = new HashMap<>();
        normalMap.put("lineStyle", lineStyleMap);
        lineStyleMap.put("color", "red");
        series.setPropValue("labelLine", labelLineMap);
        Object[] center = new Object[]{"50%", "50%"};
        series.setPropValue("center", center);
        return series;
    }

    // 根据饼图数据构造各项的名称、数值和颜色
    private Map<String, ItemValue[]> getPieItemValues(List<String> seriesNames, Map<String, Object> pieChartData) {
        // itemArr names and valueArr numbers are paired by index, so valueArr must have at least
        // as many entries as itemArr.
        JSONArray jsonArrayItemArr = (JSONArray) pieChartData.get("itemArr");
        String[] itemArr = jsonArrayItemArr.toArray(new String[0]);
        JSONArray jsonArrayValueArr = (JSONArray) pieChartData.get("valueArr");
        Number[] valueArr = jsonArrayValueArr.toArray(new Number[0]);
        Map<String, ItemValue[]> resMap = new HashMap<>();
        // 每一项设置一种颜色
        Map<String, String> cityColor = getColor();
        ItemValue[] itemValues = new ItemValue[itemArr.length] ;
        for (int i=0;i<itemArr.length;i++) {
            // An item name missing from the colour map gets a null colour from the HashMap lookup.
            itemValues[i] = new ItemValue(itemArr[i], valueArr[i], cityColor.get(itemArr[i]));
        }
        resMap.put(seriesNames.get(0), itemValues);
        return resMap;
    }


    // 将80%的半径平分给各个饼图，返回每个饼图的内外半径，相邻饼图间隔5%
    private String[] getPercent(int itemValueMapSize) {
        // The count must be at least one. Count 1 gives rangeNum 80 and {"0%","80%"}, while count
        // 2 gives 40 and {"0%","40%","45%","85%"}, with 5% between adjacent rings.
        int rangeNum = 80 / itemValueMapSize;
        int temp = 0;
        String[] per = new String[itemValueMapSize * 2];
        // The loop variable moves by two per pass, once in the header and once in ++i, filling the
        // inner and outer radius of each pie.
        for (int i = 0; i < itemValueMapSize * 2; i++) {
            per[i] = temp + "%";
            temp += rangeNum;
            per[++i] = temp + "%";
            temp += 5;
        }
        return per;
    }

    //为每种图表设置一个固定颜色
    private Map<String, String> getColor() {
        // The keys are localized label texts, so a colour applies only when the analysis data uses
        // exactly the same text for an item name.
        Map<String, String> cityColor = new HashMap<>();
        cityColor.put(CalReportAnalyseConstants.PARA_INIT.loadKDString(), "#6112e4");
        cityColor.put(CalReportAnalyseConstants.ENGINE_CALLBACK.loadKDString(), "#0a35b0");
        cityColor.put(CalReportAnalyseConstants.DATA_STORE.loadKDString(), "#77b00a");
        cityColor.put("11", "#ece917");
        cityColor.put(ResManager.loadKDString("云南", "CalReportAnalysisEdit_6", "wtc-wtte-formplugin", new Object[0]), "#ecb217");
        cityColor.put(ResManager.loadKDString("湖南", "CalReportAnalysisEdit_7", "wtc-wtte-formplugin", new Object[0]), "#ec6c17");
        cityColor.put(ResManager.loadKDString("湖北", "CalReportAnalysisEdit_8", "wtc-wtte-formplugin", new Object[0]), "#df7ee0");
        cityColor.put(ResManager.loadKDString("广东", "CalReportAnalysisEdit_9", "wtc-wtte-formplugin", new Object[0]), "#915dc2");
        cityColor.put(CalReportAnalyseConstants.TIE_LINE.loadKDString(), "#7ecfe0");
        cityColor.put(ResManager.loadKDString("四川", "CalReportAnalysisEdit_11", "wtc-wtte-formplugin", new Object[0]), "#06090e");
        return cityColor;
    }
}
