/*
 * Opens the wtte_calresult results in the generic bos_list form and checks their order, the cost
 * text, and what the toolbar and links do. Rows come back as V002, V001, V003, and later steps
 * pick rows by these indexes: row 1 is task 4000009001 (V001) and row 2 is V003. Recalculation
 * first has to pass a single-selection rule and then the licence check. The hyperlinks open the
 * log, give a tip, or open the task.
 */
package kd.wtc.wtte.formplugin.web.attcalculate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.host.FormHost;
import kd.bos.list.ListShowParameter;

/** The list of calculation results (wtte_calresult) through the form host. */
class CalculateResultListTest {

    @BeforeEach
    void start() throws Exception {
        AttCalcTestData.load();
    }

    /**
     * The list form is bos_list with wtte_calresult as its bill, which is how list pages are
     * opened here.
     */
    private static FormView openList() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId("wtte_calresult");
        return (FormView) FormHost.open(parameter);
    }

    @Test
    void resultsNewestFirstWithTheirCostLinksAndOperations() {
        FormView view = openList();
        FormHost host = FormHost.of(view);
        List<DynamicObject> rows = host.getListRows();
        assertEquals(List.of("V002", "V001", "V003"), rows.stream().map(row -> row.getString("version")).collect(Collectors.toList()));
        // Only the middle row has a cost text; the other rows read as empty strings, not null.
        assertEquals(List.of("", "25小时1分钟1秒", ""), rows.stream().map(row -> row.getString("cost")).collect(Collectors.toList()));

        host.itemClick("_toolbar_", "newcal");
        // get(0) is the form newcal opened, since nothing had been shown before it.
        assertEquals("wtte_attcalculate", view.getShownForms().get(0).getFormId());

        host.itemClick("_toolbar_", "recal");
        host.selectRows(4000009001L, 4000009002L);
        host.itemClick("_toolbar_", "recal");
        // Both the recal with nothing selected and the recal with two rows selected fail the
        // single-selection rule, so the same error appears twice.
        assertEquals(List.of("目前支持单选操作。", "目前支持单选操作。"), view.getErrorNotifications());
        host.selectRows(4000009001L);
        host.itemClick("_toolbar_", "recal");
        // With one task selected, the licence refusals come back as a single message with one
        // CRLF-ended line per person of the task.
        assertEquals(List.of("张三（P001）：没有可用的许可，不能执行。\r\n李四（P002）：没有可用的许可，不能执行。\r\n"
                + "王五（P003）：没有可用的许可，不能执行。\r\n"), view.getMessages());

        // Row 1 is V001, so the failed-person link opens the log for task 4000009001 on its failed
        // tab.
        host.listHyperLinkClick("taskid_failedattperson", 1);
        FormShowParameter log = view.getShownForms().get(view.getShownForms().size() - 1);
        assertEquals("wtte_evaluationlog", log.getFormId());
        assertEquals("failaccounttab", log.getCustomParam("tabKey"));
        assertEquals(4000009001L, ((Number) log.getCustomParam("taskid")).longValue());
        // Row 2 (V003) has no task, so its version link gives a tip and opens nothing.
        host.listHyperLinkClick("version", 2);
        assertEquals(List.of("核算任务未创建"), view.getTipNotifications());
        host.listHyperLinkClick("totaskpage", 1);
        // totaskpage opens the task as a bill whose primary key is the task id.
        BillShowParameter task = (BillShowParameter) view.getShownForms().get(view.getShownForms().size() - 1);
        assertEquals("wtte_tietask", task.getFormId());
        assertEquals(4000009001L, ((Number) task.getPkId()).longValue());
    }
}
