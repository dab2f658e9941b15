/*
 * Checks the exception history list, wtte_exrecordhis, using the open and fixed-column helpers
 * from the exception list test. Rows come newest first. The shift link and the person link open
 * the shift and the attendance file as bills, keyed by the row's ids.
 */
package kd.wtc.wtte.formplugin.web.ex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.form.FormView;
import kd.bos.form.IFormView;
import kd.bos.host.FormHost;
import kd.bos.host.Store;

/** The exception history list: newest first, with its shift and person links. */
class ExRecordHisListTest {

    @BeforeEach
    void load() throws Exception {
        Store.reset("/exlist-data.json");
        RequestContext.set(7L, 1L);
    }

    @Test
    void newestFirstAndItsLinksOpenTheShiftAndTheAttendanceFile() {
        // openList and fixedColumns are reused from the exception list test, so both lists are
        // opened and read the same way.
        IFormView view = ExRecordListTest.openList("wtte_exrecordhis");
        FormHost host = FormHost.of(view);
        // Unlike the current exception list, the history freezes only the two person columns and
        // has no process column.
        assertEquals(List.of("personid.name", "personid.number"), ExRecordListTest.fixedColumns(host));
        assertEquals(List.of(2102L, 2101L), host.getListRows().stream().map(row -> row.getLong("id")).collect(Collectors.toList()));

        host.listHyperLinkClick("shiftvid_name", 1);
        host.listHyperLinkClick("personid_name", 1);
        // Every form these links open is a BillShowParameter; the cast would fail on any other
        // kind of form.
        List<BillShowParameter> shown = ((FormView) view).getShownForms().stream().map(BillShowParameter.class::cast)
                .collect(Collectors.toList());
        assertEquals(List.of("wtbd_shift", "wtp_attfilebase"), shown.stream().map(BillShowParameter::getFormId).collect(Collectors.toList()));
        assertEquals(301L, ((Number) shown.get(0).getPkId()).longValue());
        // Row 1's person link opens file 4002, not the person id shown in the row.
        assertEquals(4002L, ((Number) shown.get(1).getPkId()).longValue());
    }
}
