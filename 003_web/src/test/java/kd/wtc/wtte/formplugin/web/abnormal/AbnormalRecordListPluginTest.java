/*
 * Opens the push-record list in the form host over the JSON data file, clicks the number link on
 * the first row, and checks that exactly one detail form opens with the message title and
 * exception text passed as custom parameters.
 */
package kd.wtc.wtte.formplugin.web.abnormal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.IFormView;
import kd.bos.host.FormHost;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;

/** The push records list: a record's number opens the detail of the message it pushed. */
class AbnormalRecordListPluginTest {

    @BeforeEach
    void load() throws Exception {
        // Reloading the store before each test keeps one test's writes out of the next; the
        // request context is set because the plugins read it.
        Store.reset("/exlist-data.json");
        RequestContext.set(7L, 1L);
    }

    @Test
    void theNumberLinkOpensThePushedMessagesTitleAndContent() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("wtte_expushrecord");
        IFormView view = FormHost.open(parameter);
        // Index 0 is the first list row; the link is in the number column.
        FormHost.of(view).listHyperLinkClick("number", 0);

        List<FormShowParameter> shown = ((FormView) view).getShownForms();
        assertEquals(1, shown.size());
        assertEquals("wtte_expushdetail", shown.get(0).getFormId());
        assertEquals("Zhang San的考勤异常提醒", shown.get(0).getCustomParam("info"));
        // The exception text is built line by line, and each line ends with a newline, including
        // the last.
        assertEquals("2026-10-05：迟到\n", shown.get(0).getCustomParam("exinfo"));
    }
}
