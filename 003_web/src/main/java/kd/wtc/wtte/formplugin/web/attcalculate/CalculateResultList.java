/*
 * Drives the attendance-calculation result list. It sorts rows newest task first and swaps in a
 * provider that fills the computed columns. It also reacts to toolbar operations and hyperlink
 * clicks. A successful "newcal" opens the calculation form. A successful "recal" takes the one
 * selected result and checks its task and creator, then builds a task request under a fresh id and
 * version, saves a new result row with that id and starts the task. Hyperlinks open the evaluation
 * log or the task form, and closing the task dialog refreshes the list.
 */
package kd.wtc.wtte.formplugin.web.attcalculate;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.task.common.WTCSource;
import kd.wtc.wtbs.business.task.common.WTCTaskRequest;
import kd.wtc.wtte.business.attcalculate.AttCalculateService;
import kd.wtc.wtte.common.constants.IAttCalculateConstants;

/**
 * 考勤核算结果
 */
public class CalculateResultList extends HRDataBaseList implements IAttCalculateConstants {
    /**
     * Shared, stateless helper bound to the "wtte_calresult" entity, used both to load rows for
     * clicks and recalculation and to save the new result row.
     */
    private static final HRBaseServiceHelper RESULT_HELPER = new HRBaseServiceHelper("wtte_calresult");
    /**
     * Maps each person-count hyperlink column to the tab key handed to the evaluation log as
     * "tabKey". billListHyperLinkClick only consults it for these four keys, so a new clickable
     * count column needs both an entry here and a case there.
     */
    private static final Map<String,String> FIELD_MAPPING = new HashMap<>(16);

