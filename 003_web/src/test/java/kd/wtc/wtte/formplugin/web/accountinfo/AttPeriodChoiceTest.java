/*
 * Drives the period-choice dialog through the form host over the shared accounting-info data file,
 * covering freeze, lock and unlock by period. Pressing OK with a period opens a confirm dialog
 * that shows total, success and failure counts and an HTML failure list. Confirming closes both
 * dialogs and writes dates to wtte_info and flags to wtctd_attperiodtotal. Tests also cover the
 * no-period tip, an empty period, people never accounted, and showing and exporting a long failure
 * list. The row helper is reused by AttPersonChoiceTest.
 */
package kd.wtc.wtte.formplugin.web.accountinfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.control.Html;
import kd.bos.form.control.RichTextEditor;
import kd.bos.host.FormHost;
import kd.bos.host.Store;
import kd.bos.host.Values;
import kd.wtc.wtbs.common.enums.AttOperEnum;

/** Freezing a whole attendance period through the period dialog and its confirm dialog. */
class AttPeriodChoiceTest {

    @BeforeEach
    void start() throws Exception {
        // Each test starts from the same reloaded data, so the rows it edits or adds do not carry
        // over.
        Store.reset("/accountinfo-oper-data.json");
        RequestContext.set(7L, 1L);
    }

