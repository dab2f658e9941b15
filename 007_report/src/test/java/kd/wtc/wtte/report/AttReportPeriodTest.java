/*
 * Drives the period totals report through the form host. A query needs a display scheme and a
 * period. It returns a total row followed by one row per person and period, with item columns and
 * text labels for the lock, frozen, confirm and storage states. The tests also call
 * ReportListHelper.batchDataSet directly. They then click row links and toolbar buttons, and check
 * the forms opened, the filters handed to them and the notifications given.
 */
package kd.wtc.wtte.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.bill.BillShowParameter;
import kd.bos.entity.report.FilterInfo;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.IFormView;
import kd.bos.host.FormHost;
import kd.bos.host.Metadata;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.ReportListModel;
import kd.bos.report.ReportShowParameter;
import kd.wtc.wtte.business.attreport.ReportListHelper;

/** The period totals report (wtte_attperiodtotallist) through the form host. */
class AttReportPeriodTest {

    @BeforeEach
    void start() throws Exception {
        Store.reset("/attreport-period-data.json");
        RequestContext.set(7L, 1L);
    }

    @Test
    void aPeriodGivesOneRowPerPersonPeriodWithItemsAndStateLabels() throws Throwable {
        ReportShowParameter parameter = new ReportShowParameter();
        parameter.setFormId("wtte_attperiodtotallist");
        IFormView view = FormHost.open(parameter);
        view.getModel().setValue("con_showplan", 22L);
        FormHost.of(view).query();
        // A scheme without a period is refused with a tip. The same view is then queried again
        // once the period is set.
        assertEquals(List.of("考勤期间必填。"), ((FormView) view).getTipNotifications());
        view.getModel().setValue("attperiodentry", 11L);
        FormHost.of(view).query();
        ReportListModel rows = ((ReportList) view.getControl("reportlistap")).getReportModel();
        // Three rows come back: the total row with 5 for item 501, then two person rows.
        assertEquals(3, rows.getRowCount());
        assertEquals(List.of("全部总计", 5), List.of(rows.getRowData(0).getString("seq"), rows.getRowData(0).getInt("attitem_501")));
        DynamicObject first = rows.getRowData(1);
        // attperattperiodid joins an id with period id 11 by a hyphen. The confirm label " √ " and
        // the single space below keep their surrounding spaces, and equality depends on them.
        assertEquals(List.of("41-11", 3, "已锁定", "1", " √ ", "未封存"), List.of(first.getString("attperattperiodid"),
                first.getInt("attitem_501"), first.getString("lock"), first.getString("frozen"), first.getString("confirm"), first.getString("storage")));
        DynamicObject second = rows.getRowData(2);
        assertEquals(List.of("未锁定", "2", " ", "部分封存"), List.of(second.getString("lock"), second.getString("frozen"),
                second.getString("confirm"), second.getString("storage")));
    }

    @Test
    void theSqlPathGroupsByAnyFieldNamedAndTakesNullChecks() {
        QFilter[] filters = {new QFilter("ishis", "=", "0"), new QFilter("release", "is null", null)};
        // The query selects only empgroup from rows where ishis is "0" and release is null,
        // ordered by "empgroup desc". The two groups therefore come back highest first, 62 then
        // 61.
        DataSet groups = ReportListHelper.getInstance().batchDataSet("wtctd_attperiodtotal", filters, "empgroup", "empgroup desc");
        List<Long> empgroups = new ArrayList<>();
        while (groups.hasNext()) {
            // Column 0 is empgroup, the only selected field.
            empgroups.add(groups.next().getLong(0));
        }
        assertEquals(List.of(62L, 61L), empgroups);
    }

    @Test
    void rowLinksOpenTheDailyAndSummaryReportsWithTheRowsFilters() throws Throwable {
        ReportShowParameter parameter = new ReportShowParameter();
        parameter.setFormId("wtte_attperiodtotallist");
        IFormView view = FormHost.open(parameter);
        view.getModel().setValue("con_showplan", 22L);
        view.getModel().setValue("attperiodentry", 11L);
        FormHost host = FormHost.of(view);
        host.query();
        // All five clicks use row 3, which belongs to file 32. Only the attitem_502 click gives
        // the tip, and the other four open one form each.
        host.hyperLinkClick("reportlistap", "dailyrecord", 3);
        host.hyperLinkClick("reportlistap", "viewrecordsum", 3);
        host.hyperLinkClick("reportlistap", "attitem_501", 3);
        host.hyperLinkClick("reportlistap", "attitem_502", 3);
        host.hyperLinkClick("reportlistap", "personid_name", 3);
        assertEquals(List.of("考勤核算未生成此项目，无法跳转。"), ((FormView) view).getTipNotifications());
        List<FormShowParameter> shown = ((FormView) view).getShownForms();
        assertEquals(List.of("wtte_dailydetailslist", "wtte_recordsumreport", "wtte_recordsumreport", "wtp_attfilebase"),
                shown.stream().map(FormShowParameter::getFormId).collect(Collectors.toList()));
        FilterInfo daily = ((ReportShowParameter) shown.get(0)).getQueryParam().getFilter();
        // The daily report is opened with scheme 21, not this report's scheme 22, together with
        // file 32 and period 11.
        assertEquals(List.of(32L, 11L, 21L), List.of(daily.getLong("attperinf"), daily.getLong("attperiodentry"), daily.getLong("con_showplan")));
        // The daily report opens on that filter: its query reads the person's file.
        kd.bos.report.IReportView opened = (kd.bos.report.IReportView) view.getView(shown.get(0).getPageId());
        FormHost.of(opened).query();
        // After its query, the opened daily report's attperinf filter holds file rows, here only
        // id 32.
        assertEquals(List.of(32L), opened.getQueryParam().getFilter().getDynamicObjectCollection("attperinf").stream()
                .map(file -> file.getLong("id")).collect(Collectors.toList()));
        FilterInfo sum = ((ReportShowParameter) shown.get(1)).getQueryParam().getFilter();
        assertEquals(List.of(32L, 11L), List.of(sum.getLong("con_attperson"), sum.getLong("con_attperiod")));
        FilterInfo item = ((ReportShowParameter) shown.get(2)).getQueryParam().getFilter();
        // An item cell opens the summary report filtered by person, period and item, with the item
        // id passed as a string.
        assertEquals(List.of(32L, 11L, "501"), List.of(item.getLong("con_attperson"), item.getLong("con_attperiod"), item.getString("con_attitem")));
        assertEquals(32L, ((BillShowParameter) shown.get(3)).getPkId());
    }

