/*
 * Drives a list of task detail rows for an accounting task. The opener passes two custom
 * parameters: "taskid" restricts the rows to one task, and "showtype" ("1" to "4") selects a
 * status filter together with a column order, a set of hidden columns and a set of pinned columns.
 * Each page of rows is handed to TieTaskExportService.setWtteInfo and given the same "operate"
 * text; clicking that column opens a details form in a new tab for the row's attendance file.
 * Clicking rows writes the selected rows' reference ids as JSON into the parent view's page cache.
 */
package kd.wtc.wtte.formplugin.web.attcalculate;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListColumn;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.caltask.common.tie.TieDetailStatus;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.web.attperiod.PerAttPeriodService;
import kd.wtc.wtbs.common.model.period.PerAttPeriodReport;
import kd.wtc.wtte.business.attcalculate.TieTaskExportService;
import kd.wtc.wtte.common.constants.IAttCalculateConstants;

/**
 * @Description 核算任务-任务明细
 */
public class TieTaskDetailList extends HRDataBaseList implements IAttCalculateConstants {
    private final static Log LOGGER = LogFactory.getLog(TieTaskDetailList.class);
    /**
     * Pinned columns for showtype "4" and also for any value other than "1" to "3", because the
     * account settings are the defaults before the switch.
     */
    private static final Set<String>  accountFixField = Collections.unmodifiableSet(Arrays.asList("operate",
            "tiestatus","attperson.name","attperson.number").stream().collect(Collectors.toSet()));
    /**
     * Pinned columns for showtype "1"; unlike the account set it has no "tiestatus" column.
     */
    private static final Set<String>  successFixFiled = Collections.unmodifiableSet(Arrays.asList("operate","attperson.name","attperson.number").stream().collect(Collectors.toSet()));
    /**
     * Pinned columns for showtype "2", which adds the "exinfo" column.
     */
    private static final Set<String>  failFixFiled = Collections.unmodifiableSet(Arrays.asList("operate","exinfo","attperson.name","attperson.number").stream().collect(Collectors.toSet()));

