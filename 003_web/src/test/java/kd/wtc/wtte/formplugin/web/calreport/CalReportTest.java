/*
 * Runs the calculation report list from its own data file, with each test starting on a freshly
 * opened wtte_calreport list. Clicking a report name opens the report read-only, with a custom
 * control fed the stored JSON. Clicking a task or sub-task link builds a wtte_reportanalysis
 * record the first time and reuses it after that. The analysis form draws its charts from that
 * stored data, hides the parts that are missing, and saves the editor text. The click helper
 * always returns the view of the form opened last.
 */
package kd.wtc.wtte.formplugin.web.calreport;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.IFormView;
import kd.bos.form.chart.BarChart;
import kd.bos.form.chart.Chart;
import kd.bos.form.chart.ItemValue;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.host.FormHost;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;

/** The calculation reports: the list, a report, and the analysis of a task or a sub-task. */
class CalReportTest {

    /**
     * The expected rich text has one line per sub-task: a dash bar, then the number, a start time
     * and a duration. The second bar is half as long as the first (50 against 100 dashes) and is
     * pushed right by 20 non-breaking spaces.
     */
    private static final String CHART = "----------------------------------------------------------------------------------------------------"
            + ">  1 ,10:00:00 ,0 : 0 : 10<br/>" + "&nbsp;".repeat(20) + "-".repeat(50) + ">  2 ,10:00:02 ,0 : 0 : 5<br/>";

    /**
     * Set again for each test by load, so the helpers always work on the current list.
     */
    private IFormView list;

    @BeforeEach
    void load() throws Exception {
        // Request context 7 is the creator id the stored analysis is later checked against.
        Store.reset("/calreport-data.json");
        RequestContext.set(7L, 1L);
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("wtte_calreport");
        list = FormHost.open(parameter);
    }

    /**
     * Clicks the list link, then looks up the last shown form's page id to get its view.
     */
    private FormView click(String field, int row) {
        FormHost.of(list).listHyperLinkClick(field, row);
        List<FormShowParameter> shown = ((FormView) list).getShownForms();
        return (FormView) list.getView(shown.get(shown.size() - 1).getPageId());
    }

    /**
     * Reads the first series of a chart as name=value strings, in series order.
     */
    private static List<Object> pie(FormView view, String key) {
        ItemValue[] items = (ItemValue[]) ((Chart) view.getControl(key)).getSeries().get(0).getData();
        return Arrays.stream(items).map(item -> item.getName() + "=" + item.getValue()).collect(java.util.stream.Collectors.toList());
    }

    @Test
    void aReportOpensReadOnlyAndTheTaskAndSubTaskLinksAnalyseOnce() {
        // Row 0's name opens report 301 in VIEW status with a fixed caption.
        BillShowParameter report = (BillShowParameter) click("name", 0).getFormShowParameter();
        assertEquals("wtte_calreport", report.getFormId());
        assertEquals(301L, report.getPkId());
        assertEquals(OperationStatus.VIEW, report.getStatus());
        assertEquals("考勤计算报告", report.getCaption());

        // The first total-task link stores analysis 100 from the task's data: the version, total
        // cost, shard count and creator.
        FormView analysis = click("totaltaskid", 0);
        assertEquals(100L, ((BillShowParameter) analysis.getFormShowParameter()).getPkId());
        DynamicObject stored = Store.find("wtte_reportanalysis", 100L);
        assertEquals("V1", stored.getString("versionid"));
        assertEquals(12L, stored.getLong("totaltaskcost"));
        assertEquals(2, stored.getInt("shardingnum"));
        assertEquals(7L, stored.getLong("creator.id"));
        assertEquals(CHART, stored.getString("richtext_tag"));
        // The keys are sorted before comparing, so the JSON's own key order does not matter.
        assertEquals(List.of("barChartData", "mainpiechart", "parallelChart", "subpiechart1", "subpiechart2"),
                JSON.parseObject(stored.getString("analysisdata_tag")).keySet().stream().sorted().collect(java.util.stream.Collectors.toList()));

        // Row 1's sub-task link stores a separate analysis, 202.
        click("subtaskid", 1);
        Map<?, ?> sub = JSON.parseObject(Store.find("wtte_reportanalysis", 202L).getString("analysisdata_tag"));
        assertEquals("[300,700,100,3000]", JSON.toJSONString(((Map<?, ?>) sub.get("mainpiechart")).get("valueArr")));

        // Record 100 is edited by hand so a second analysis pass would show up by overwriting
        // "kept".
        stored.set("versionid", "kept");
        Store.save("wtte_reportanalysis", stored);
        assertEquals(100L, ((BillShowParameter) click("totaltaskid", 1).getFormShowParameter()).getPkId());
        assertEquals("kept", Store.find("wtte_reportanalysis", 100L).getString("versionid"));
        // The link opens 100 again, "kept" survives and there are still 2 records, so each task is
        // analysed only once.
        assertEquals(2, Store.table("wtte_reportanalysis").size());
    }

