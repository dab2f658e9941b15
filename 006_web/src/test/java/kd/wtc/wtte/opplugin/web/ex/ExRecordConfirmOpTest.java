/*
 * Runs the manual confirm operation on exception records from start to finish. Each test opens the
 * exception-record list, selects rows by id and invokes "exconfirm". It then checks the
 * operation's error messages, the push records and workflow messages written to the store, and the
 * message boxes shown on the list. The first test mixes unconfirmed rows with a confirmed one, and
 * the second selects only the confirmed row.
 */
package kd.wtc.wtte.opplugin.web.ex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormView;
import kd.bos.form.IFormView;
import kd.bos.host.FormHost;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;

/** Confirming exception records by hand on their list: ExRecordConfirmOp with its validator pushes the unconfirmed ones. */
class ExRecordConfirmOpTest {

    /**
     * The store is reloaded before each test because the second test asserts that the push and
     * message tables are empty, so a push left by the first test would break it. User 7 set here
     * is the senderid later expected on the pushed message.
     */
    @BeforeEach
    void load() throws Exception {
        Store.reset("/exrecord-confirm-data.json");
        RequestContext.set(7L, 1L);
    }

    private static IFormView openList() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("wtte_exrecord");
        return FormHost.open(parameter);
    }

    /**
     * Collects the message text of every error info in the result, in result order, so a whole
     * list of messages can be compared in one assertion.
     */
    private static List<String> messages(OperationResult result) {
        return result.getAllErrorInfo().stream().map(OperateErrorInfo::getMessage).collect(Collectors.toList());
    }

    @Test
    void theSelectedUnconfirmedRecordsArePushedAndAConfirmedOneIsNamed() {
        IFormView view = openList();
        // Rows 1001 and 1002 are the unconfirmed ones and end up in a single push. Row 1003 is the
        // confirmed record named in the one error message.
        FormHost.of(view).selectRows(1001L, 1002L, 1003L);
        OperationResult result = FormHost.of(view).invokeOperation("exconfirm");

        assertEquals(List.of("Li Si，2026-10-05，迟到，第一对：异常已确认不再推送。"), messages(result));
        List<DynamicObject> records = Store.load("wtte_expushrecord");
        // Only one push record is written for two selected unconfirmed rows: both go to receiver
        // 7001 and are merged. The exinfo below holds one newline-ended line per exception.
        assertEquals(1, records.size());
        DynamicObject record = records.get(0);
        assertEquals(7001L, record.getLong("receiver"));
        assertEquals("Zhang San的考勤异常提醒", record.getString("name"));
        assertEquals("Admin-admin", record.getString("bizcreator"));
        assertEquals("2026-10-06：早退\n2026-10-05：迟到\n", record.getString("exinfo"));
        // The push record's msgid links it to the workflow message row. That row's receivers field
        // holds the receiver id as text, and its content must equal the record's exinfo.
        DynamicObject message = Store.find("wf_msg_message", record.getLong("msgid"));
        assertEquals("7001", message.getString("receivers"));
        assertEquals(7L, message.getLong("senderid"));
        assertEquals(record.getString("exinfo"), message.getString("content"));
        // The list then tells the user that the selection holds a confirmed record.
        List<FormView.MessageBox> boxes = ((FormView) view).getMessageBoxes();
        assertEquals("选择的记录中包含已确认的数据，请选择未确认的记录进行操作。", boxes.get(boxes.size() - 1).getMessage());
    }

    @Test
    void aSelectionOfConfirmedRecordsOnlyIsRefusedAsAWhole() {
        IFormView view = openList();
        FormHost.of(view).selectRows(1003L);
        OperationResult result = FormHost.of(view).invokeOperation("exconfirm");

        // When the selection holds only confirmed records, the whole operation is refused with a
        // different message than the per-row one, and neither table receives a row.
        assertEquals(List.of("仅支持对未确认的异常进行消息推送。"), messages(result));
        assertTrue(Store.load("wtte_expushrecord").isEmpty());
        assertTrue(Store.load("wf_msg_message").isEmpty());
    }
}