    /**
     * Showtype "3" pins the very same set object as showtype "2".
     */
    private static final Set<String> notAccountFixFiled = failFixFiled;

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        // Without a showtype the framework's column list is left exactly as it was.
        String showType = (String) getView().getFormShowParameter().getCustomParam("showtype");
        if (showType == null) {
            return;
        }
        List<IListColumn> list = args.getListColumns();
        List<IListColumn> result = new ArrayList<>(list.size());
        // Columns are indexed by field key; if two columns share a key, the later one wins.
        Map<String,IListColumn> map = new HashMap<>(list.size());
        for (IListColumn col:list){
            map.put(col.getListFieldKey(),col);
        }
        // These account settings stay in force when showtype is "4" or any unmatched value.
        List<String> listOrder = TieTaskExportService.accountOrder;
        Set<String> hideCol = TieTaskExportService.accountHideFiled;
        Set<String> fixCol = accountFixField;
        switch (showType) {
            case "1":
                listOrder = TieTaskExportService.successOrder;
                hideCol = TieTaskExportService.successHideFiled;
                fixCol = successFixFiled;
                break;
            case "2":
                listOrder = TieTaskExportService.failOrder;
                hideCol = TieTaskExportService.failHideFiled;
                fixCol = failFixFiled;
                break;
            case "3":
                listOrder = TieTaskExportService.notAccountOrder;
                hideCol = TieTaskExportService.notAccountHideFiled;
                fixCol = notAccountFixFiled;
                break;
            case "4":
                listOrder = TieTaskExportService.accountOrder;
                hideCol = TieTaskExportService.accountHideFiled;
                fixCol = accountFixField;
                break;
            default:
                break;
        }
        // The result follows listOrder, not the original order. Columns whose key is not in
        // listOrder are dropped, and keys with no column are skipped. Example: listOrder [a, b]
        // with columns [b, c] gives [b].
        for (String field:listOrder){
            IListColumn col = map.get(field);
            if (col != null){
                if (fixCol.contains(field)){
                    col.setFixed(true);
                }
                if (hideCol.contains(field)){
                    // A hidden column still goes into the result list, so it stays defined but is
                    // not shown.
                    col.setVisible(0);
                }
                result.add(col);
            }
        }
        // 重新设置
        args.setListColumns(result);
    }

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        Long taskId = (Long) getView().getFormShowParameter().getCustomParam("taskid");
        String showType = (String) getView().getFormShowParameter().getCustomParam("showtype");
        // With no taskid no custom filter is added at all, so the showtype status filter is
        // skipped as well.
        if (taskId == null){
            return;
        }
        QFilter qFilter = new QFilter("taskid","=",taskId);
        if (showType != null) {
            switch (showType) {
                case "1":
                    qFilter.and(new QFilter("tiestatus", "=", TieDetailStatus.SUCCESS.code));
                    break;
                case "2":
                    qFilter.and(new QFilter("tiestatus", "=", TieDetailStatus.FAIL.code));
                    break;
                case "3":
                    // Showtype "3" keeps rows whose status is outside the legal codes, and "4"
                    // keeps rows inside them. An unmatched showtype keeps only the task filter.
                    qFilter.and(new QFilter("tiestatus", "not in", TieDetailStatus.allLegalStatusCode()));
                    break;
                case "4":
                    qFilter.and(new QFilter("tiestatus", "in", TieDetailStatus.allLegalStatusCode()));
                    break;
                default:
                    break;
            }
        }
        event.addCustomQFilter(qFilter);
        LOGGER.info("CustomQFilter_query_after，CustomQFilter= {} ", event.getCustomQFilters());
        LOGGER.info("CustomQFilter_query_after，MergeQFilters= {} ", event.getMergeQFilters());
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // The provider is replaced by a subclass so that every page fetch, at any start and limit,
        // is post-processed before display.
        args.setListDataProvider(new ListDataProvider(){
            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                DynamicObjectCollection rows = super.getData(start, limit);
                // The fetched page is passed to setWtteInfo before the link text is written into
                // each row.
                TieTaskExportService.setWtteInfo(rows);
                for (DynamicObject row:rows){
                    // Every row gets the same localized text in "operate", the column that
                    // billListHyperLinkClick reacts to.
                    row.set("operate",ResManager.loadKDString("查看核算详情","TieTaskDetailList_2",
                            "wtc-wtte-formplugin"));
                }
                return rows;
            }
        });
    }


    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        /*
         * 点击事件处理
         */
        args.setCancel(true);
        super.billListHyperLinkClick(args);
        BillListHyperLinkClickEvent clickEvent = (BillListHyperLinkClickEvent) args.getHyperLinkClickEvent();
        // The row's primary key is cast to Long and used to load the detail under the "wtte_tie"
        // task type.
        Long detailId = (Long) clickEvent.getCurrentRow().getPrimaryKeyValue();
        String fieldName = args.getFieldName();
        // The field name is matched case-insensitively.
        if (HRStringUtils.equalsIgnoreCase(fieldName, "operate")) {
            String formId = "wtte_evadetails";
            FormShowParameter parameter = new FormShowParameter();
            parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            parameter.setFormId(formId);
            WTCCalTaskDetailEntity detail = WTCTaskServiceHelper.loadWTCCalTaskDetailEntity("wtte_tie",detailId);
            long attPersonId = detail.getAttPersonId();
            parameter.setCustomParam("CUS_PARAM_CURRENT_ATT_FILE_BO_ID",detail.getAttFileBoId());
            // 处理可见档案范围
            List<WTCCalTaskDetailEntity> detailList = WTCTaskServiceHelper.batchLoadTaskDetailByTaskIdAndSubTaskId("wtte_tie",detail.getTaskId(),0L,null);
            Set<Long> attFileBoIdSet = detailList.stream().map(ele->ele.getAttFileBoId()).collect(Collectors.toSet());
            parameter.setCustomParam("CUS_PARAM_VISIBLE_ATT_FILE_BO_ID_LIST",attFileBoIdSet);
            // 处理核算周期问题
            Date realCalStartDate = detail.getRealCalStartDate();
            // If the detail has no real start date, no period parameter is passed.
            if (realCalStartDate != null) {
                long tarTime = realCalStartDate.getTime();
                List<PerAttPeriodReport> periodReportList = PerAttPeriodService.getPerAttPeriodReportByPersonId(attPersonId);
                for (PerAttPeriodReport perAttPeriodReport: periodReportList){
                    long begin = perAttPeriodReport.getPerAttBeginDate().getTime();
                    long end = perAttPeriodReport.getPerAttEndDate().getTime();
                    // Periods are half-open: the begin is inclusive and the end exclusive. The
                    // first report that matches wins. Example: with begin 100, end 200 and tarTime
                    // 200 there is no match, so the loop moves on to the next report.
                    if (begin <= tarTime && end > tarTime ){
                        parameter.setCustomParam("CUS_PARAM_PERIOD_ID",perAttPeriodReport.getAttPeriodId());
                        break;
                    }
                }
            }
            // The form opens only for "operate" clicks; other fields do nothing after the cancel.
            getView().showForm(parameter);
        }
    }

    @Override
    public void listRowClick(ListRowClickEvent evt){
        super.listRowClick(evt);
        // 将选中明细的档案信息放到父页面缓存中保存下来
        Object[] rows = getSelectedRows().getPrimaryKeyValues();
        DynamicObject[] wtcTaskDetail = WTCTaskServiceHelper.batchLoadTaskDetailDynByPK("wtte_tie",rows);
        
        // Each selected detail becomes a map of fixed keys to reference ids, read with getLong on
        // the "id" of each reference field.
        List<Map<String, Object>> detailList = Arrays.asList(wtcTaskDetail).stream().map(dyn->{
            Map<String, Object> detailMap = Maps.newHashMapWithExpectedSize(16);
            detailMap.put("attPersonId",dyn.getLong("attperson.id"));// 考勤人员ID
            detailMap.put("attFileId",dyn.getLong("attfile.id"));// 考勤档案
            detailMap.put("attFileBoId",dyn.getLong("attfileboid"));// 考勤档案BoId
            detailMap.put("depEmpJobId",dyn.getLong("attpersonjob.id"));// 任职经历
            detailMap.put("attTagId",dyn.getLong("atttag.id"));// 考勤档案标签
            detailMap.put("position",dyn.getLong("position.id"));// 职位
            detailMap.put("job",dyn.getLong("job.id"));// 职务
            detailMap.put("managingScopeId",dyn.getLong("managingscope.id"));// 管理范围
            detailMap.put("company",dyn.getLong("company.id"));// 归属公司
            detailMap.put("adminorg",dyn.getLong("adminorg.id"));// 行政组织
            detailMap.put("affiliateAdminOrg",dyn.getLong("affiliateadminorg.id"));// 归属行政组织
            detailMap.put("agreedWorkplace",dyn.getLong("agreedlocation.id"));// 约定上班地点
            detailMap.put("workplace",dyn.getLong("workplace.id"));// 工作地点
            detailMap.put("org",dyn.getLong("org.id"));// 组织
            detailMap.put("empGroup",dyn.getLong("empgroup.id"));// 人员类型
            detailMap.put("dependency",dyn.getLong("dependency.id"));// 归属部门
            detailMap.put("dependencyType",dyn.getLong("dependencytype.id"));// 归属部门类型
            return detailMap;
        }).collect(Collectors.toList());
        // The whole list replaces any earlier "idset" entry in the parent page cache.
        getView().getParentView().getPageCache().put("idset", JSONObject.toJSONString(detailList));
    }

}
