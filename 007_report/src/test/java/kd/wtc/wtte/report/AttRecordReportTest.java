/*
 * Drives two reports through the form host: wtte_recordreport for detail records and
 * wtte_recordsumreport for summary records. Both are queried by attendance period 11 or refused
 * with a tip. The tests check captions, filter columns, row values and column flags, then click
 * the hyperlink cells. A click either opens another form, recorded in the view's shown forms, or
 * adds a notification. Some tests change the store between clicks, by deleting a record or saving
 * calculation steps, to see how a link reacts to data that changed after the query.
 */
package kd.wtc.wtte.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.ReportColumn;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.entity.report.FilterInfo;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.host.Metadata;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.form.IFormView;
import kd.bos.host.FormHost;
import kd.bos.host.Store;
import kd.bos.report.ReportList;
import kd.bos.report.ReportListModel;
import kd.bos.report.ReportOperationColumn;
import kd.bos.report.ReportShowParameter;

/** The detail records (wtte_recordreport) and period summary records (wtte_recordsumreport) reports through the form host. */
class AttRecordReportTest {

    @BeforeEach
    void start() throws Exception {
        // The reset restores the records that some tests delete or edit, so those changes never
        // reach another test.
        Store.reset("/attreport-record-data.json");
        RequestContext.set(7L, 1L);
    }

    private static IFormView open(String formId) {
        ReportShowParameter parameter = new ReportShowParameter();
        parameter.setFormId(formId);
        return FormHost.open(parameter);
    }

    /** The report opened and queried for period 11. */
    private static IFormView queried(String formId) throws Throwable {
        IFormView view = open(formId);
        // Setting the period before querying is what lets the query run.
        // aSummaryWithoutPeriodAndADetailWithOneDateAreRefused shows the tips given otherwise.
        view.getModel().setValue("con_attperiod", 11L);
        FormHost.of(view).query();
        return view;
    }

    private static ReportListModel rows(IFormView view) {
        // Rows are read from the model of the reportlistap grid, so they reflect the most recent
        // query on that view.
        return ((ReportList) view.getControl("reportlistap")).getReportModel();
    }

    private static ReportColumn column(IFormView view, String key) {
        // The call to get() throws when no column has the key, which fails the test rather than
        // returning null.
        return (ReportColumn) FormHost.of(view).getReportColumns().stream().filter(c -> key.equals(c.getFieldKey())).findFirst().get();
    }

    @Test
    void detailRecordsOfAPeriod() throws Throwable {
        IFormView view = open("wtte_recordreport");
        assertEquals("考勤记录-明细项目", view.getFormShowParameter().getCaption());
        FilterGrid grid = view.getControl("filtergridap");
        // The filter grid must offer these three columns, compared by caption and in this order.
        assertEquals(List.of("归属日期", "考勤档案", "考勤项目"), grid.getFilterColumns().stream().map(c -> c.get("fieldCaption")).collect(Collectors.toList()));
        view.getModel().setValue("con_attperiod", 11L);
        FormHost.of(view).query();
        assertEquals(2, rows(view).getRowCount());
        DynamicObject first = rows(view).getRowData(0);
        // Row 0 is detail record 7000000701. attitemtype comes back as the text "true" or "false",
        // and showcalculate carries the caption of its link.
        assertEquals(List.of(7000000701L, "1", "true", "核算步骤"), List.of(first.getLong("id"), first.getString("valuestring"),
                first.getString("attitemtype"), first.getString("showcalculate")));
        assertEquals("false", rows(view).getRowData(1).getString("attitemtype"));
        assertTrue(column(view, "owndate").isFreeze());
        assertTrue(column(view, "showhistory").isHide());
        // The operation column is expected at index 7 of the column list. Adding a column before
        // it would shift the index and make this cast fail.
        ReportOperationColumn operations = (ReportOperationColumn) FormHost.of(view).getReportColumns().get(7);
        assertEquals(List.of("showcalculate"), operations.getOperationColItems().stream().map(OperationColItem::getOperationKey).collect(Collectors.toList()));
    }

    @Test
    void aDetailRecordsItemAndShiftCellsOpenTheirPagesUntilItIsDeleted() throws Throwable {
        IFormView view = queried("wtte_recordreport");
        FormHost host = FormHost.of(view);
        // Row 1 is clicked after deleting record 7000000701, the id read at getRowData(0), so the
        // row numbers passed to hyperLinkClick here count from 1.
        host.hyperLinkClick("reportlistap", "attitemvid", 1);
        host.hyperLinkClick("reportlistap", "shiftvid", 2);
        // The delete happens after the query, so the grid still shows the record. The next click
        // must give the re-query error instead of opening the shift.
        Store.delete("wtdtd_attrecord", new QFilter("id", "=", 7000000701L));
        host.hyperLinkClick("reportlistap", "shiftvid", 1);
        List<FormShowParameter> shown = ((FormView) view).getShownForms();
        // Only two forms are shown, so the third click, on the deleted record, opened nothing.
        assertEquals(List.of("wtbd_attitem", 9000000501L, "wtbd_shift", 6000000602L), List.of(shown.get(0).getFormId(),
                ((BillShowParameter) shown.get(0)).getPkId(), shown.get(1).getFormId(), ((BillShowParameter) shown.get(1)).getPkId()));
        assertEquals(List.of("数据已更新，请重新查询数据。"), ((FormView) view).getErrorNotifications());
    }

