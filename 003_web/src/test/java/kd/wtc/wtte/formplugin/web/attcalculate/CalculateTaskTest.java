/*
 * Walks through a new wtte_attcalculate form the way a user builds one. The first test starts with
 * an empty people list and tries to calculate. It then adds two people through the
 * wtp_attfilebasef7 picker, removes one from the embedded list, and calculates until the licence
 * check refuses. The second test sets a condition that matches nobody, so the calculation reaches
 * the date rules. It shows that each date rule blocks the run and that no result row gets stored.
 */
package kd.wtc.wtte.formplugin.web.attcalculate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.form.FormView;
import kd.bos.form.IFormView;
import kd.bos.host.FormHost;
import kd.bos.host.Store;
import kd.bos.list.ListView;

/** A new calculation (wtte_attcalculate) through the form host, as a new user makes one. */
class CalculateTaskTest {

    @BeforeEach
    void start() throws Exception {
        AttCalcTestData.load();
    }

    @Test
    void peopleAreAddedRemovedAndTheLicenceRefusesTheCalculation() {
        FormView view = (FormView) FormHost.open("wtte_attcalculate");
        // A new calculation gets a version of CALRESULT followed by exactly six digits.
        assertTrue(view.getModel().getDataEntity().getString("version").matches("CALRESULT\\d{6}"));
        assertEquals(1L, view.getModel().getDataEntity().getLong("org.id"));
        assertEquals(501L, view.getModel().getDataEntity().getLong("planid.id"));
        // The embedded people list starts empty, so the first calculate has neither a condition
        // nor people.
        assertTrue(FormHost.of(AttCalcTestData.shown(view, "wtte_attfilebasequerylist")).getListRows().isEmpty());

        FormHost.of(view).itemClick("toolbarap", "calculate");
        assertEquals(List.of("“批量选择核算人员”和“补充选择人员”不能均为空，请按条件选择或单独选择人员进行核算。"), view.getErrorNotifications());

        view.getModel().setValue("enddate", "2026-11-30");
        FormHost.of(view).itemClick("toolbarap", "add");
        // The picker is looked up as the latest wtp_attfilebasef7 the add button opened.
        FormView picker = AttCalcTestData.shown(view, "wtp_attfilebasef7");
        FormHost.of(picker).selectRows(3000000201L, 3000000202L);
        // The rows are handed back to the parent and the picker is closed; after that the parent's
        // people list holds both people.
        picker.returnDataToParent(((ListView) picker).getSelectedRows());
        picker.close();
        IFormView people = AttCalcTestData.shown(view, "wtte_attfilebasequerylist");
        assertEquals(2, FormHost.of(people).getListRows().size());

        FormHost.of(people).selectRows(3000000202L);
        FormHost.of(view).itemClick("toolbarap", "delete");
        // The people list is looked up again after the delete, because the helper always returns
        // the latest one shown.
        people = AttCalcTestData.shown(view, "wtte_attfilebasequerylist");
        assertEquals(1, FormHost.of(people).getListRows().size());

        FormHost.of(view).itemClick("toolbarap", "calculate");
        // Only P001 is left, so the licence refusal names that one person.
        assertEquals("张三（P001）：没有可用的许可，不能执行。\r\n", view.getMessages().get(0));
        assertNotNull(people);
    }

    @Test
    void aConditionThatFindsNobodyReachesTheDateChecks() {
        FormView view = (FormView) FormHost.open("wtte_attcalculate");
        ((TargetCondition) view.getControl("targetconditionap")).setValue(
                "{\"conditionList\":[{\"id\":\"1\",\"param\":\"attfile.wtp_attfilebase.number\",\"operators\":\"=\",\"value\":\"F999\"}]}");
        // 86400000 ms is one day, so the range runs from two to three days ahead and the start
        // date fails the "not after today" rule.
        view.getModel().setValue("startdate", new Date(System.currentTimeMillis() + 2 * 86400000L));
        view.getModel().setValue("enddate", new Date(System.currentTimeMillis() + 3 * 86400000L));
        FormHost.of(view).itemClick("toolbarap", "calculate");
        // Past dates clear the first rule, but a start after the end fails the second one.
        view.getModel().setValue("startdate", "2026-11-10");
        view.getModel().setValue("enddate", "2026-11-01");
        FormHost.of(view).itemClick("toolbarap", "calculate");
        assertEquals(List.of("核算开始日期不能大于今日", "核算结束日期不能早于核算开始日期"), view.getErrorNotifications());
        // The results table still holds its 3 loaded rows, so neither refused attempt saved a
        // result.
        assertEquals(3, Store.table("wtte_calresult").size());
    }
}