    static{
        FIELD_MAPPING.put("taskid_succeedattperson","successaccounttab");
        FIELD_MAPPING.put("taskid_failedattperson","failaccounttab");
        FIELD_MAPPING.put("taskid_notrunattperson","notaccounttab");
        FIELD_MAPPING.put("taskid_runattperson","accounttab");
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        // The parent filter is applied first, then the order is set so the most recently started
        // calculation task appears at the top.
        super.setFilter(e);
        // 根据核算时间降序排列
        e.setOrderBy("taskid_startdate desc");
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // The custom provider adds the "totaskpage" link text and the readable "cost" duration to
        // every fetched page.
        args.setListDataProvider(new CalculateResultListProvider());
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Without registering "_toolbar_", toolbar clicks would not reach this plugin.
        this.addItemClickListeners(new String[]{"_toolbar_"});
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult operationResult = args.getOperationResult();
        String operateKey = args.getOperateKey();
        // Follow-up actions run only when the operation produced a result and it succeeded. Failed
        // operations and any other operate key do nothing here.
        if (Objects.nonNull(operationResult) && operationResult.isSuccess()) {
            switch (operateKey) {
                case "newcal":
                    newCalculate();
                    break;
                case "recal":
                    reCalculate();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Recalculation copies the selected result's settings and person details into a new task, so
     * exactly one row must be selected.
     */
    private void reCalculate() {
        BillList billList = (BillList) this.getControl("billlistap");
        ListSelectedRowCollection selectedRows = billList.getSelectedRows();
        // Both an empty selection and a multi-row selection are rejected with the same tip and
        // nothing is created.
        if (CollectionUtils.isEmpty(selectedRows) || selectedRows.size() > 1) {
            this.getView().showTipNotification(ResManager.loadKDString("目前支持单选操作。", "CalculateResultList_0", "wtc-wtte-formplugin", new Object[0]));
            return;
        }
        //查询原任务
        Long oldTaskId = (Long) selectedRows.get(0).getPrimaryKeyValue();
        //查询核算结果单
        DynamicObject calResult = RESULT_HELPER.loadDynamicObject(new QFilter("id", "=",
                selectedRows.get(0).getPrimaryKeyValue()));
        // If no result row matches the selected id, the method ends silently.
        if (!HRObjectUtils.isEmpty(calResult)) {
            DynamicObject task = calResult.getDynamicObject("taskid");
            if (HRObjectUtils.isEmpty(task)) {
                this.getView().showErrorNotification(ResManager.loadKDString("不存在核算任务，无法重新核算。", "CalculateResultList_1",
                        "wtc-wtte-formplugin", new Object[0]));
                return;
            }
            Long creatorId = HistoryEntityUtils.getDynamicObjectFieldId(calResult,"creator");
            long currUserId = RequestContext.get().getCurrUserId();
            // A creator id of 0 means no creator could be read, so it is rejected the same way as
            // a result created by another user.
            if(creatorId == 0L || creatorId!=currUserId){
                this.getView().showErrorNotification(ResManager.loadKDString("只能重算自己创建的考勤核算。", "CalculateResultList_2",
                        "wtc-wtte-formplugin", new Object[0]));
                return;
            }
            //获取新任务ID和版本号
            String version = getTaskVersion();
            // The same generated id becomes the new task id and, in save, both the primary key and
            // "taskid" of the new result row. Later recalculations rely on this when they treat a
            // result row's id as its task id, as the detail lookup below does.
            Long taskId = DB.genGlobalLongId();
            //获取核算任务的请求参数实体
            WTCTaskRequestStd request = new WTCTaskRequestStd();
            request.setTaskId(taskId);
            request.setTrial(false);
            request.setTaskId(taskId);
            request.setSource(WTCSource.MANUAL.getCode());
            request.setVersion(version);
            request.setDesc(getDesc(calResult));
            request.setCreatorId(RequestContext.get().getCurrUserId());
            request.setCategory("wtte_tie");
            // An empty begin date is passed as null rather than as whatever empty value the row
            // holds.
            request.setStartDate(HRObjectUtils.isEmpty(calResult.getDate("begindate"))?null:calResult.getDate("begindate"));
            request.setEndDate(calResult.getDate("enddate"));
            // Request parameters are rebuilt from the old result but tagged with the new task id.
            Map<String, Object> paramMap = AttCalculateService.dynToReqMap(calResult, taskId);
            request.setParams(paramMap);
            // Person details are copied from the old task (the selected row's id) under category
            // "wtte_tie", so the new run covers the same people.
            List<Map<String, Object>> details = WTCTaskServiceHelper.batchTaskDetailByTaskIdToMap("wtte_tie",oldTaskId);
            request.setDetail(details);
            // The new result row is written before the task starts. The "taskCallBack" close
            // callback then makes closedCallBack refresh the list so that row is shown.
            save(request,calResult);

            CloseCallBack closeCallBack = new CloseCallBack(this, "taskCallBack");
            //创建任务
            AttCalculateService.startTask(request, this.getView(), closeCallBack);

        }

    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Only a message box answered under the "recal" id triggers a refresh. Other confirmations
        // are left to the parent.
        if( "recal".equals(callBackId) ){
            this.getView().invokeOperation("refresh");
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        String actionId = e.getActionId();
        // "recal" and "taskCallBack" both end in a plain list refresh. Other action ids, including
        // "new_account", are not handled here.
        if( HRStringUtils.equals("recal",actionId) ){
            this.getView().invokeOperation("refresh");
        }  else if(HRStringUtils.equals(actionId, "taskCallBack")) {
            this.getView().invokeOperation("refresh");
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        String fieldName= args.getFieldName();
        BillListHyperLinkClickEvent clickEvent = (BillListHyperLinkClickEvent) args.getHyperLinkClickEvent();
        Long rowId = (Long) clickEvent.getCurrentRow().getPrimaryKeyValue();
        // The default hyperlink handling is cancelled so that only the forms opened below appear.
        // The row is reloaded to read its task id and version.
        args.setCancel(true);
        DynamicObject resultDy = RESULT_HELPER.loadDynamicObject(new QFilter[]{new QFilter("id", "=", rowId)});
        String version=resultDy.getString("version");

        switch (fieldName){
            case "version":
                // The version link opens the log on the overall "accounttab" tab.
                showCalculateLog(resultDy.getLong("taskid.id"), "accounttab",version);
                break;
            case "totaskpage":
                showTaskDetail(rowId);
                break;
            case "taskid_runattperson":
            case "taskid_succeedattperson":
            case "taskid_failedattperson":
            case "taskid_notrunattperson":
                // Each count column opens the log on its own tab. For example,
                // "taskid_failedattperson" gives "failaccounttab".
                String expectTag = FIELD_MAPPING.get(fieldName);
                showCalculateLog(resultDy.getLong("taskid.id"), expectTag,version);
                break;
            default:
                break;

        }
    }

    /**
     * Opens the calculation form in a new main tab as a new entry, passing source "1" and the
     * current org. The form reports back under "new_account" when closed.
     */
    private void newCalculate() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setFormId("wtte_attcalculate");
        parameter.setCustomParam("opstatus", "new");
        parameter.setCustomParam("source", "1");
        parameter.setCustomParam("org", RequestContext.get().getOrgId());
        parameter.setCloseCallBack(new CloseCallBack(this, "new_account"));
        this.getView().showForm(parameter);
    }

    private void showTaskDetail(Long rowId) {
        DynamicObject dynamicObject = RESULT_HELPER.queryOriginalOne("taskid", rowId);
        // A missing result row yields task id 0, and the task form is still opened with that key.
        Long taskId = dynamicObject == null ? 0L : dynamicObject.getLong("taskid");
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setFormId("wtte_tietask");
        parameter.setStatus(OperationStatus.VIEW);
        parameter.setPkId(taskId);
        this.getView().showForm(parameter);
    }


    public void showCalculateLog(Long taskId, String tabKey,String version) {
        // A null or 0 task id means the result has no task. A 3-second tip is shown instead of
        // opening the log.
        if (HRObjectUtils.isEmpty(taskId) || taskId == 0L) {
            this.getView().showTipNotification(ResManager.loadKDString("核算任务未创建","CalculateResultList_3","wtc-wtte-formplugin", new Object[0]), 3000);
            return;
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setFormId("wtte_evaluationlog");
        parameter.setCustomParam("tabKey", tabKey);
        parameter.setCustomParam("taskid", taskId);
        parameter.setCustomParam("calVersion",version);
        this.getView().showForm(parameter);

    }

    /**
     * Builds a fresh "wtte_calresult" row for the new task. It copies the period, evaluation
     * property, save step, org and plan from the old result, takes the version from the request,
     * and stamps the current user and time as creator and creation time.
     */
    private void save(WTCTaskRequest request,DynamicObject calResult){
        DynamicObject resultObject = new DynamicObject(MetadataServiceHelper.getDataEntityType("wtte_calresult"));
        //存储核算结果
        resultObject.set("id", request.getTaskId());
        resultObject.set("taskid", request.getTaskId());
        // The begin date is stored as a Date when present, and null otherwise.
        resultObject.set("begindate", calResult.getDate("begindate"));
        resultObject.set("enddate", calResult.getDate("enddate"));
        resultObject.set("version",request.getVersion());
        resultObject.set("evaproperty", calResult.getString("evaproperty"));
        resultObject.set("createtime", new Date());
        resultObject.set("creator", RequestContext.get().getCurrUserId());
        resultObject.set("savestep",calResult.get("savestep"));
        resultObject.set("org",calResult.get("org"));
        resultObject.set("planid",calResult.get("planid"));
        resultObject.set("desc",getDesc(calResult));
        RESULT_HELPER.saveOne(resultObject);
    }

    /**
     * 获取新任务版本号
     * @return String
     */
    private String getTaskVersion() {
        // The version number comes from the code rule of "wtte_calresult", applied to a new empty
        // object of that entity.
        return CodeRuleServiceHelper.getNumber("wtte_calresult", BusinessDataServiceHelper.newDynamicObject("wtte_calresult"),
                null);
    }
    /**
     * Returns an empty description when the old version compares equal to null. Otherwise it
     * returns the localized recalculation text with the old version filled in for %s.
     */
    private String getDesc(DynamicObject calResult) {
        String version=calResult.getString("version");
        return HRStringUtils.equalsIgnoreCase(version,null)?"":ResManager.loadKDString("重算%s。",
                "CalculateResultList_4", "wtc-wtte-formplugin", version);
    }

}