    @Test
    void aReportShowsItsJsonWhenStackTracesAreOnAndALabelsDetailOnClick() {
        FormView report = click("name", 0);
        CustomControl custom = report.getControl("customrolap");
        // On opening, the control gets an init event whose args are the report's stored JSON text,
        // unchanged.
        assertEquals("init", ((Map<?, ?>) custom.getData()).get("event"));
        assertEquals(Store.find("wtte_calreport", 301L).getString("jsontext_tag"), ((Map<?, ?>) custom.getData()).get("args"));

        // A click carrying 401 answers with a getMessage event that holds that node's label and
        // duration.
        FormHost.of(report).fire("customEvent", new CustomEventArgs(custom, "customrolap", "click", "401"));
        assertEquals("getMessage", ((Map<?, ?>) custom.getData()).get("event"));
        assertEquals("转储总节点：1000 毫秒", ((Map<?, ?>) custom.getData()).get("args"));

        // With showstacktrace set to TRUE in appparam, a newly opened report leaves the control
        // with no data.
        Store.table("appparam").get(0).set("showstacktrace", "TRUE");
        assertNull(((CustomControl) click("name", 0).getControl("customrolap")).getData());
    }

    @Test
    void theAnalysisDrawsItsStoredChartsHidesWhatIsMissingAndSavesTheEditorText() {
        FormView analysis = click("totaltaskid", 0);
        RichTextEditor editor = analysis.getControl("richtexteditorap");
        assertEquals(CHART, editor.getText());
        BarChart bar = analysis.getControl("barchartap");
        // The x labels join the sub-task number and its duration with "_", and the values are
        // 10000 and 5000.
        assertArrayEquals(new Object[]{"1_0 : 0 : 10", "2_0 : 0 : 5"}, (Object[]) bar.getXAxis().getPropValues().get("data"));
        assertArrayEquals(new Object[]{10000, 5000}, bar.getSeries().get(0).getData());
        // Each main pie figure is the sum of the two sub-tasks' figures: 500+300=800,
        // 1000+700=1700, 200+100=300, 3000+3000=6000.
        assertEquals(List.of("参数初始化=800", "转储总节点=1700", "引擎回调=300", "流水线=6000"), pie(analysis, "mainpiechart"));
        assertEquals(List.of("参数初始化=500", "转储总节点=1000", "引擎回调=200", "流水线=3000"), pie(analysis, "subpiechart1"));
        // There are two sub-tasks, so subpiechart2 is shown while the later sub-pies, 3 through 6,
        // are hidden.
        assertTrue(analysis.isVisible("subpiechart2"));
        assertFalse(analysis.isVisible("subpiechart3") || analysis.isVisible("subpiechart6"));
        assertTrue(analysis.isVisible("flexpanelap1") && analysis.isVisible("flexpanelap11"));

        editor.setText("任务偏慢");
        // Saving stores the editor's current text over the generated chart text.
        assertTrue(FormHost.of(analysis).invokeOperation("save").isSuccess());
        assertEquals("任务偏慢", Store.find("wtte_reportanalysis", 100L).getString("richtext_tag"));

        FormView subTask = click("subtaskid", 0);
        // A sub-task's analysis hides the total-task panels and sub-pies and puts its own figures
        // in the main pie.
        assertFalse(subTask.isVisible("flexpanelap1") || subTask.isVisible("flexpanelap11") || subTask.isVisible("subpiechart1"));
        assertEquals(List.of("参数初始化=500", "转储总节点=1000", "引擎回调=200", "流水线=3000"), pie(subTask, "mainpiechart"));

        // A new analysis has no data yet: it opens with its charts hidden.
        FormView fresh = (FormView) FormHost.open("wtte_reportanalysis");
        assertFalse(fresh.isVisible("flexpanelap11") || fresh.isVisible("mainpiechart"));
    }
}
