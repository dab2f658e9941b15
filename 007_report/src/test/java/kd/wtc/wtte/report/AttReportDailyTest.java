/*
 * Drives the daily details report through the form host. A query needs a display scheme and either
 * a period or a full date range. It returns a total row first, then rows per attendance file and
 * day, with one column per item keyed attitem_ followed by the item id. The tests click cells,
 * toolbar buttons and filter pickers, and check the forms opened, the filters or custom params
 * passed to them, and the notifications shown. openFiltered is also used by AttReportPeriodTest to
 * open a report whose fields start with given values.
 */
package kd.wtc.wtte.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;
import kd.bos.host.Metadata;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.list.ListShowParameter;
import kd.bos.list.ListView;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.bill.BillShowParameter;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.IFormView;
import kd.bos.host.FormHost;
import kd.bos.host.Store;
import kd.bos.entity.report.ReportColumn;
import kd.bos.report.ReportList;
import kd.bos.report.ReportListModel;
import kd.bos.report.ReportShowParameter;

/** The daily details report (wtte_dailydetailslist) through the form host. */
class AttReportDailyTest {

    @BeforeEach
    void start() throws Exception {
        Store.reset("/attreport-daily-data.json");
        RequestContext.set(7L, 1L);
    }

    private static IFormView open() {
        ReportShowParameter parameter = new ReportShowParameter();
        parameter.setFormId("wtte_dailydetailslist");
        return FormHost.open(parameter);
    }

    /** A report opened with a filter (key, value, ...): it starts with those values in its fields. */
    static IFormView openFiltered(String formId, Object... keysAndValues) {
        FilterInfo filter = new FilterInfo();
        // The arguments alternate key and value: ("con_org", 1L) adds one filter item. An odd
        // count throws on the missing value, and a key that is not a String fails the cast.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            filter.addFilterItem((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        ReportQueryParam query = new ReportQueryParam();
        query.setFilter(filter);
        ReportShowParameter parameter = new ReportShowParameter();
        parameter.setFormId(formId);
        // The filter travels in the query param. The opened report reads its starting field values
        // from it, so a query can run without setting anything.
        parameter.setQueryParam(query);
        return FormHost.open(parameter);
    }

    @Test
    void aPeriodGivesOneRowPerFileAndDayWithItemColumnsAndATotalRow() throws Throwable {
        IFormView view = open();
        view.getModel().setValue("con_showplan", 21L);
        view.getModel().setValue("attperiodentry", 11L);
        FormHost.of(view).query();
        ReportListModel rows = ((ReportList) view.getControl("reportlistap")).getReportModel();
        // Four rows are returned: the total row at index 0, then three data rows.
        assertEquals(4, rows.getRowCount());
        DynamicObject total = rows.getRowData(0);
        assertEquals("全部总计", total.getString("seq"));
        // The total row sums each item column: 7 for item 501 and 3 for item 502. The first data
        // row, file 4000000031, contributes 1 and 3.
        assertEquals(List.of(7, 3), List.of(total.getInt("attitem_501"), total.getInt("attitem_502")));
        DynamicObject first = rows.getRowData(1);
        assertEquals(List.of(4000000031L, 1, 3), List.of(first.getLong("attfileid"), first.getInt("attitem_501"), first.getInt("attitem_502")));
        // An item column's caption comes from its item, which is how a test can find it by field
        // key.
        assertEquals("迟到", FormHost.of(view).getReportColumns().stream().map(c -> (ReportColumn) c)
                .filter(c -> "attitem_501".equals(c.getFieldKey())).findFirst().get().getCaption().toString());
    }

    @Test
    void noSchemeOrNoPeriodAndOneDateIsRefusedWithItsTip() throws Throwable {
        IFormView view = open();
        view.getModel().setValue("attperiodentry", 11L);
        FormHost.of(view).query();
        view.getModel().setValue("con_showplan", 21L);
        view.getModel().setValue("attperiodentry", null);
        view.getModel().setValue("owndatestart", new Date());
        FormHost.of(view).query();
        // The first query lacks a scheme, and the second has a scheme but only a start date and no
        // period. Each adds one tip, in that order, and neither fills the grid.
        assertEquals(List.of("“显示方案”必填。", "“考勤期间”与“归属日期“至少一个必填。"), ((FormView) view).getTipNotifications());
        assertEquals(0, ((ReportList) view.getControl("reportlistap")).getReportModel().getRowCount());
    }

