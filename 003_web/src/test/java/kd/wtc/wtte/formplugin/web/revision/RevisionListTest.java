/*
 * Opens the revision list over the trim bill form and checks three things: the order of its rows,
 * the forms its toolbar operations open, and the form each billno link opens. last returns the
 * most recently shown form parameter, so each check reads what the operation just before it
 * opened.
 */
package kd.wtc.wtte.formplugin.web.revision;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.host.FormHost;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;

/** The revision list: newest first; its buttons open an empty bill of their kind, a bill's link opens it in the form of its kind. */
class RevisionListTest {

    @BeforeEach
    void start() throws Exception {
        Store.reset("/revision-data.json");
        RequestContext.set(7L, 1L);
    }

    static FormShowParameter last(FormView view) {
        return view.getShownForms().get(view.getShownForms().size() - 1);
    }

    @Test
    void buttonsOpenEmptyBillsAndLinksOpenEachBillInTheFormOfItsKind() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId("wtte_revisiontrim");
        FormView list = (FormView) FormHost.open(parameter);
        List<Object> ids = new ArrayList<>();
        FormHost.of(list).getListRows().forEach(row -> ids.add(row.getPkValue()));
        // Rows come newest first: 903, 902, then 901.
        assertEquals(List.of(903L, 902L, 901L), ids);

        List<String> opened = new ArrayList<>();
        // Each key opens a bill with no pk; both "new" and "trim" open the trim form with the same
        // caption.
        for (String key : new String[]{"new", "trim", "reset", "move"}) {
            FormHost.of(list).invokeOperation(key);
            BillShowParameter bill = (BillShowParameter) last(list);
            assertEquals(null, bill.getPkId());
            opened.add(bill.getFormId() + " " + bill.getCaption());
        }
        assertEquals(List.of("wtte_revisiontrim 日明细调整", "wtte_revisiontrim 日明细调整", "wtte_revisionreset 日明细重置",
                "wtte_revisionmove 日明细转移"), opened);
        FormHost.of(list).invokeOperation("showhis");
        // showhis opens a list whose bill form is wtte_revisionatt_entry.
        assertEquals("wtte_revisionatt_entry", ((ListShowParameter) last(list)).getBillFormId());

        // The link on row 0 (903) opens the reset form in EDIT with its entry rows loaded; row 1
        // opens the move form, and row 2 opens the trim form for pk 901.
        FormHost.of(list).listHyperLinkClick("billno", 0);
        BillShowParameter reset = (BillShowParameter) last(list);
        assertEquals("wtte_revisionreset", reset.getFormId());
        assertEquals(OperationStatus.EDIT, reset.getStatus());
        DynamicObject row = list.getView(reset.getPageId()).getModel().getEntryEntity("entryentity").get(0);
        assertEquals("P001", row.getString("attperson.number"));
        FormHost.of(list).listHyperLinkClick("billno", 1);
        assertEquals("wtte_revisionmove", last(list).getFormId());
        FormHost.of(list).listHyperLinkClick("billno", 2);
        assertEquals("wtte_revisiontrim", last(list).getFormId());
        assertEquals(901L, ((BillShowParameter) last(list)).getPkId());
    }
}
