/*
 * Shows the outcome of one attendance calculation task and lets the task's creator rerun it. When
 * the form is created, the task id passed in by the opener loads the task's counters into the four
 * tab captions. The stored result record is copied into the form model, and the task's detail rows
 * are cached under "reCalSum". Switching tabs embeds a detail list filtered by a status code and
 * stores the tab key in the page cache, where the export operation reads it back. The rerun
 * operations save a new result record, then start a new task whose close callback refreshes the
 * parent view and closes this form.
 */
package kd.wtc.wtte.formplugin.web.attcalculate;

import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.report.ReportShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.task.common.WTCTaskEntity;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;
import kd.wtc.wtbs.business.task.repository.std.WTCTaskRepositoryStd;
import kd.wtc.wtte.business.attcalculate.AttCalculateService;
import kd.wtc.wtte.business.attcalculate.TieTaskExportService;
import kd.wtc.wtte.common.constants.IAttCalculateConstants;

/**
 * 类名: CalculateLogPlugin
 * 描述: 核算情况插件。
 */
public class CalculateLogPlugin extends HRDataBaseEdit implements TabSelectListener, IAttCalculateConstants {

    /** 核算结果表 */
    private static final HRBaseServiceHelper RESULT_HELPER = new HRBaseServiceHelper("wtte_calresult");

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Without this registration the tab control never calls tabSelected, so no detail list
        // would ever be embedded.
        Tab tabAp = this.getView().getControl("tabap");
        tabAp.addTabSelectListener(this);
        // Both click and item-click listeners are registered on the toolbar so that itemClick
        // receives the report buttons.
        this.addClickListeners("toolbarap");
        this.addItemClickListeners("toolbarap");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        Container baseInfo = this.getView().getControl("baseinfo");
        // The basic information panel starts collapsed so the tabs with the detail lists get the
        // space.
        baseInfo.setCollapse(true);
        // Runs after the base class has created the model, because initLogPageData writes fields
        // into the data entity.
        this.initLogPageData();
    }

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        //拿到切换到的tab页key
        String tabKey = tabSelectEvent.getTabKey();
        // The opener must pass "taskid" as a Long; any other type makes this cast throw.
        Long taskId = (Long) this.getView().getFormShowParameter().getCustomParam("taskid");
        // This is the start date copied from the result record by initLogPageData.
        Date beginDate = this.getModel().getDataEntity().getDate("begindate");
        // Each known tab key maps to a status code passed on as "showtype": successaccounttab
        // gives "1", failaccounttab "2", notaccounttab "3" and accounttab "4". Other keys open
        // nothing and leave the cached tab key unchanged.
        switch (tabKey) {
            case "successaccounttab":
                this.showCalculateLogList("successaccounttab", taskId, "1", beginDate);
                break;
            case "failaccounttab":
                this.showCalculateLogList("failaccounttab", taskId, "2", beginDate);
                break;
            case "notaccounttab":
                this.showCalculateLogList("notaccounttab", taskId, "3", beginDate);
                break;
            case "accounttab":
                this.showCalculateLogList("accounttab", taskId, "4", beginDate);
                break;
            default:
                break;
        }
    }


    /**
     * 菜单项点击
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String operate = evt.getItemKey();
        // Both toolbar items open a report by form id only; any other item key does nothing here.
        switch (operate) {
            case "daydetail":
                this.genShowReport("wtte_dailydetailslist");
                break;
            case "durationsum":
                this.genShowReport("wtte_attperiodtotallist");
                break;
            default:
                break;
        }
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult operationResult = args.getOperationResult();
        String operateKey = args.getOperateKey();
        // Nothing is done for a missing or unsuccessful operation result, so a rerun or export
        // only follows an operation that itself succeeded.
        if (Objects.nonNull(operationResult) && operationResult.isSuccess()) {
            switch (operateKey) {
                case "calall":
                    // "reCalSum" holds the task's detail rows cached by initLogPageData, so calall
                    // reruns the whole set.
                    List<Map<String, Object>> taskDetails = (List<Map<String, Object>>) this.getCache().get("reCalSum", List.class);
                    if (CollectionUtils.isEmpty(taskDetails)) {
                        this.getView().showErrorNotification(ResManager.loadKDString("不存在核算人员",
                                "CalculateLogPlugin_0", "wtc-wtte-formplugin",
                                new Object[0]));
                        return;
                    }
                    executeTask(taskDetails, true);
                    break;
                case "calselect":
                    // "idset" is read from the same page cache; when it is absent or empty, a
                    // notification is shown and no task starts.
                    List<Map<String, Object>> details = (List<Map<String, Object>>) this.getCache().get("idset", List.class);
                    if (CollectionUtils.isEmpty(details)) {
                        this.getView().showErrorNotification(ResManager.loadKDString("未选择核算人员。",
                                "CalculateLogPlugin_1", "wtc-wtte-formplugin",
                                new Object[0]));
                        return;
                    }
                    // false selects the partial rerun message in executeTask.
                    executeTask(details, false);
                    break;
                case "export":
                    String version = (String) this.getView().getFormShowParameter().getCustomParam("calVersion");
                    Long taskId = (Long) this.getView().getFormShowParameter().getCustomParam("taskid");
                    // Reads back the key of the last tab opened by showCalculateLogList, so the
                    // export follows the tab on display.
                    String tabKey = (String) this.getCache().get("tabKey", String.class);
                    TieTaskExportService.doExport(this.getView(), tabKey, taskId, version);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 执行核算任务。
     *
     * @param list  任务明细
     * @param isAll 是否全部重算。
     */
    private void executeTask(List<Map<String, Object>> list, boolean isAll) {
        // The model's "taskid" reference is set by initLogPageData from the result record, so this
        // needs that load to have run first.
        long oldTaskId = this.getModel().getDataEntity().getDynamicObject("taskid").getLong("id");
        WTCTaskRepository tieTaskRepository = new WTCTaskRepositoryStd("wtte_tie");
        WTCTaskEntity wtcTaskEntity = tieTaskRepository.loadTaskByTaskId(oldTaskId, WTCTaskRepository.NO_CUSTOM_CONDITION);
        long creatorId = wtcTaskEntity.getCreatorId();
        long currUserId = RequestContext.get().getCurrUserId();
        // A rerun goes ahead only when the loaded task has a nonzero creator equal to the current
        // user. Otherwise the else branch shows an error and nothing is saved or started.
        if(creatorId != 0 && creatorId==currUserId){
            DynamicObject resultObject = new DynamicObject(MetadataServiceHelper.getDataEntityType("wtte_calresult"));
            // One generated id serves as both the primary key and the task id of the new result
            // record, and the request below reuses it, so the record and the new task share the
            // same id.
            Long taskId = DB.genGlobalLongId();
            String preVersion = (String) this.getView().getFormShowParameter().getCustomParam("calVersion");
            // The new version number comes from the coding rule of the result entity, applied to a
            // fresh empty object.
            String version = CodeRuleServiceHelper.getNumber("wtte_calresult",
                    BusinessDataServiceHelper.newDynamicObject("wtte_calresult"), null);
            resultObject.set("id", taskId);
            resultObject.set("taskid", taskId);
            // The start date is stored as a Date (or null), the same value the request below gets.
            resultObject.set("begindate", this.getModel().getDataEntity().getDate("begindate"));
            resultObject.set("enddate", this.getModel().getDataEntity().getDate("enddate"));
            resultObject.set("version", version);
            resultObject.set("evaproperty", this.getModel().getDataEntity().getString("evaproperty"));
            resultObject.set("creator", RequestContext.get().getCurrUserId());
            resultObject.set("createtime", new Date());
            // The save step, plan and org are copied from the model so that the rerun keeps the
            // settings of the original calculation.
            resultObject.set("savestep", this.getModel().getDataEntity().get("savestep"));
            resultObject.set("planid", this.getModel().getDataEntity().get("planid"));
            resultObject.set("org", this.getModel().getDataEntity().get("org"));
            String messageStr = isAll ? ResManager.loadKDString("重算%s。", "CalculateLogPlugin_3"
                    , "wtc-wtte-formplugin", new Object[0]) : ResManager.loadKDString("部分重算%s。", "CalculateLogPlugin_4"
                    , "wtc-wtte-formplugin", new Object[0]);
            // Locale.ROOT formatting puts the previous version into the message; with preVersion
            // "A", the full rerun text "重算%s。" becomes "重算A。".
            String desc = String.format(Locale.ROOT, messageStr, preVersion);
            resultObject.set("desc", desc);
            // The result record is saved before the task is started, so it exists even if starting
            // the task fails.
            RESULT_HELPER.saveOne(resultObject);
            WTCTaskRequestStd request = new WTCTaskRequestStd();
            request.setTaskId(taskId);
            request.setVersion(version);
            request.setDesc(desc);
            request.setCategory("wtte_tie");
            request.setCreatorId(RequestContext.get().getCurrUserId());
            request.setDetail(list);
            // The new task keeps the source code of the original task.
            request.setSource(wtcTaskEntity.getSource().getCode());
            request.setTrial(false);
            Date startDate = HRObjectUtils.isEmpty(this.getModel().getDataEntity().getDate("begindate")) ? null : this.getModel().getDataEntity().getDate("begindate");
            request.setStartDate(startDate);
            request.setEndDate(this.getModel().getDataEntity().getDate("enddate"));
            // The calculation parameters are built from the current model together with the new
            // task id.
            Map<String, Object> paramMap = AttCalculateService.dynToReqMap(this.getModel().getDataEntity(), taskId);
            request.setParams(paramMap);
            // "taskCallBack" is the action id that closedCallBack checks before it refreshes the
            // parent view.
            CloseCallBack closeCallBack = new CloseCallBack(this, "taskCallBack");
            AttCalculateService.startTask(request, this.getView(), closeCallBack);
        }else{
            this.getView().showErrorNotification(ResManager.loadKDString("只能重算自己创建的考勤核算。", "CalculateLogPlugin_2", "wtc-wtte-formplugin",
                    new Object[0]));
        }


    }



    /**
     * 获取列表
     * @param targetKey tab key
     * @param taskId 任务id
     * @param type 类型
     * @param beginDate 开始日期
     */
    public void showCalculateLogList(String targetKey, Long taskId, String type, Date beginDate) {
        ListShowParameter accountParam = new ListShowParameter();
        //设置页面打开样式为内嵌关系
        accountParam.getOpenStyle().setShowType(ShowType.InContainer);
        //设置target容器标识
        accountParam.getOpenStyle().setTargetKey(targetKey);
        // The embedded list receives the task id, the status code and the start date as custom
        // parameters.
        accountParam.setCustomParam("taskid", taskId);
        accountParam.setCustomParam("showtype", type);
        accountParam.setCustomParam("begindate", beginDate);
        accountParam.setShowTitle(false);
        accountParam.setBillFormId("wtte_tietaskdetail");
        accountParam.setFormId("wtbs_rimlesslist");
        // The key is cached before the form is shown, so a later export uses the tab that was
        // opened last.
        this.getCache().put("tabKey", targetKey);
        this.getView().showForm(accountParam);
        // Refreshes this view so the newly embedded list is displayed.
        this.getView().updateView();
    }

    public void genShowReport(String formId) {
        ReportShowParameter parameter = new ReportShowParameter();
        // The report opens in a new main tab with no parameters other than its form id.
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setFormId(formId);
        this.getView().showForm(parameter);
    }


    private HRPageCache getCache() {
        // Each call makes a new wrapper, but all of them sit over the same page cache, so values
        // put in one request can be read in later ones.
        return new HRPageCache(this.getPageCache());
    }


    /**
     * 初始化页面
     */
    private void initLogPageData() {
        FormShowParameter parameter = this.getView().getFormShowParameter();
        Long taskId = (Long) parameter.getCustomParam("taskid");
        // Loads the calculation task whose counters label the tabs and whose version goes into the
        // model.
        WTCCalTaskEntity wtcTaskEntity = WTCTaskServiceHelper.loadTaskByTaskId("wtte_tie", taskId, WTCTaskRepository.NO_CUSTOM_CONDITION);
        // The tab pages are addressed by position, so the tab needs at least four pages, ordered
        // as participating, succeeded, failed and not participating. Each caption gets the
        // matching count.
        Tab tab = this.getView().getControl("tabap");
        ((TabPage) tab.getItems().get(0)).setText(new LocaleString(ResManager.loadKDString("参与核算档案（%s）",
                "CalculateLogPlugin_5", "wtc-wtte-formplugin",
                new Object[]{wtcTaskEntity.getRunAttFile()})));
        ((TabPage) tab.getItems().get(1)).setText(new LocaleString(ResManager.loadKDString("核算成功（%s）",
                "CalculateLogPlugin_6", "wtc-wtte-formplugin",
                new Object[]{wtcTaskEntity.getSucceedAttFile()})));
        ((TabPage) tab.getItems().get(2)).setText(new LocaleString(ResManager.loadKDString("核算失败（%s）",
                "CalculateLogPlugin_7", "wtc-wtte-formplugin",
                new Object[]{wtcTaskEntity.getFailedAttFile()})));
        ((TabPage) tab.getItems().get(3)).setText(new LocaleString(ResManager.loadKDString("未参与核算档案（%s）",
                "CalculateLogPlugin_8", "wtc-wtte-formplugin",
                new Object[]{wtcTaskEntity.getNotRunAttFile()})));
        //切换tab页
        String tabKey = (String) parameter.getCustomParam("tabKey");
        // An optional "tabKey" custom parameter preselects a tab; when it is empty, the default
        // tab stays active.
        if (HRStringUtils.isNotEmpty(tabKey)) {
            tab.activeTab(tabKey);
        }
        // The stored result record is found by task id, and its fields fill the model below.
        DynamicObject result = RESULT_HELPER.loadDynamicObject(new QFilter[]{new QFilter("taskid", "=", taskId)});
        this.getModel().getDataEntity().set("version", wtcTaskEntity.getVersion());
        // This is the reference that executeTask later reads the original task id from.
        this.getModel().getDataEntity().set("taskid", result.getDynamicObject("taskid"));
        this.getModel().getDataEntity().set("savestep", result.get("savestep"));
        this.getModel().getDataEntity().set("begindate", result.getDate("begindate"));
        this.getModel().getDataEntity().set("enddate", result.getDate("enddate"));
        this.getModel().getDataEntity().set("calstatus", result.getString("calstatus"));
        this.getModel().getDataEntity().set("tietaskstatus", result.getString("tietaskstatus"));
        this.getModel().getDataEntity().set("desc", result.get("desc"));
        this.getModel().getDataEntity().set("planid", result.get("planid"));
        this.getModel().getDataEntity().set("org", result.get("org"));
        // Caches all detail rows of the task for the calall operation.
        List<Map<String, Object>> details = WTCTaskServiceHelper.batchTaskDetailByTaskIdToMap("wtte_tie", taskId);
        this.getCache().put("reCalSum", details);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();
        // Only the callback of a started task refreshes the parent view and pushes that action to
        // it.
        if(HRStringUtils.equals(actionId, "taskCallBack")){
            this.getView().getParentView().invokeOperation("refresh");
            this.getView().sendFormAction(this.getView().getParentView());
        }
        // This form closes after any child form closes, whatever its action id.
        this.getView().close();
    }
}