    @Test
    void rowLinksDrillDownToRecordsEvaluationAndTheAttendanceFile() throws Throwable {
        IFormView view = open();
        view.getModel().setValue("con_showplan", 21L);
        view.getModel().setValue("attperiodentry", 11L);
        FormHost host = FormHost.of(view);
        host.query();
        host.hyperLinkClick("reportlistap", "attitem_501", 3);
        host.hyperLinkClick("reportlistap", "attitem_502", 3);
        // Of the five clicks, only the attitem_502 click on row 3 gives this tip. The other four
        // each open one form, in click order.
        assertEquals(List.of("考勤核算未生成此项目，无法跳转。"), ((FormView) view).getTipNotifications());
        host.hyperLinkClick("reportlistap", "operation", 4);
        host.hyperLinkClick("reportlistap", "viewDetails", 3);
        host.hyperLinkClick("reportlistap", "personid_name", 3);
        List<FormShowParameter> shown = ((FormView) view).getShownForms();
        assertEquals(List.of("wtte_recordreport", "wtte_recordreport", "wtte_evadetails", "wtp_attfilebase"),
                shown.stream().map(FormShowParameter::getFormId).collect(Collectors.toList()));
        FilterInfo items = ((ReportShowParameter) shown.get(0)).getQueryParam().getFilter();
        // Row 3 belongs to file 4000000032, and the item id is passed as the string "501" rather
        // than a long.
        assertEquals(List.of(4000000032L, "501"), List.of(items.getLong("con_attperson"), items.getString("con_attitem")));
        FilterInfo day = ((ReportShowParameter) shown.get(1)).getQueryParam().getFilter();
        // The operation cell of row 4 belongs to file 4000000031. It opens the detail report
        // limited to that row's day through con_enddate.
        assertEquals(List.of(4000000031L, "2026-01-06"), List.of(day.getLong("con_attperson"), String.format("%tF", day.getDate("con_enddate"))));
        // The evaluation details receive the person id, the begin date as a formatted string and
        // the file id as custom params, not as a filter.
        assertEquals(List.of(5000000042L, "2026-01-05 00:00:00", 4000000032L), List.of(shown.get(2).getCustomParam("personid"),
                shown.get(2).getCustomParam("CUS_PARAM_BEGIN_DATE"), shown.get(2).getCustomParam("CUS_PARAM_CURRENT_ATT_FILE_BO_ID")));
        assertEquals(4000000032L, ((BillShowParameter) shown.get(3)).getPkId());
    }

    @Test
    void toolbarOpensTheListsAndBillsAndHidesFreezingWhenItIsOff() throws Throwable {
        // A wtbs app parameter with frozen set to false is saved before the report opens. It is
        // read at opening and hides the frozen button.
        DynamicObject frozenOff = new DynamicObject(Metadata.type("appparam"));
        frozenOff.set("appid", "wtbs");
        frozenOff.set("frozen", false);
        Store.save(frozenOff);
        IFormView view = open();
        assertFalse(((FormView) view).isVisible("frozenbutton"));
        view.getModel().setValue("con_showplan", 21L);
        view.getModel().setValue("attperiodentry", 11L);
        FormHost host = FormHost.of(view);
        host.query();
        host.invokeOperation("notevabill");
        // The first notevabill runs while no record has a calculatedate. It gives this error and
        // opens nothing. Copying owndate into calculatedate on every record lets the same key open
        // its form in the loop.
        assertEquals(List.of("所选择的时间范围内无人员数据。"), ((FormView) view).getErrorNotifications());
        Store.table("wtdtd_attrecord").forEach(record -> record.set("calculatedate", record.getDate("owndate")));
        // Each key opens exactly one form, in loop order. List forms are compared by their bill
        // form id, other forms by form id.
        for (String key : new String[]{"notevabill", "notevaperson", "modifyroster", "modifyattfile", "vacationbill", "travelbill",
                "otbill", "reissuebill", "displayscheme"}) {
            host.invokeOperation(key);
        }
        List<FormShowParameter> shown = ((FormView) view).getShownForms();
        assertEquals(List.of("wtte_notevabill", "wtte_notevaquerylist", "wts_rosterview", "wtp_attfilebase", "wtabm_vaapply",
                "wtam_busitripbill", "wtom_overtimeapplybill", "wtpm_supsignlist", "wtte_dailydetscheme"), shown.stream()
                .map(p -> p instanceof ListShowParameter ? ((ListShowParameter) p).getBillFormId() : p.getFormId()).collect(Collectors.toList()));
        Object billFilter = shown.get(0).getCustomParam("billfilter");
        assertTrue(billFilter.toString().contains("auditDate"));
        // firstbsed holds the period's first and last day as two date strings.
        assertEquals(List.of("2026-01-01", "2026-01-31"), shown.get(1).getCustomParam("firstbsed"));
    }