    /**
     * The button name reaches the confirm caption, so passing 冻结 yields the caption 冻结确认.
     */
    static FormView open(AttOperEnum operation, String buttonKey, String buttonName) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtte_attperiodchoice");
        parameter.setCustomParam("operatetype", operation.code);
        parameter.setCustomParam("operatekey", buttonKey);
        parameter.setCustomParam("buttonName", buttonName);
        return (FormView) FormHost.open(parameter);
    }

    /**
     * Takes the most recently shown form and looks up its view by page id; it throws if nothing
     * has been shown, so call it only after an action that opens a dialog.
     */
    static FormView lastShown(FormView view) {
        List<FormShowParameter> shown = view.getShownForms();
        return (FormView) view.getView(shown.get(shown.size() - 1).getPageId());
    }

    @Test
    void freezeAPeriodForThosePeopleItAppliesTo() {
        FormView choice = open(AttOperEnum.FREEZE_BYPERIOD, "frozenbyattperiodbutton", "冻结");
        FormHost.of(choice).click("btnok");
        // With no period chosen, OK only raises a tip and opens no dialog.
        assertEquals(List.of("请选择考勤期间"), choice.getTipNotifications());
        assertTrue(choice.getShownForms().isEmpty());

        // This id must match a period that the period-report rows in the data file refer to.
        choice.getModel().setValue("attperiod", 3000000001L);
        FormHost.of(choice).click("btnok");
        FormView confirm = lastShown(choice);
        assertEquals("wtte_operconfirm", confirm.getFormShowParameter().getFormId());
        assertEquals("冻结确认", confirm.getFormShowParameter().getCaption());
        // Counts are read from the labels' name metadata: 2 in total, 1 success and 1 failure, so
        // total equals success plus failure.
        assertEquals(List.of("2", "1", "1"), List.of(label(confirm, "allnum"), label(confirm, "oknum"), label(confirm, "failnum")));
        // Each failed person appears as number, name and reason, ending with a br tag.
        assertEquals("P002 Li Si : 数据已为冻结状态；<br/>", ((Html) confirm.getControl("htmlap")).getConent());

        FormHost.of(confirm).click("confirm");
        // Confirming closes the confirm dialog and also the period dialog, which returns res ok
        // together with the original button key.
        assertTrue(confirm.isClosed());
        assertTrue(choice.isClosed());
        assertEquals("ok", ((Map<?, ?>) choice.getReturnData()).get("res"));
        assertEquals("frozenbyattperiodbutton", ((Map<?, ?>) choice.getReturnData()).get("operatekey"));
        // The success row gets the period's first and last day as its frozen range, and its period
        // total's flag becomes 1.
        DynamicObject frozen = Store.find("wtte_info", 501L);
        assertTrue(Values.same(Values.toDate("2026-10-01"), frozen.getDate("frozenstartdate")));
        assertTrue(Values.same(Values.toDate("2026-10-31"), frozen.getDate("frozenenddate")));
        assertEquals("1", Store.find("wtctd_attperiodtotal", 601L).getString("frozen"));
        // The second info row gets its own start date rather than the period's first day, and
        // total 603 ends with flag 3, so the outcome follows each row's existing state in the
        // data.
        assertTrue(Values.same(Values.toDate("2026-10-05"), Store.find("wtte_info", 502L).getDate("frozenstartdate")));
        assertEquals("3", Store.find("wtctd_attperiodtotal", 603L).getString("frozen"));
    }

    @Test
    void freezingAPeriodAWiderFreezeCoversKeepsItFrozen() {
        DynamicObject info = Store.find("wtte_info", 501L);
        info.set("frozenstartdate", Values.toDate("2026-09-30"));
        info.set("frozenenddate", Values.toDate("2026-11-01"));
        Store.save("wtte_info", info);
        DynamicObject total = Store.find("wtctd_attperiodtotal", 601L);
        total.set("frozen", "1");
        Store.save("wtctd_attperiodtotal", total);
        FormView choice = open(AttOperEnum.FREEZE_BYPERIOD, "frozenbyattperiodbutton", "冻结");
        choice.getModel().setValue("attperiod", 3000000001L);
        FormHost.of(choice).click("btnok");
        FormHost.of(lastShown(choice)).click("confirm");
        assertTrue(choice.isClosed());
        assertEquals("1", Store.find("wtctd_attperiodtotal", 601L).getString("frozen"));
    }

    @Test
    void aPeriodNobodyHasGivesItsTip() {
        // Deleting every period report row for the second period leaves it with nobody, so OK
        // gives the lock tip and opens no confirm dialog.
        Store.delete("wtp_perattperiodreport", new kd.bos.orm.query.QFilter("attperiod", "=", 3000000002L));
        FormView choice = open(AttOperEnum.LOCK_BYPERIOD, "lockbyattperiodbutton", "锁定");
        choice.getModel().setValue("attperiod", 3000000002L);
        FormHost.of(choice).click("btnok");
        assertEquals(List.of("该期间无可锁定人员。"), choice.getTipNotifications());
        assertTrue(choice.getShownForms().isEmpty());
    }

    @Test
    void someoneNeverAccountedCanBeNeitherLockedNorUnlocked() {
        // Someone in October with no wtte_info row.
        row("wtp_attendperson", "id", 20L, "number", "Q00", "name", "Temp");
        // boid equals id and the row is the current version.
        row("wtp_attfilebase", "id", 2100L, "boid", 2100L, "attperson", 20L, "iscurrentversion", true);
        row("wtp_perattperiodreport", "attfileboid", 2100L, "attperiod", 3000000001L,
                "perattbegindate", Values.toDate("2026-10-01"), "perattenddate", Values.toDate("2026-10-31"));
        // Each triple holds the button key, its display name and the expected failure reason; a
        // key not starting with lock maps to the unlock operation.
        for (String[] button : new String[][]{{"lockbyattperiodbutton", "锁定", "未参与过核算，不允许锁定"},
                {"unlockbyattperiodbutton", "解锁", "数据已为未锁定状态"}}) {
            FormView choice = open(button[0].startsWith("lock") ? AttOperEnum.LOCK_BYPERIOD : AttOperEnum.LUNOCK_BYPERIOD, button[0], button[1]);
            choice.getModel().setValue("attperiod", 3000000001L);
            FormHost.of(choice).click("btnok");
            String failures = ((Html) lastShown(choice).getControl("htmlap")).getConent();
            // The failure HTML is passed as the assertion message, so a mismatch prints the whole
            // list.
            assertTrue(failures.contains("Q00 Temp:" + button[2]), failures);
        }
    }

    /**
     * String.valueOf turns a missing name into the text null instead of throwing.
     */
    static String label(FormView view, String key) {
        return String.valueOf(view.getControlMetadata(key).get("name"));
    }

    @Test
    void moreThanFiveFailuresCanBeShownAndExported() throws Exception {
        // Six more people in October, none of them accounted yet (no wtte_info): they cannot be frozen.
        for (int i = 0; i < 6; i++) {
            Store.save(row("wtp_attendperson", "id", 20L + i, "number", "Q0" + i, "name", "Temp " + i));
            Store.save(row("wtp_attfilebase", "id", 2100L + i, "boid", 2100L + i, "attperson", 20L + i, "iscurrentversion", true));
            Store.save(row("wtp_perattperiodreport", "attfileboid", 2100L + i, "attperiod", 3000000001L,
                    "perattbegindate", Values.toDate("2026-10-01"), "perattenddate", Values.toDate("2026-10-31")));
        }
        FormView choice = open(AttOperEnum.FREEZE_BYPERIOD, "frozenbyattperiodbutton", "冻结");
        choice.getModel().setValue("attperiod", 3000000001L);
        FormHost.of(choice).click("btnok");
        FormView confirm = lastShown(choice);
        // Seven failures: the six added people plus the one person who was already frozen in the
        // data.
        assertEquals("7", label(confirm, "failnum"));
        assertTrue(confirm.isVisible("nmore") && confirm.isVisible("exportexcel"));

        // The more link closes the confirm dialog and opens the operation result form from the
        // period dialog, which keeps the results in its page cache.
        FormHost.of(confirm).click("nmore");
        assertTrue(confirm.isClosed());
        assertEquals("ide_showoperationresult", lastShown(choice).getFormShowParameter().getFormId());
        // Each cached entry joins the name and the reason with no separator between them.
        String result = choice.getPageCache().get("operationresult");
        assertTrue(result.contains("\"Li Si数据已为冻结状态\"") && result.contains("\"Temp 5数据已为冻结状态\""), result);

        // The more link closed the previous confirm dialog, so OK is pressed again to get a new
        // one for the export.
        FormHost.of(choice).click("btnok");
        confirm = lastShown(choice);
        FormHost.of(confirm).click("exportexcel");
        String url = confirm.getDownloads().get(0);
        // The download address points at a local file, which is read back as text.
        String sheet = AttExportSheets.text(url);
        assertTrue(sheet.contains("Li Si") && sheet.contains("Temp 0") && sheet.contains("数据已为冻结状态"), sheet);
        // Successful people are exported too, with the status 正常, next to the failures.
        assertTrue(sheet.contains("Zhang San") && sheet.contains("正常"), sheet);
        assertTrue(sheet.contains("2026-10-31"), sheet);
    }

    /**
     * Arguments alternate field name and value; an odd count throws
     * ArrayIndexOutOfBoundsException. The row is saved and the saved object returned.
     */
    static DynamicObject row(String entity, Object... values) {
        DynamicObject row = new DynamicObject(kd.bos.host.Metadata.type(entity));
        for (int i = 0; i < values.length; i += 2) {
            row.set((String) values[i], values[i + 1]);
        }
        return Store.save(entity, row);
    }

    @Test
    void theHeaderShowsTheChosenOperationsPrompt() {
        FormView freeze = open(AttOperEnum.FREEZE_BYPERIOD, "frozenbyattperiodbutton", "冻结");
        // The rich-text header shows the prompt for the chosen operation as soon as the dialog
        // opens.
        assertEquals("<p>冻结后期间数据<b>不再变化</b>。</p>", ((RichTextEditor) freeze.getControl("headtips")).getText());
    }
}
