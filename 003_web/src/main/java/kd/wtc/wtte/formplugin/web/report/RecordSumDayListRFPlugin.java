/*
 * Drives a day-level attendance record report form. It limits the organisation picker to permitted
 * organisations, works out the date window for attendance-file selection, checks and builds the
 * query filters, and sends toolbar operations and hyperlink clicks to other pages. A query passes
 * through verifyQuery, which needs a period or both own dates, then getQFilters, which adds
 * organisation and own-date values to the base filters, then afterQuery, which shows toolbar
 * items. A viewDetails click stores its row in selectedRow before invoking the viewdetails
 * operation, and afterDoOperation reads that row, so the field must be set first.
 */
package kd.wtc.wtte.formplugin.web.report;

import com.alibaba.fastjson.JSON;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportShowParameter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.wtc.wtbs.business.auth.HRAuthService;
import kd.wtc.wtbs.business.model.attfile.AttFileF7DateScope;
import kd.wtc.wtbs.business.web.DataBaseEditService;
import kd.wtc.wtbs.common.page.WtcOpenPageUtils;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtte.business.attrecord.AttReportComUtil;
import kd.wtc.wtte.business.attreport.AttReportService;
import kd.wtc.wtte.business.report.AttRecordSumListRFService;
import kd.wtc.wtte.business.viewcalsteps.AttRecordService;
import kd.wtc.wtte.common.model.BillQFilterModel;

/**
 * <h>考勤记录-日明细</h>
 */