    @Test
    void theAttendanceFilePickerOpensInThePeriodAndItsChoiceComesBackIntoTheFilter() throws Throwable {
        IFormView view = open();
        view.getModel().setValue("attperiodentry", 11L);
        // For attperinf the f7 call yields null, and the file picker appears as the last shown
        // form. The org and group fields checked at the end yield non-null instead.
        assertNull(FormHost.of(view).f7("attperinf", 0));
        List<FormShowParameter> shown = ((FormView) view).getShownForms();
        ListShowParameter picker = (ListShowParameter) shown.get(shown.size() - 1);
        assertEquals("wtp_attfilebase", picker.getBillFormId());
        FormView pickerView = (FormView) view.getView(picker.getPageId());
        // The picker offers both files of period 11, in id order.
        assertEquals(List.of(4000000031L, 4000000032L), FormHost.of(pickerView).getListRows().stream()
                .map(row -> row.getLong("id")).collect(Collectors.toList()));
        FormHost.of(pickerView).selectRows(4000000032L);
        // Returning the selected rows and closing the picker writes the choice into attperinf.
        // Each row of that field holds the chosen file id under fbasedataid_id.
        pickerView.returnDataToParent(((ListView) pickerView).getSelectedRows());
        pickerView.close();
        DynamicObjectCollection chosen = (DynamicObjectCollection) view.getModel().getValue("attperinf");
        assertEquals(List.of(4000000032L), chosen.stream().map(row -> row.getLong("fbasedataid_id")).collect(Collectors.toList()));
        // The query reads the file chosen: its rows alone, under the total row.
        view.getModel().setValue("con_showplan", 21L);
        FormHost.of(view).query();
        ReportListModel rows = ((ReportList) view.getControl("reportlistap")).getReportModel();
        // With file 4000000032 chosen, the grid has two rows: the total row, then that file's
        // single row.
        assertEquals(List.of(2, 4000000032L), List.of(rows.getRowCount(), rows.getRowData(1).getLong("attfileid")));
        for (String field : new String[]{"con_adminorg", "con_org", "con_affiliateadminorg", "con_empgroup"}) {
            assertNotNull(FormHost.of(view).f7(field, 0));
        }
    }

    @Test
    void anOrganisationChosenInTheFilterKeepsOnlyItsRows() throws Throwable {
        // File 4000000032's records move to org 2. Filtering on org 1 then leaves the total row
        // and the two rows of file 4000000031.
        Store.table("wtdtd_attrecord").stream().filter(record -> record.getLong("attfileid") == 4000000032L)
                .forEach(record -> record.set("orgid", 2L));
        IFormView view = openFiltered("wtte_dailydetailslist", "con_showplan", 21L, "attperiodentry", 11L, "con_org", 1L);
        FormHost.of(view).query();
        ReportListModel rows = ((ReportList) view.getControl("reportlistap")).getReportModel();
        assertEquals(List.of(3, 4000000031L, 4000000031L), List.of(rows.getRowCount(), rows.getRowData(1).getLong("attfileid"),
                rows.getRowData(2).getLong("attfileid")));
    }
}