    @Test
    void summaryRecordsOfAPeriodAreRoundedToTheItemsAccuracy() throws Throwable {
        IFormView view = open("wtte_recordsumreport");
        assertEquals("考勤记录-汇总项目", view.getFormShowParameter().getCaption());
        view.getModel().setValue("con_attperiod", 11L);
        FormHost.of(view).query();
        assertEquals(2, rows(view).getRowCount());
        // assertEquals compares BigDecimal with equals, which includes scale. The second value
        // must therefore come back as 3 with no decimals, rounded to its item's accuracy like
        // 7.46.
        assertEquals(List.of(new BigDecimal("7.46"), new BigDecimal("3")), List.of(rows(view).getRowData(0).getBigDecimal("value"),
                rows(view).getRowData(1).getBigDecimal("value")));
        assertTrue(column(view, "showsumhistory").isHide());
    }

    @Test
    void aSummaryWithoutPeriodAndADetailWithOneDateAreRefused() throws Throwable {
        IFormView sum = open("wtte_recordsumreport");
        // The summary is refused even with both dates set, because it needs a period. The detail
        // report accepts either a period or dates, but a single begin date is refused.
        sum.getModel().setValue("con_begindate", new Date());
        sum.getModel().setValue("con_enddate", new Date());
        FormHost.of(sum).query();
        assertEquals(List.of("请输入”考勤期间“"), ((FormView) sum).getTipNotifications());
        IFormView detail = open("wtte_recordreport");
        detail.getModel().setValue("con_begindate", new Date());
        FormHost.of(detail).query();
        assertEquals(List.of("”考勤期间“和”归属日期“至少填一个。"), ((FormView) detail).getTipNotifications());
        // Neither refused query leaves any rows in its grid.
        assertEquals(0, rows(sum).getRowCount() + rows(detail).getRowCount());
    }

    @Test
    void calculationStepsAndHistoryOfADetailRecord() throws Throwable {
        IFormView view = queried("wtte_recordreport");
        FormHost host = FormHost.of(view);
        host.hyperLinkClick("reportlistap", "showcalculate", 1);
        // The first click happens before any steps are stored, so it gives a tip and opens
        // nothing.
        assertEquals(List.of("核算任务未存储核算步骤。"), ((FormView) view).getTipNotifications());
        DynamicObject steps = new DynamicObject(Metadata.type("wtte_datajson"));
        steps.set("personid", 5000000041L);
        steps.set("owndate", rows(view).getRowData(0).getDate("owndate"));
        steps.set("version", "v1");
        // The steps are stored for row 0's person and owndate with version v1. Every record's
        // versionid is set to v1 so that the next click finds them and opens the step view.
        Store.save(steps);
        Store.table("wtdtd_attrecord").forEach(record -> record.set("versionid", "v1"));
        host.hyperLinkClick("reportlistap", "showcalculate", 1);
        // Clearing the id and saving again stores a second steps row for the same person, date and
        // version. The next click reports this as a duplicate version.
        steps.set("id", null);
        Store.save(steps);
        host.hyperLinkClick("reportlistap", "showcalculate", 1);
        Store.delete("wtdtd_attrecord", new QFilter("id", "=", 7000000701L));
        host.hyperLinkClick("reportlistap", "showcalculate", 1);
        // The errors appear in click order: the duplicate version first, then the re-query error
        // after the record was deleted.
        assertEquals(List.of("存在重复核算版本，请检查计算任务报告。", "数据已更新，请重新查询数据。"), ((FormView) view).getErrorNotifications());
        host.hyperLinkClick("reportlistap", "showhistory", 2);
        List<FormShowParameter> shown = ((FormView) view).getShownForms();
        assertEquals(List.of("wtte_viewcalculatestep", "wtte_attrecordlist"), shown.stream().map(FormShowParameter::getFormId).collect(Collectors.toList()));
        // The step view receives the person id and the version id as custom params.
        assertEquals(List.of(5000000041L, "v1"), List.of(shown.get(0).getCustomParam("personid"), shown.get(0).getCustomParam("versionid")));
        assertEquals("wtdtd_attrecordhis", ((ListShowParameter) shown.get(1)).getBillFormId());
    }

    @Test
    void aSummaryRecordOpensItsDetailRecordsAndItsHistory() throws Throwable {
        IFormView view = queried("wtte_recordsumreport");
        FormHost host = FormHost.of(view);
        host.hyperLinkClick("reportlistap", "showdetails", 1);
        host.hyperLinkClick("reportlistap", "showsumhistory", 1);
        List<FormShowParameter> shown = ((FormView) view).getShownForms();
        assertEquals(List.of("wtte_recordreport", "wtte_attrecordlist"), shown.stream().map(FormShowParameter::getFormId).collect(Collectors.toList()));
        // The summary row opens the detail report with its period, person 4000000031 and item
        // 9000000501 as the filter.
        FilterInfo details = ((ReportShowParameter) shown.get(0)).getQueryParam().getFilter();
        assertEquals(List.of(11L, 4000000031L, 9000000501L), List.of(details.getLong("con_attperiod"), details.getLong("con_attperson"),
                details.getLong("con_attitem")));
        // The detail report opens on that record's filter: its query gives the person's records of that item.
        IFormView opened = view.getView(shown.get(0).getPageId());
        // Querying the opened report uses that passed filter. The empty tip list shows the filter
        // passes the detail report's own period-or-date check.
        FormHost.of(opened).query();
        assertEquals(List.of(), ((FormView) opened).getTipNotifications());
        assertEquals(List.of(1, 7000000701L), List.of(rows(opened).getRowCount(), rows(opened).getRowData(0).getLong("id")));
        // The history link of a summary row opens the list of wtctd_attperiodtotal, while a detail
        // row's history opens wtdtd_attrecordhis.
        assertEquals("wtctd_attperiodtotal", ((ListShowParameter) shown.get(1)).getBillFormId());
    }
}
