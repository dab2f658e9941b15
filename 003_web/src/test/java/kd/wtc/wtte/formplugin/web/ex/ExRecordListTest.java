/*
 * Opens the wtte_exrecord list and checks the columns and row order. Each row takes its time unit
 * and operation slots from the current version of its exception process, and a process with no
 * current version falls back to the default operations. The second test clicks each link of a row.
 * An operation slot opens a new bill for that row's person in a new main tab, and an empty slot
 * opens nothing. The shift and file links open bills by id, and the exhis operation opens the
 * history list. The helpers are package-visible so the history list test can reuse them.
 */
package kd.wtc.wtte.formplugin.web.ex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.host.FormHost;
import kd.bos.host.Store;
import kd.bos.list.IListColumn;
import kd.bos.list.ListShowParameter;

/** The exception list: its rows from the record's current exception process, and the links of a row. */
class ExRecordListTest {

    @BeforeEach
    void load() throws Exception {
        Store.reset("/exlist-data.json");
        RequestContext.set(7L, 1L);
    }

    /**
     * Opens the bill's list with only the bill form id set.
     */
    static IFormView openList(String billFormId) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(billFormId);
        return FormHost.open(parameter);
    }

    /**
     * Keeps only the fixed (frozen) columns, in column order.
     */
    static List<String> fixedColumns(FormHost host) {
        return host.getListColumns().stream().filter(IListColumn::isFixed).map(IListColumn::getListFieldKey).collect(Collectors.toList());
    }

    /**
     * The form the view showed last, which is the one the latest click opened.
     */
    private static FormShowParameter lastShown(IFormView view) {
        List<FormShowParameter> shown = ((FormView) view).getShownForms();
        return shown.get(shown.size() - 1);
    }

    @Test
    void newestFirstWithoutUnversionedItemsWithTimeUnitAndOperations() {
        FormHost host = FormHost.of(openList("wtte_exrecord"));
        List<DynamicObject> rows = host.getListRows();
        // exprocess is frozen here along with the two person columns.
        assertEquals(List.of("personid.name", "personid.number", "exprocess"), fixedColumns(host));

        // Row 0 is record 2002 and row 1 is record 2001.
        assertEquals(List.of(2002L, 2001L), rows.stream().map(row -> row.getLong("id")).collect(Collectors.toList()));
        // 2002's process has no current version: the default operations; 2001's current version names only 补签.
        assertEquals("分钟", rows.get(0).getString("timeunit"));
        assertEquals("休假", rows.get(0).getString("operationone"));
        assertEquals("补签", rows.get(0).getString("operationtwo"));
        assertEquals("小时", rows.get(1).getString("timeunit"));
        assertEquals("补签", rows.get(1).getString("operationone"));
        // The unused second slot is null, not an empty string.
        assertNull(rows.get(1).get("operationtwo"));
    }

    @Test
    void aRowsLinksOpenTheBillTheShiftTheFileAndHistoryOpensItsList() {
        IFormView view = openList("wtte_exrecord");
        FormHost host = FormHost.of(view);

        host.listHyperLinkClick("operationone", 1);
        FormShowParameter bill = lastShown(view);
        // Row 1's first slot, 补签, opens wtpm_supsignpc as a new bill in a new main tab, with the
        // row's person passed as personid 11.
        assertEquals("wtpm_supsignpc", bill.getFormId());
        assertEquals(OperationStatus.ADDNEW, bill.getStatus());
        assertEquals(ShowType.MainNewTabPage, bill.getOpenStyle().getShowType());
        assertEquals(11L, ((Number) bill.getCustomParam("personid")).longValue());
        // 2001's process names one operation: its second slot opens nothing.
        host.listHyperLinkClick("operationtwo", 1);
        // lastShown is still the same parameter, so the empty slot added no form.
        assertEquals(bill, lastShown(view));
        host.listHyperLinkClick("operationone", 0);
        // Row 0's default first slot, 休假, opens the leave bill for person 12.
        assertEquals("wtabm_vaapply", lastShown(view).getFormId());
        assertEquals(12L, ((Number) lastShown(view).getCustomParam("personid")).longValue());

        host.listHyperLinkClick("shiftvid_name", 1);
        assertEquals("wtbd_shift", lastShown(view).getFormId());
        assertEquals(301L, ((Number) ((BillShowParameter) lastShown(view)).getPkId()).longValue());
        host.listHyperLinkClick("personid_name", 1);
        assertEquals("wtp_attfilebase", lastShown(view).getFormId());
        // The person link opens attendance file 4002 rather than person 11.
        assertEquals(4002L, ((Number) ((BillShowParameter) lastShown(view)).getPkId()).longValue());

        view.invokeOperation("exhis");
        // The history opens as a list whose bill is wtte_exrecordhis, in a new main tab.
        assertEquals("wtte_exrecordhis", ((ListShowParameter) lastShown(view)).getBillFormId());
        assertEquals(ShowType.MainNewTabPage, lastShown(view).getOpenStyle().getShowType());
    }
}
