/*
 * Reaches one person's wtte_evadetails the way a user does. The path runs from the log's
 * accounttab to the embedded list, and then to row 0's operate link. The test checks the header,
 * the period label and the entry counts. It then moves between periods, filters by a day, and
 * follows each entry link. Finally it steps between people and switches person through the picker.
 * Error notifications pile up on the one view, so the later checks take slices of that list.
 */
package kd.wtc.wtte.formplugin.web.attcalculate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.control.Label;
import kd.bos.host.FormHost;

/** A person's calculation details (wtte_evadetails), opened from a task detail's link in the log, through the form host. */
class PersonCalculateDetailTest {

    @BeforeEach
    void start() throws Exception {
        AttCalcTestData.load();
    }

    /**
     * Opens the log for task 4000009001, selects accounttab so the list is embedded, and clicks
     * row 0's operate link. It returns the latest wtte_evadetails that the embedded list showed.
     */
    private static FormView openFromTheLog() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtte_evaluationlog");
        parameter.setCustomParam("tabKey", "accounttab");
        parameter.setCustomParam("taskid", 4000009001L);
        FormView log = (FormView) FormHost.open(parameter);
        FormHost.of(log).selectTab("tabap", "accounttab");
        FormView details = AttCalcTestData.shown(log, "wtbs_rimlesslist");
        FormHost.of(details).listHyperLinkClick("operate", 0);
        return AttCalcTestData.shown(details, "wtte_evadetails");
    }

    /**
     * Collects one field from every row of an entry entity, in row order, so a whole column can be
     * compared at once.
     */
    private static List<Object> column(FormView view, String entry, String field) {
        return view.getModel().getEntryEntity(entry).stream().map(row -> row.get(field)).collect(Collectors.toList());
    }

    @Test
    void aPersonsPeriodDaysNeighboursAndLinks() {
        FormView view = openFromTheLog();
        assertEquals("张三", view.getModel().getDataEntity().getString("attperson.name"));
        assertEquals("F001", view.getModel().getValue("number"));
        // November is both the first period shown and the last one: next fails here, and the first
        // previous goes back to October.
        assertEquals("期间日期范围 2026-11-01 ~ 2026-11-30", ((Label) view.getControl("labelap1")).getText());
        assertEquals(2, view.getModel().getEntryEntity("shiftentry").size());
        assertEquals(3, view.getModel().getEntryEntity("itemdetailsentry").size());
        assertEquals(1, view.getModel().getEntryEntity("itemsumentry").size());
        assertEquals(1, view.getModel().getEntryEntity("effectbillentry").size());

        FormHost host = FormHost.of(view);
        host.click("next");
        host.click("previous");
        assertEquals("期间日期范围 2026-10-01 ~ 2026-10-31", ((Label) view.getControl("labelap1")).getText());
        // October has no item details.
        assertEquals(0, view.getModel().getEntryEntity("itemdetailsentry").size());
        host.click("previous");
        // A second previous from October fails, so the two period errors come in the order next,
        // then previous.
        assertEquals(List.of("已经是最后一个期间。", "已经是第一个期间。"), view.getErrorNotifications());

        view.getModel().setValue("mhsselected", "2");
        view.getModel().setValue("selectdate", "2026-11-03");
        // With mhsselected set to "2" and the date set to 2026-11-03, the item details narrow from
        // 3 rows to 2.
        assertEquals(2, view.getModel().getEntryEntity("itemdetailsentry").size());
        host.click("previous");
        // The previous click runs with the day filter still set, which leaves one item-detail row,
        // item 751.
        assertEquals(List.of(751L), column(view, "itemdetailsentry", "detailitem_id"));

        host.hyperLinkClick("shiftentry", "shiftcode", 0);
        host.hyperLinkClick("itemdetailsentry", "detailitem", 0);
        host.hyperLinkClick("attfileentry", "attfile", 0);
        // The date is set again right before the effect-bill link, so that link opens with a day
        // chosen.
        view.getModel().setValue("selectdate", "2026-11-03");
        host.hyperLinkClick("effectbillentry", "ebnumber", 0);
        // Each link opens one form, so the list of shown forms follows the click order: shift,
        // item, file, leave bill.
        assertEquals(List.of("wtbd_shift", "wtbd_attitem", "wtp_attfilebase", "wtabm_vaapply"), view.getShownForms().stream()
                .map(FormShowParameter::getFormId).collect(Collectors.toList()));

        // preperson fails at the first person, and nextperson moves on to P002.
        host.itemClick("toolbarap", "preperson");
        host.itemClick("toolbarap", "nextperson");
        assertEquals("李四", view.getModel().getDataEntity().getString("attperson.name"));
        // The switch operation opens the file picker; handing back file 3000000203 loads that
        // person.
        host.invokeOperation("switch");
        FormView picker = AttCalcTestData.shown(view, "wtp_attfilebasef7");
        FormHost.of(picker).selectRows(3000000203L);
        picker.returnDataToParent(((kd.bos.list.ListView) picker).getSelectedRows());
        picker.close();
        assertEquals("王五", view.getModel().getDataEntity().getString("attperson.name"));
        host.itemClick("toolbarap", "nextperson");
        // subList(2, 4) skips the two period errors and leaves the first-person and last-person
        // errors.
        assertEquals(List.of("已经是第一个人员。", "已经是最后一个人员。"), view.getErrorNotifications().subList(2, 4));
    }
}