public class RecordSumDayListRFPlugin extends RecordReportBaseFormPlugin implements
    BeforeF7SelectListener {

    private static final String ATT_ATTPERSON = "attperson";
    private static final HRBaseServiceHelper ATT_RECORD_SERVICE_HELPER = new HRBaseServiceHelper(
        "wtdtd_attrecord");

    /**
     * Row data of the latest viewDetails hyperlink click, kept so the viewdetails branch of
     * afterDoOperation can read person, date and file ids; it is not cleared after use.
     */
    private DynamicObject selectedRow;

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        FormShowParameter parameter = evt.getFormShowParameter();
        // Replaces the form caption with the localised text loaded under this resource key and
        // project.
        parameter.setCaption(
            ResManager.loadKDString("考勤记录-日明细", "RecordSumDayListRFPlugin_0", "wtc-wtte-formplugin"));
    }

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        BasedataEdit conOrg = this.getView().getControl("con_org");
        // Without this registration, beforeF7Select below would not receive events from the
        // con_org picker.
        conOrg.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        super.beforeF7Select(event);

        String name = event.getProperty().getName();
        if ("con_org".equals(name)) {
            // Restricts the con_org picker to organisations the user holds permission for on
            // wtdtd_attrecord in app wtte, matched on id; a null result adds no filter.
            QFilter authOrgQFilter = HRAuthService.getInstance().getAllPermOrgs("wtte", "wtdtd_attrecord", "id");
            if (authOrgQFilter!=null){
                event.addCustomQFilter(authOrgQFilter);
            }
        }

    }

    @Override
    protected QFilter getAuthAdminOrgQFilter() {
        // The department, affiliate organisation and employee group pickers all use the same
        // attendance-record view permission filter, each keyed on its own field name.
        return AttReportComUtil.getAttRecordF7ViewAuthQFilter("department");
    }

    @Override
    protected QFilter getAuthAffAdminOrgQFilter() {
         return AttReportComUtil.getAttRecordF7ViewAuthQFilter("affiliateadminorgid");
    }

    @Override
    protected QFilter getAuthEmpGroupQFilter() {
         return AttReportComUtil.getAttRecordF7ViewAuthQFilter("empgroup");
    }

    @Override
    protected AttFileF7DateScope getAttFileF7DateScope() {
        // Start is moved to the start of its day and end to the last moment of its day, so both
        // whole days count when ranges are compared.
        DynamicObject period = this.getModel().getDataEntity()
            .getDynamicObject("attperiodentry");
        Date start = this.getModel().getDataEntity().getDate("owndatestart");
        if (start != null) {
            start = WTCDateUtils.getZeroDate(start);
        }

        Date end = this.getModel().getDataEntity().getDate("owndateend");
        if (end != null) {
            end = WTCDateUtils.getDayLastDate(end);
        }

        // Example: period 1–31 Jan and own dates 20 Jan–10 Feb give a scope of 20 Jan 00:00 to the
        // end of 31 Jan, the later start and the earlier end.
        if (period != null && start != null && end != null) {
            Date pStart = WTCDateUtils.getZeroDate(period.getDate("begindate"));
            Date pEnd = WTCDateUtils.getDayLastDate(period.getDate("enddate"));
            // If the ranges do not overlap, no scope is built here and the method falls through to
            // return null.
            boolean hasIntersectionLCRC = WTCDateUtils.hasIntersectionLCRC(pStart, pEnd, start, end);
            if (hasIntersectionLCRC) {
                Date startDate = pStart.after(start) ? pStart : start;
                Date endDate = pEnd.before(end) ? pEnd : end;
                return new AttFileF7DateScope(startDate, endDate, true);
            }
        } else {
            // Reached when the period or either own date is missing. The period wins if present;
            // otherwise the own dates are used only when both are set.
            if (period != null) {
                Date pStart = WTCDateUtils.getZeroDate(period.getDate("begindate"));
                Date pEnd = WTCDateUtils.getDayLastDate(period.getDate("enddate"));
                return new AttFileF7DateScope(pStart, pEnd, true);
            }

            if (start != null && end != null) {
                    return new AttFileF7DateScope(start, end, true);
                }
            }

        // Null means no date scope: no period and an incomplete own-date range, or a period and
        // own dates that do not overlap.
        return null;
    }

    @Override
    public List<String> selectParam() {
        // The base class requests these fields (own date, person and person number) for the report
        // query.
        List<String> selectParam = new ArrayList(16);
        selectParam.add("owndate");
        selectParam.add("personid.number");
        selectParam.add("personid");
        return selectParam;
    }

    @Override
    public Map<String, Object> getQFilters() {
        FilterInfo filterInfo = this.getView().getQueryParam().getFilter();
        Map<String, Object> resMap = super.getQFilters();
        // Values come from the view's current query parameters, so showNotEvaPerson and notEvaBill
        // reuse whatever filter the user last queried. Own dates are passed as stored, without the
        // day truncation used for the picker scope.
        resMap.put("orgid", this.filterDyCollection(filterInfo, "con_org"));
        resMap.put("owndatestart", filterInfo.getDate("owndatestart"));
        resMap.put("owndateend", filterInfo.getDate("owndateend"));
        return resMap;
    }

    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        FilterInfo filterInfo = queryParam.getFilter();
        // The query is blocked only when there is no period and the own-date range is incomplete.
        // Example: no period, start 1 Jan, end empty gives true, so a tip is shown and false is
        // returned.
        boolean mustFlag = filterInfo.getDynamicObject("attperiodentry") == null && (filterInfo.getDate("owndatestart") == null || filterInfo.getDate("owndateend") == null);
        if (mustFlag) {
            this.getView().showTipNotification(ResManager.loadKDString("“考勤期间”与“归属日期“至少一个必填。", "RecordSumDayListRFPlugin_1", "wtc-wtte-formplugin"));
            return false;
        } else {
            return super.verifyQuery(queryParam);
        }
    }

    @Override
    public void afterQuery(ReportQueryParam queryParam) {
         super.afterQuery(queryParam);
        // After each query these toolbar items are made visible.
        this.getView().setVisible(Boolean.TRUE, new String[]{"notevaperson","baritemap2","baritemap3","exportexcel","refresh","close"});
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        // Operation keys not listed here are ignored.
        switch (operateKey) {
            case "notevaperson":
                this.showNotEvaPerson();
                break;
            case "notevabill":
                this.notEvaBill();
                break;
            case "modifyroster":
                FormShowParameter formRoster = DataBaseEditService.getFormShowParameter("wts_rosterview", ShowType.MainNewTabPage);
                this.getView().showForm(formRoster);
                break;
            case "modifyattfile":
                ListShowParameter listAttFile = DataBaseEditService.getListShowParameter("wtp_attfilebase", "wtp_attfilebasetreelist", ShowType.MainNewTabPage);
                // Tells the opened attendance-file list to check rights against app wtam.
                listAttFile.setCustomParam("checkRightAppId","wtam");
                this.getView().showForm(listAttFile);
                break;
            case "vacationbill":
                // The four bill operations each open a menu page under app wtam.
                WtcOpenPageUtils.openMenu(this.getView(), "wtabm_vaapply", "wtam");
                break;
            case "travelbill":
                WtcOpenPageUtils.openMenu(this.getView(), "wtam_busitripbill", "wtam");
                break;
            case "otbill":
                WtcOpenPageUtils.openMenu(this.getView(), "wtom_overtimeapplybill", "wtam");
                break;
            case "reissuebill":
                WtcOpenPageUtils.openMenu(this.getView(), "wtpm_supsignlist", "wtam");
                break;
            case "displayscheme":
                ListShowParameter displaySchemeList = DataBaseEditService.getListShowParameter("wtte_dailydetscheme",null, ShowType.MainNewTabPage);
                this.getView().showForm(displaySchemeList);
                break;
            case "viewdetails":
                // Relies on selectedRow set by the viewDetails branch of hyperLinkClick just
                // before it invoked this operation.
                long personId = selectedRow.getLong("personid");
                Date date = selectedRow.getDate("owndate");
                selectedRow.getLong("attfilevid");
                long attFileId = selectedRow.getLong("attfileid");
                FormShowParameter formShowParameter = DataBaseEditService.getFormShowParameter("wtte_evadetails", ShowType.MainNewTabPage);
                formShowParameter.setCustomParam("personid",personId);
                // The own date is passed as a formatted date-time string to be used as the details
                // page's begin date.
                formShowParameter.setCustomParam("CUS_PARAM_BEGIN_DATE", WTCDateUtils.date2Str(date,"yyyy-MM-dd HH:mm:ss"));
                formShowParameter.setCustomParam("CUS_PARAM_CURRENT_ATT_FILE_BO_ID",attFileId);
                this.getView().showForm(formShowParameter);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the list of people not evaluated, filtered with the report's current query filters.
     */
    private void showNotEvaPerson() {
        ListShowParameter notEvaPersonList = DataBaseEditService.getListShowParameter("wtte_notevaquerylist", null, ShowType.MainNewTabPage);
        Map<String, Object> qFilters = this.getQFilters();
        this.packUpNotEvaPersonListCustomParam(notEvaPersonList, qFilters);
        this.getView().showForm(notEvaPersonList);
    }

    private void notEvaBill() {
        FormShowParameter notEvaBill = DataBaseEditService.getFormShowParameter("wtte_notevabill", ShowType.MainNewTabPage);
        // The bill filter is derived from the current query filters. A null audit date stops the
        // page opening with an error, which says no person data exists in the chosen time range.
        // Otherwise the model is serialised with fastjson under billfilter.
        BillQFilterModel billQFilterModel = AttRecordSumListRFService.getEvaBillFilterModel(this.getQFilters());
        if (billQFilterModel.getAuditDate() == null) {
            this.getView().showErrorNotification(ResManager.loadKDString("所选择的时间范围内无人员数据。", "RecordSumDayListRFPlugin_2", "wtc-wtte-formplugin"));
            return;
        }
        notEvaBill.setCustomParam("billfilter", JSON.toJSONString(billQFilterModel));
        this.getView().showForm(notEvaBill);
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        // Clicks on row index 1 are ignored entirely.
        if (event.getRowIndex()==1){
            return;
        }

        String fieldName = event.getFieldName();
        // After this switch the attendance-item check below still runs for every field name,
        // including the three handled here.
        switch (fieldName) {
            case "operation":
                this.showPageAttrecord(event);
                break;
            case "viewDetails":
                this.selectedRow = event.getRowData();
                this.getView().invokeOperation("viewdetails");
                break;
            case "personid_name":
                AttRecordService.genShowAttFilePage(this, event, this.getView());
                break;
            default:
                break;
        }
        // The "attiem" entry maps attendance-item column keys. A click on one of those columns
        // opens that person's record for that single day and item.
        Map<String, String> attItemMap = (Map<String, String>)AttReportService.getAttItemAndColumnMap(this.getQueryParam()).get("attiem");
        if (attItemMap.containsKey(fieldName)) {
            DynamicObject rowData = event.getRowData();
            FilterInfo filterInfo = new FilterInfo();
            Object ownDate = rowData.get("owndate");

            try {
                // The own date is converted through its string form and parsed as yyyy-MM-dd. A
                // parse failure is rethrown as an unchecked exception.
                ownDate = HRDateTimeUtils.parseDate(String.valueOf(ownDate), "yyyy-MM-dd");
            } catch (ParseException exception) {
                throw new RuntimeException(exception);
            }

            if (ownDate != null) {
                filterInfo.addFilterItem("con_begindate", ownDate);
                filterInfo.addFilterItem("con_enddate", ownDate);
            }

            long attFileId = AttRecordService.getAttFileBoid(rowData.getLong("personid"));
            // A result of 0 means no attendance file was found for the person, so nothing opens
            // and no message is shown.
            if (attFileId == 0L) {
                return;
            }

            filterInfo.addFilterItem("con_attperson", attFileId);
            // The item id is taken from the column key through attIdDel.
            filterInfo.addFilterItem("con_attitem", AttReportService.attIdDel(fieldName));
            // The record page opens only when wtdtd_attrecord has matching data. Otherwise a tip
            // says accounting did not generate this item.
            if (this.hasData(filterInfo, "wtdtd_attrecord", true)) {
                AttRecordService.genShowRecord(this.getView(), filterInfo);
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("考勤核算未生成此项目，无法跳转。", "RecordSumDayListRFPlugin_3", "wtc-wtte-formplugin"));
            }
        }
    }

    /**
     * Opens the wtte_recordreport report in a new main tab, filtered to the row's attendance file
     * and a one-day range on its own date. This path uses the row's attfileid directly, while the
     * item-column path looks the file up by personid.
     */
    private void showPageAttrecord(HyperLinkClickEvent event) {
        DynamicObject row = event.getRowData();
        ReportShowParameter reportShowParameter = new ReportShowParameter();
        reportShowParameter.setFormId("wtte_recordreport");
        FilterInfo filterInfo = new FilterInfo();
        filterInfo.addFilterItem("con_attperson", row.getLong("attfileid"));
        filterInfo.addFilterItem("con_begindate", row.getDate("owndate"));
        filterInfo.addFilterItem("con_enddate", row.getDate("owndate"));
        ReportQueryParam queryParam = new ReportQueryParam();
        queryParam.setFilter(filterInfo);
        reportShowParameter.setQueryParam(queryParam);
        reportShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(reportShowParameter);

    }

}