    @Test
    void toolbarOpensItsFormsAndDialogsAndRefusesBillsWithoutDataAndTheFiltersOpenTheirPickers() throws Throwable {
        DynamicObject frozenOff = new DynamicObject(Metadata.type("appparam"));
        frozenOff.set("appid", "wtbs");
        frozenOff.set("frozen", false);
        // With frozen set to false for wtbs, both the frozen button and the frozen column are
        // hidden when the report opens.
        Store.save(frozenOff);
        ReportShowParameter parameter = new ReportShowParameter();
        parameter.setFormId("wtte_attperiodtotallist");
        IFormView view = FormHost.open(parameter);
        assertFalse(((FormView) view).isVisible("frozenbutton"));
        assertFalse(((FormView) view).isVisible("frozen"));
        view.getModel().setValue("con_showplan", 22L);
        view.getModel().setValue("attperiodentry", 11L);
        FormHost host = FormHost.of(view);
        host.query();
        host.invokeOperation("notevabill");
        host.invokeOperation("notevaperson");
        host.invokeOperation("displayscheme");
        // notevabill finds no calculated data, so it gives this error and opens nothing. That is
        // why only two list forms are shown.
        assertEquals(List.of("所选择的时间范围内无人员数据。"), ((FormView) view).getErrorNotifications());
        List<FormShowParameter> shown = ((FormView) view).getShownForms();
        assertEquals(List.of("wtte_notevaquerylist", "wtte_persumscheme"), shown.stream()
                .map(p -> ((ListShowParameter) p).getBillFormId()).collect(Collectors.toList()));
        assertEquals(List.of("2026-01-01", "2026-01-31"), shown.get(0).getCustomParam("firstbsed"));

        // The toolbar's buttons open their choice dialogs; the filter fields open their pickers.
        host.itemClick("toolbarap", "lockbypersonbutton");
        // Each of these two toolbar clicks opens a choice dialog, which joins the shown forms
        // after the two list forms.
        host.itemClick("toolbarap", "unfrozenbyattperiodbutton");
        assertEquals(List.of("wtte_attpersonchoice", "wtte_attperiodchoice"), shown.subList(2, 4).stream()
                .map(FormShowParameter::getFormId).collect(Collectors.toList()));
        // The attperinf picker becomes the fifth shown form, listing wtp_attfilebase. The org and
        // group fields checked below yield non-null instead.
        assertNull(host.f7("attperinf", 0));
        assertEquals("wtp_attfilebase", ((ListShowParameter) shown.get(4)).getBillFormId());
        for (String field : new String[]{"orgid", "con_adminorg", "con_affiliateadminorg", "con_empgroup"}) {
            assertNotNull(host.f7(field, 0));
        }
    }

    @Test
    void anOrganisationChosenInTheFilterKeepsOnlyItsRows() throws Throwable {
        Store.table("wtctd_attperiodtotal").stream().filter(total -> total.getLong("attfileid") == 32L)
                .forEach(total -> total.set("orgid", 2L));
        // openFiltered comes from AttReportDailyTest. The organisation field is named orgid in
        // this report, where the daily report uses con_org.
        IFormView view = AttReportDailyTest.openFiltered("wtte_attperiodtotallist", "con_showplan", 22L, "attperiodentry", 11L, "orgid", 1L);
        FormHost.of(view).query();
        ReportListModel rows = ((ReportList) view.getControl("reportlistap")).getReportModel();
        // File 32's total moves to org 2, so filtering on org 1 leaves the total row and the row
        // with key "41-11".
        assertEquals(List.of(2, "41-11"), List.of(rows.getRowCount(), rows.getRowData(1).getString("attperattperiodid")));
    }
}
