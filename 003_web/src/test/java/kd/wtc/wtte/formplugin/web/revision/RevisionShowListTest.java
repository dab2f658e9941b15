/*
 * For each entry selected in the adjustment result list, the donothing operation shows a detail
 * list whose bill form depends on the entry's kind, filtered to adjusttrimid equal to that entry's
 * id. Rows are selected before the operation runs, and the last shown form is read after each one.
 */
package kd.wtc.wtte.formplugin.web.revision;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.host.FormHost;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;

/** The adjustment result list: the selected entry opens the detail list of its kind, filtered to it. */
class RevisionShowListTest {

    @BeforeEach
    void start() throws Exception {
        Store.reset("/revision-data.json");
        RequestContext.set(7L, 1L);
    }

    @Test
    void eachEntryOpensTheDetailListOfItsKind() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId("wtte_revisionentry");
        FormView list = (FormView) FormHost.open(parameter);
        List<String> opened = new ArrayList<>();
        // Entry 951 maps to the adjustment detail list, 952 to the reset detail list and 953 to
        // the transfer detail list, each filtered on its own id.
        for (long id : new long[]{951L, 952L, 953L}) {
            FormHost.of(list).selectRows(id);
            FormHost.of(list).invokeOperation("donothing");
            FormShowParameter shown = list.getShownForms().get(list.getShownForms().size() - 1);
            ListShowParameter detail = (ListShowParameter) shown;
            opened.add(detail.getBillFormId() + " " + detail.getListFilterParameter().getQFilters());
        }
        assertEquals(List.of("wtte_adjustmentdetail [adjusttrimid = 951]", "wtte_resetdetail [adjusttrimid = 952]",
                "wtte_transferdetail [adjusttrimid = 953]"), opened);
    }
}
