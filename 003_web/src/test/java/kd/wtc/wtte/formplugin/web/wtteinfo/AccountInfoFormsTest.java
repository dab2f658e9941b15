/*
 * Drives the accounting-info forms through FormHost against data loaded into Store, then checks
 * what each model shows and what gets saved. Every test starts from a fresh Store load and request
 * context, so a save in one test cannot change what the next one reads. openInfo builds the bill
 * parameter that both info forms share. The limit test goes in the order a user would: edit the
 * parent form, open its dialog, confirm there, then save the parent, with the parent's page cache
 * carrying the dialog's answer back.
 */
package kd.wtc.wtte.formplugin.web.wtteinfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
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
import kd.bos.host.Values;
import kd.wtc.wtbs.common.util.WTCPageCache;

/** The accounting-info forms: dates before the person's first file start are cleared; the re-accounting time limit. */
class AccountInfoFormsTest {

    /**
     * Runs before each test, so the limit test's saved row never reaches the info tests.
     */
    @BeforeEach
    void start() throws Exception {
        Store.reset("/accountinfo-oper-data.json");
        RequestContext.set(7L, 1L);
    }

    /**
     * Both info forms open on stored record 503 with the same personid custom parameter, so only
     * the form id differs between them.
     */
    static FormView openInfo(String formId) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(503L);
        parameter.setCustomParam("personid", 1000000000013L);
        return (FormView) FormHost.open(parameter);
    }

    @Test
    void datesBeforeTheFirstFileStartAreCleared() {
        // The account form is expected to clear accountto and lockto but keep storageto; its first
        // shown form, wtp_attper_title, shows that opening it also opens another form.
        FormView account = openInfo("wtte_accountinfo");
        DynamicObject shown = account.getModel().getDataEntity();
        assertNull(shown.getDate("accountto"));
        assertNull(shown.getDate("lockto"));
        assertTrue(Values.same(Values.toDate("2026-03-31"), shown.getDate("storageto")));
        assertEquals("wtp_attper_title", account.getShownForms().get(0).getFormId());

        // The info form has one more cleared date than the account form: frozento.
        FormView info = openInfo("wtte_wtteinfo");
        shown = info.getModel().getDataEntity();
        assertNull(shown.getDate("frozento"));
        assertNull(shown.getDate("accountto"));
        assertNull(shown.getDate("lockto"));
        assertTrue(Values.same(Values.toDate("2026-03-31"), shown.getDate("storageto")));
    }

    @Test
    void theReaccountingTimeLimitIsEditedSavedAndChosenInItsDialog() {
        // In its first state the limit form shows the history button; donothing_edit switches it
        // to EDIT status, enabling the date field and showing save and close.
        FormView limit = (FormView) FormHost.open("wtte_reaccountlimit");
        assertTrue(limit.isVisible("bar_viewhis"));
        FormHost.of(limit).invokeOperation("donothing_edit");
        assertTrue(limit.isEnable("allowreaccounttime"));
        assertTrue(limit.isVisible("bar_save") && limit.isVisible("bar_close"));
        assertEquals(OperationStatus.EDIT, limit.getFormShowParameter().getStatus());

        FormShowParameter choose = new FormShowParameter();
        choose.setFormId("wtte_reaccountlimitmodel");
        choose.setCustomParam("allowreaccounttime", "2026-09-01");
        // The dialog takes its starting date from the custom parameter, and the parent's page
        // cache holds save as FALSE until the dialog confirms.
        FormView dialog = (FormView) FormHost.of(limit).showForm(choose);
        WTCPageCache cache = new WTCPageCache(limit);
        assertEquals(Boolean.FALSE, cache.get("save", Boolean.class));
        assertTrue(Values.same(Values.toDate("2026-09-01"), dialog.getModel().getValue("allowreaccounttime")));
        dialog.getModel().setValue("allowreaccounttime", Values.toDate("2026-09-15"));
        // donothing closes the dialog and writes save=TRUE and the edited date into the parent's
        // cache; the test then copies that date into the parent model itself before saving.
        FormHost.of(dialog).invokeOperation("donothing");
        assertTrue(dialog.isClosed());
        assertEquals(Boolean.TRUE, cache.get("save", Boolean.class));
        Date chosen = cache.get("allowreaccounttime", Date.class);
        assertTrue(Values.same(Values.toDate("2026-09-15"), chosen));

        limit.getModel().setValue("allowreaccounttime", chosen);
        assertTrue(FormHost.of(limit).invokeOperation("save").isSuccess());
        // Exactly one row is stored, and after save its name equals its number.
        List<DynamicObject> saved = Store.table("wtte_reaccountlimit");
        assertEquals(1, saved.size());
        assertTrue(Values.same(chosen, saved.get(0).getDate("allowreaccounttime")));
        assertEquals(saved.get(0).getString("number"), saved.get(0).getString("name"));
    }
}
