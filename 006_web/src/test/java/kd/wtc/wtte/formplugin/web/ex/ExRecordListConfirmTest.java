/*
 * Drives the exception-record list through FormHost: rows are selected, exconfirm runs, and the
 * last message box shown is then either answered Yes or read for its refusal. After a Yes the
 * stored records and the requeried list rows are checked. After a refusal the box carries no
 * listener and the record stays unconfirmed.
 */
package kd.wtc.wtte.formplugin.web.ex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormView;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.host.FormHost;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;

/** Confirming exceptions from their list: exconfirm asks, and the Yes of its dialog confirms the selection. */
class ExRecordListConfirmTest {

    @BeforeEach
    void load() throws Exception {
        Store.reset("/exlist-confirm-data.json");
        RequestContext.set(7L, 1L);
    }

    /**
     * Opens the list, selects the given ids and invokes exconfirm, returning the view with the box
     * that the operation opened.
     */
    private static IFormView confirm(Object... ids) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("wtte_exrecord");
        IFormView view = FormHost.open(parameter);
        FormHost.of(view).selectRows(ids);
        FormHost.of(view).invokeOperation("exconfirm");
        return view;
    }

    /**
     * Returns the most recent box; if no box was shown, the get throws IndexOutOfBoundsException.
     */
    private static FormView.MessageBox lastBox(IFormView view) {
        List<FormView.MessageBox> boxes = ((FormView) view).getMessageBoxes();
        return boxes.get(boxes.size() - 1);
    }

    @Test
    void theYesOfTheDialogConfirmsTheSelectedRecords() {
        IFormView view = confirm(2001L, 2002L);
        // Yes sets confirmstatus "1", confirmer 7 and a confirm time on both selected records and
        // raises one success notice; 2003 was not selected and stays "0".
        FormHost.of(view).answer(lastBox(view), MessageBoxResult.Yes);

        for (long id : new long[]{2001L, 2002L}) {
            DynamicObject record = Store.find("wtte_exrecord", id);
            assertEquals("1", record.getString("confirmstatus"));
            assertEquals(7L, record.getLong("confirmpeople"));
            assertNotNull(record.getDate("confirmtime"));
        }
        assertEquals(List.of("异常确认成功。"), ((FormView) view).getSuccessNotifications());
        // The list is queried again and shows them confirmed.
        assertEquals(java.util.Map.of(2001L, "1", 2002L, "1", 2003L, "0"), FormHost.of(view).getListRows().stream()
                .collect(java.util.stream.Collectors.toMap(row -> row.getLong("id"), row -> row.getString("confirmstatus"))));
    }

    @Test
    void aSelectionHoldingARecordWithoutResultItemIsRefused() {
        // Because 2003 lacks a result item, the whole selection is refused, and 2001 is not
        // confirmed either.
        IFormView view = confirm(2001L, 2003L);

        assertEquals("选择的记录中包含结果项目为空的数据，请选择结果项目不为空的记录进行操作。", lastBox(view).getMessage());
        assertTrue(lastBox(view).getListener() == null);
        assertEquals("0", Store.find("wtte_exrecord", 2001L).getString("confirmstatus"));
    }
}
