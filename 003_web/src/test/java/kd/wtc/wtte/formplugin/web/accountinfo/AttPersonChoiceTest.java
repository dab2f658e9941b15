/*
 * Drives the by-person dialog through the form host over the same accounting-info data as
 * AttPeriodChoiceTest, using info row 501 and period totals 601 and 602. Each test picks a person,
 * checks the period or date the dialog fills in, presses OK, then reads the stored dates on
 * wtte_info and the flags on wtctd_attperiodtotal. Lock and unlock may first show a message box
 * that limits the range and must be answered Yes before anything is saved. Refusals appear as tip
 * or error notifications, and the dialog stays open.
 */
package kd.wtc.wtte.formplugin.web.accountinfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.host.FormHost;
import kd.bos.host.Store;
import kd.bos.host.Values;
import kd.bos.report.ReportShowParameter;
import kd.wtc.wtbs.common.enums.AttOperEnum;

/** Freezing, locking and sealing one person's attendance data through the by-person dialog. */
class AttPersonChoiceTest {

    @BeforeEach
    void start() throws Exception {
        // Reloaded before each test because the tests edit info row 501 directly.
        Store.reset("/accountinfo-oper-data.json");
        RequestContext.set(7L, 1L);
    }

    /**
     * Unlike the period dialog, this one is given no button display name.
     */
    static FormView open(AttOperEnum operation, String buttonKey) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtte_attpersonchoice");
        parameter.setCustomParam("operatetype", operation.code);
        parameter.setCustomParam("operatekey", buttonKey);
        return (FormView) FormHost.open(parameter);
    }

    /** The period-totals report's by-person button opens the dialog. */
    static FormView fromReport(FormView report, String buttonKey) {
        // Runs the report's operation and returns the view of the last form it opened.
        FormHost.of(report).invokeOperation(buttonKey);
        List<FormShowParameter> shown = report.getShownForms();
        return (FormView) report.getView(shown.get(shown.size() - 1).getPageId());
    }

    static FormView report() {
        ReportShowParameter parameter = new ReportShowParameter();
        parameter.setFormId("wtte_attperiodtotallist");
        return (FormView) FormHost.open(parameter);
    }

    /**
     * Looked up afresh on each call, so assertions see what the dialog saved.
     */
    static DynamicObject info() {
        return Store.find("wtte_info", 501L);
    }

    /**
     * Flags are read as strings; the tests compare them with values such as 1, 2 and 3.
     */
    static String state(long totalId, String field) {
        return Store.find("wtctd_attperiodtotal", totalId).getString(field);
    }

    @Test
    void freezeThenUnfreezeThePersonsEarliestUnsealedPeriod() {
        FormView report = report();
        FormView view = fromReport(report, "frozenbypersonbutton");
        // The report passes the by-person freeze operation code into the dialog.
        assertEquals(AttOperEnum.FREEZE_BYPEOPLE.code, view.getModel().getValue("operatetype"));
        view.getModel().setValue("attperson", 2001L);
        // Choosing the person fills in their earliest unsealed period as a year-month string.
        assertEquals("2026-10", view.getModel().getValue("attperiod"));
        FormHost.of(view).click("btnok");
        // The success message appears on the report view, not on the dialog.
        assertEquals(Map.of("operatekey", "frozenbypersonbutton", "res", "ok"), view.getReturnData());
        assertTrue(view.isClosed());
        assertEquals(List.of("冻结成功。"), report.getSuccessNotifications());
        assertTrue(Values.same(Values.toDate("2026-10-01"), info().getDate("frozenstartdate")));
        assertTrue(Values.same(Values.toDate("2026-10-31"), info().getDate("frozenenddate")));
        // The frozen period's total becomes 1 and the next period's total 2.
        assertEquals("1", state(601, "frozen"));
        assertEquals("2", state(602, "frozen"));

        FormView again = open(AttOperEnum.FREEZE_BYPEOPLE, "frozenbypersonbutton");
        again.getModel().setValue("attperson", 2001L);
        FormHost.of(again).click("btnok");
        // Freezing the same period again raises a tip naming the person and the period, and saves
        // nothing.
        assertEquals("[P001 Zhang San：\"2026-10\"期间已为冻结状态。]", again.getTipNotifications().toString());

        FormView unfreeze = open(AttOperEnum.UNFREEZE_BYPEOPLE, "unfrozenbypersonbutton");
        unfreeze.getModel().setValue("attperson", 2001L);
        FormHost.of(unfreeze).click("btnok");
        assertTrue(unfreeze.isClosed());
        // Unfreezing clears both frozen dates to null and sets the first period's flag back to 2.
        assertNull(info().getDate("frozenstartdate"));
        assertNull(info().getDate("frozenenddate"));
        assertEquals("2", state(601, "frozen"));
    }

    static boolean sameDay(String day, java.util.Date date) {
        return Values.same(Values.toDate(day), date);
    }

    @Test
    void lockAndUnlockWithTheirConfirmDialogs() {
        // The dialog starts on the person's period that holds today (November); accounting reaches Nov 20 only.
        FormView lock = open(AttOperEnum.LOCK_BYPEOPLE, "lockbypersonbutton");
        lock.getModel().setValue("attperson", 2001L);
        FormHost.of(lock).click("btnok");
        FormView.MessageBox box = lock.getMessageBoxes().get(0);
        // Nothing is saved until the message box is answered.
        assertEquals("未核算日期不允许锁定，根据人员核算信息，本次仅锁定至2026-11-20，确认继续？", box.getMessage());
        FormHost.of(lock).answer(box, MessageBoxResult.Yes);
        assertEquals(Map.of("operatekey", "lockbypersonbutton", "res", "ok"), lock.getReturnData());
        assertTrue(sameDay("2026-11-20", info().getDate("lockto")));
        assertEquals("1", state(601, "lock"));
        assertEquals("3", state(602, "lock"));

        FormView again = open(AttOperEnum.LOCK_BYPEOPLE, "lockbypersonbutton");
        again.getModel().setValue("attperson", 2001L);
        // lockradio 1 selects locking up to a typed date.
        again.getModel().setValue("lockradio", "1");
        again.getModel().setValue("lockto", Values.toDate("2026-11-15"));
        FormHost.of(again).click("btnok");
        // A typed date earlier than the existing lock gives a tip and leaves the lock unchanged.
        assertEquals(List.of("原已锁定至2026-11-20，无需再次锁定。"), again.getTipNotifications());

        // October is sealed: unlocking from Oct 15 asks to unlock only after the sealed days.
        DynamicObject info = info();
        info.set("storageto", Values.toDate("2026-10-31"));
        Store.save("wtte_info", info);
        FormView unlock = unlockFrom("2026-10-15");
        // The message names the first day after the seal, while the stored lock end becomes the
        // seal's last day, so sealed days stay locked.
        box = unlock.getMessageBoxes().get(0);
        assertEquals("已封存日期不允许解锁，根据人员核算信息，本次仅解锁至2026-11-01，确认继续？", box.getMessage());
        FormHost.of(unlock).answer(box, MessageBoxResult.Yes);
        assertTrue(unlock.isClosed());
        // The first period's lock flag stays 1 and the next period's becomes 2.
        assertTrue(sameDay("2026-10-31", info().getDate("lockto")));
        assertEquals("1", state(601, "lock"));
        assertEquals("2", state(602, "lock"));

        // With nothing sealed, unlocking from a typed day leaves the day before it locked.
        info = info();
        info.set("storageto", null);
        Store.save("wtte_info", info);
        // With nothing sealed, no message box appears and the dialog closes at once.
        assertTrue(unlockFrom("2026-10-20").isClosed());
        assertTrue(sameDay("2026-10-19", info().getDate("lockto")));
    }

    /**
     * unlockradio 1 selects unlocking from a typed date; callers answer any message box
     * themselves.
     */
    static FormView unlockFrom(String day) {
        FormView unlock = open(AttOperEnum.UNLOCK_BYPEOPLE, "unlockbypersonbutton");
        unlock.getModel().setValue("attperson", 2001L);
        unlock.getModel().setValue("unlockradio", "1");
        unlock.getModel().setValue("unlockto", Values.toDate(day));
        FormHost.of(unlock).click("btnok");
        return unlock;
    }

    @Test
    void aPersonNeverAccountedCannotBeLocked() {
        DynamicObject info = info();
        // Clearing accountto makes the person count as never accounted, so the lock is refused and
        // lockto stays null.
        info.set("accountto", null);
        Store.save("wtte_info", info);
        FormView lock = open(AttOperEnum.LOCK_BYPEOPLE, "lockbypersonbutton");
        lock.getModel().setValue("attperson", 2001L);
        FormHost.of(lock).click("btnok");
        assertEquals(List.of("该人员未参与过核算，不允许锁定。"), lock.getTipNotifications());
        assertNull(info().getDate("lockto"));

        // Someone with no wtte_info row at all gets no period to freeze.
        AttPeriodChoiceTest.row("wtp_attfilebase", "id", 2100L, "boid", 2100L, "attperson", 11L, "iscurrentversion", true);
        FormView freeze = open(AttOperEnum.FREEZE_BYPEOPLE, "frozenbypersonbutton");
        freeze.getModel().setValue("attperson", 2100L);
        // The person is chosen by the file's id, and no period can be found for them, so the
        // period stays null.
        assertNull(freeze.getModel().getValue("attperiod"));
    }

    @Test
    void sealThenUnsealTheEarliestPeriod() {
        // Sealing fills in the earliest unsealed period, as freezing does.
        FormView seal = open(AttOperEnum.ARCHIVE_BYPEOPLE, "storagebypersonbutton");
        seal.getModel().setValue("attperson", 2001L);
        assertEquals("2026-10", seal.getModel().getValue("attperiod"));
        FormHost.of(seal).click("btnok");
        assertEquals(Map.of("operatekey", "storagebypersonbutton", "res", "ok"), seal.getReturnData());
        // Sealing also moves the lock to the period's last day, and sets both the storage and lock
        // flags of that period to 1.
        assertTrue(sameDay("2026-10-31", info().getDate("storageto")));
        assertTrue(sameDay("2026-10-31", info().getDate("lockto")));
        assertEquals("1", state(601, "storage"));
        assertEquals("1", state(601, "lock"));
        assertEquals("2", state(602, "storage"));

        FormView unseal = open(AttOperEnum.UNARCHIVE_BYPEOPLE, "unstoragebypersonbutton");
        unseal.getModel().setValue("attperson", 2001L);
        assertEquals("2026-10", unseal.getModel().getValue("attperiod"));
        // Unsealing clears storageto and sets the period's storage flag back to 2; the lock is not
        // checked here.
        FormHost.of(unseal).click("btnok");
        assertTrue(unseal.isClosed());
        assertNull(info().getDate("storageto"));
        assertEquals("2", state(601, "storage"));

        // Everything sealed: no period is left to seal.
        DynamicObject info = info();
        // Sealed through the last period in the data, so no period is left to seal.
        info.set("storageto", Values.toDate("2026-11-30"));
        Store.save("wtte_info", info);
        FormView none = open(AttOperEnum.ARCHIVE_BYPEOPLE, "storagebypersonbutton");
        none.getModel().setValue("attperson", 2001L);
        FormHost.of(none).click("btnok");
        // This refusal comes as an error notification, not a tip, and the dialog stays open.
        assertEquals(List.of("该人员无可用封存期间，请联系管理员。"), none.getErrorNotifications());
        assertEquals(false, none.isClosed());
    }
}
