/*
 * Drives the calculation log form for task 4000009001, version V001, through the form host, opened
 * on its failed-accounts tab the way the results list opens it. The test checks the four tab
 * captions with their counts, then has the log embed its list of failed people, and uses that
 * list's selection for recalculation. After that it runs export and the daily-detail and
 * period-total toolbar items. All steps share one view, so each check on notifications, messages
 * or shown forms counts what the earlier clicks added.
 */
package kd.wtc.wtte.formplugin.web.attcalculate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.host.FormHost;

/** The log of a calculation (wtte_evaluationlog) through the form host, opened as the results list opens it. */
class CalculateLogTest {

    @BeforeEach
    void start() throws Exception {
        // The shared data file and request context are loaded again before each test, so no test
        // sees the store another test changed.
        AttCalcTestData.load();
    }

    @Test
    void tabsCountsDetailsRecalculationExportAndReports() throws Exception {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtte_evaluationlog");
        parameter.setCustomParam("tabKey", "failaccounttab");
        parameter.setCustomParam("taskid", 4000009001L);
        parameter.setCustomParam("calVersion", "V001");
        FormView view = (FormView) FormHost.open(parameter);
        Tab tab = view.getControl("tabap");
        assertEquals(List.of("参与核算档案（2）", "核算成功（1）", "核算失败（1）", "未参与核算档案（1）"),
                tab.getItems().stream().map(page -> ((TabPage) page).getText().toString()).collect(Collectors.toList()));
        assertEquals("failaccounttab", tab.getCurrentTab());

        // Selecting the tab that is already current is what embeds the failed list, which is then
        // found as the latest wtbs_rimlesslist the view showed.
        FormHost.of(view).selectTab("tabap", tab.getCurrentTab());
        FormView failed = AttCalcTestData.shown(view, "wtbs_rimlesslist");
        assertEquals(List.of("李四"), FormHost.of(failed).getListRows().stream().map(row -> row.getString("attperson.name"))
                .collect(Collectors.toList()));
        assertEquals("operate", FormHost.of(failed).getListColumns().get(0).getListFieldKey());

        FormHost.of(view).itemClick("toolbarap", "calselect");
        // With no row chosen in the embedded list, calselect raises only an error notification.
        assertEquals(List.of("未选择核算人员。"), view.getErrorNotifications());
        // Row 9102 in the embedded list is the selection calselect reads next, which is why the
        // message names P002.
        FormHost.of(failed).clickRow(9102L);
        FormHost.of(view).itemClick("toolbarap", "calselect");
        assertEquals(List.of("李四（P002）：没有可用的许可，不能执行。\r\n"), view.getMessages());
        FormHost.of(view).itemClick("toolbarap", "calall");
        // calall adds the second message; String.split drops a trailing empty piece, so three
        // CRLF-ended lines count as 3.
        assertEquals(3, view.getMessages().get(1).split("\r\n").length);

        FormHost.of(view).itemClick("toolbarap", "export");
        String url = view.getDownloads().get(0);
        // The download URL carries a query string, so only the part before '?' is turned into a
        // file URI and read as UTF-8.
        List<String> lines = Files.readAllLines(new File(URI.create(url.substring(0, url.indexOf('?')))).toPath(), StandardCharsets.UTF_8);
        // Two lines means a header plus the one failed person.
        assertEquals(2, lines.size());
        assertTrue(lines.get(1).startsWith("李四,P002"), lines.get(1));

        FormHost.of(view).itemClick("toolbarap", "daydetail");
        FormHost.of(view).itemClick("toolbarap", "durationsum");
        // skip(1) passes over the embedded list shown first, which leaves the two forms opened by
        // the toolbar, in click order.
        assertEquals(List.of("wtte_dailydetailslist", "wtte_attperiodtotallist"), view.getShownForms().stream().skip(1)
                .map(FormShowParameter::getFormId).collect(Collectors.toList()));
    }
}
