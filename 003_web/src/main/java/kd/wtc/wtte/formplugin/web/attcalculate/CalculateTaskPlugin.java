/*
 * Drives the form that creates an attendance calculation task. It collects the people to
 * calculate, shows them in an embedded list, checks the request and launches the task. People
 * enter the page cache in three ways: from ids passed in by the opening list in initTaskPageData,
 * from the F7 picker handled in closedCallBack, or from a rule condition resolved in
 * queryFilesAndPackage; deleteCalPersons takes them out again. The cache entries "ids" (fed to the
 * sub-list) and "personMap" (boid to auth fields, read when the request is built) are the shared
 * state. beforeDoOperation checks "calculate", afterDoOperation then calls startTask, and that
 * task's "taskCallBack" close sets a flag so beforeClosed refreshes the parent.
 */
package kd.wtc.wtte.formplugin.web.attcalculate;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.auth.HRAuthUtil;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.model.attfile.AttFileF7DateScope;
import kd.wtc.wtbs.business.personfilter.utils.JudgeConditionService;
import kd.wtc.wtbs.business.task.common.WTCSource;
import kd.wtc.wtbs.business.util.accountplan.AccountPlanUtil;
import kd.wtc.wtbs.business.util.attfilef7.AttFileF7Utils;
import kd.wtc.wtbs.business.web.WTCAttFileService;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.attfileauth.AttFileAuth;
import kd.wtc.wtbs.common.model.attfileauth.AttFileInfo;
import kd.wtc.wtte.business.attcalculate.AttCalculateService;
import kd.wtc.wtte.business.tietask.TieTaskHelper;
import kd.wtc.wtte.common.constants.IAttCalculateConstants;

/**
 * 功能描述：核算任务创建页面插件
 */
public class CalculateTaskPlugin extends HRDataBaseEdit implements ClickListener, IAttCalculateConstants {

    private static final Log logger = LogFactory.getLog(CalculateTaskPlugin.class);
    /**
     * Page size handed to the F7 attendance-file picker that the "add" operation opens.
     */
    private static final int F7_PAGE_SIZE = 90;

    private static String PREFIX = "attfile.wtp_attfilebase.";

    @Override
    public void registerListener(EventObject eventObject){
        super.registerListener(eventObject);
        // Sends item clicks from the toolbar with key toolbarap to this plugin.
        this.addItemClickListeners("toolbarap");
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);
        // Only a newly created page gets a version number, org, default plan and the initial
        // person sub-list.
        initTaskPageData();
    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Operation keys are compared case-insensitively in this method.
        String operateKey = ((FormOperate) args.getSource()).getOperateKey();
        // 添加人员
        if (HRStringUtils.equalsIgnoreCase(operateKey, "add")) {
            Date endDate = this.getModel().getDataEntity().getDate("enddate");
            // The picker's date scope needs an end date, so without one the method shows an error
            // and returns before opening the picker; the operation is not cancelled here.
            if (endDate == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("未填写“核算结束日期”，请先填写。", "CalculateTaskPlugin_0", "wtc-wtte-formplugin", new Object[0]));
                return;
            }

            String title = ResManager.loadKDString("添加核算人员", "CalculateTaskPlugin_1", "wtc-wtte-formplugin",
                    new Object[0]);
            // Files already in the cached "ids" set are excluded from the picker with a boid "not
            // in" filter, so people already chosen are not offered again.
            Set<Long> boIdSet = (Set<Long>) this.getCache().get("ids", Set.class);
            QFilter qFilter = new QFilter("boid", "not in",boIdSet);
            Date startDate = this.getModel().getDataEntity().getDate("startdate");
            // If no start date is set, both ends of the scope are the end date, so the picker
            // looks at that single day.
            AttFileF7DateScope dateScope = new AttFileF7DateScope(startDate == null ? endDate:startDate, endDate, true);
            // The picker is opened with action id "add", so its selection comes back through the
            // "add" branch of closedCallBack.
            AttFileF7Utils.openAttFileAuthCommon(Boolean.TRUE, this.getView(), this.getClass(),
                    new QFilter[]{qFilter}, null, "add", "wtp_attfilebasef7", title, dateScope, F7_PAGE_SIZE);

        } else if (HRStringUtils.equalsIgnoreCase(operateKey, "delete")) {
            // 删除核算人员
            this.deleteCalPersons();
        } else if (HRStringUtils.equalsIgnoreCase(operateKey, "calculate")) {
            // 开始核算之前取出缓存的人员，可能为空
            Set<Long> idSet = (Set<Long>) this.getCache().get("ids", Set.class);
            // && binds tighter than ||, so this reads as empty OR (exactly one element that is
            // 0L). For example {0} and an empty set both count as no person cached, but {0, 5}
            // does not.
            boolean noPersonCached = CollectionUtils.isEmpty(idSet) || idSet.size() == 1 && idSet.contains(0L);
            TargetCondition targetconditionap = (TargetCondition) this.getView().getControl("targetconditionap");
            // The rule-engine control returns the condition as JSON; a null value means no
            // condition was configured.
            String configJson = targetconditionap.getValue();
            // 如果选择信息 和 选择人员都为空的话 需要报错
            if(noPersonCached && configJson == null){
                this.getView().showErrorNotification(ResManager.loadKDString("“批量选择核算人员”和“补充选择人员”不能均为空，请按条件选择或单独选择人员进行核算。",
                        "CalculateTaskPlugin_2", "wtc-wtte-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
            // 配置了条件时进行校验
            if(configJson != null && !HRStringUtils.isEmpty(configJson)){
                // 调用该方法进行数据源配置表达式的结构验证
                Map<String, Object> checkRes = JudgeConditionService.checkConfigJson(configJson);
                // When the structure check fails, the service's own error message is shown and the
                // operation is cancelled.
                if(checkRes.get("isSucess") == Boolean.FALSE) {
                    this.getView().showErrorNotification(String.valueOf(checkRes.get("errorMsg")));
                    args.setCancel(true);
                    return;
                }
                RuleConditionInfo accessDto;
                try {
                    // The JSON is parsed a second time into RuleConditionInfo so the number of
                    // conditions can be checked below; a parse failure is logged, shown and
                    // cancels the operation.
                    accessDto = SerializationUtils.fromJsonString(configJson, RuleConditionInfo.class);
                } catch (Exception e) {
                    logger.error("无法解析数据源配置表达式:%s",e.getMessage());
                    this.getView().showErrorNotification(ResManager.loadKDString("无法解析数据源配置表达式。",
                            "CalculateTaskPlugin_6", "wtc-wtte-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }
                // A valid expression with zero conditions selects nobody, so together with an
                // empty person cache it is rejected the same way as a null condition.
                if(accessDto.getConditionList().size() == 0 && noPersonCached){
                    this.getView().showErrorNotification(ResManager.loadKDString("“批量选择核算人员”和“补充选择人员”不能均为空，请按条件选择或单独选择人员进行核算。",
                            "CalculateTaskPlugin_2", "wtc-wtte-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }
                // 按条件批量选择人员并写入缓存
                batchSelectPerson(configJson,accessDto);
            }
            // 校验许可
            AttCalculateService.checkCert("1C8H4/N38LCY","wtte_attcalculate", args, this.getCache(), this.getView());
        }

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();
        // "add" is the action id used when the picker was opened in beforeDoOperation.
        if (HRStringUtils.equals(actionId, "add")) {
            Object returnData = event.getReturnData();
            if (null == returnData){
                return;
            }
            Object[] attFileIds = ((ListSelectedRowCollection) returnData).getPrimaryKeyValues();
            // When buildPageCache returns true, the method returns without rebuilding the
            // sub-list.
            if(AttCalculateService.buildPageCache(attFileIds, this.getCache())) {return;}
            // A new embedded list replaces the one in the "personflex" container. Its page id is
            // stored as subPageId so deleteCalPersons reads selections from the list currently
            // shown.
            ListShowParameter evaParam = new ListShowParameter();
            this.getCache().put("subPageId", evaParam.getPageId());
            evaParam.getOpenStyle().setShowType(ShowType.InContainer);
            evaParam.getOpenStyle().setTargetKey("personflex");
            evaParam.setCustomParam("id", this.getCache().get("ids",Set.class));
            evaParam.setBillFormId("wtte_attfilebasequery");
            evaParam.setFormId("wtte_attfilebasequerylist");
            evaParam.setHasRight(true);
            this.getView().showForm(evaParam);
        }
        else if (HRStringUtils.equals(actionId, "taskCallBack")) {
            // The flag must be set before close(), because beforeClosed reads it to decide whether
            // the parent list is refreshed.
            this.getCache().put("calsuccess","true");
            this.getView().close();
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult operationResult = args.getOperationResult();
        String operateKey = args.getOperateKey();
        // 核算操作成功后
        if(Objects.nonNull(operationResult) && operationResult.isSuccess() && "calculate".equals(operateKey)){
            // 开始核算
            startTask();
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        super.beforeClosed(event);
        // 如果核算任务开始了 就刷新父页面
        if(HRStringUtils.equalsIgnoreCase("true",this.getCache().get("calsuccess",String.class))){
            // The parent view gets a "refresh" operation, and sendFormAction then sends the
            // parent's pending actions to the client.
            this.getView().getParentView().invokeOperation("refresh");
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }

    /**
     * A fresh HRPageCache is created around the form's page cache on every call. The methods here
     * share state only through that page cache.
     */
    private HRPageCache getCache() {
        return new HRPageCache(this.getPageCache());
    }

    /**
     * Expects "personMap" to be in the cache. Only its values, the per-person auth field maps, go
     * into the request; the boid keys are dropped.
     */
    private WTCTaskRequestStd getEvaluateRequest(HRPageCache cache, DynamicObject pageDy) {
        Map<Long, Map<String, Object>> shareDetail = (Map<Long, Map<String, Object>>) cache
                .get("personMap", Map.class);
        List<Map<String,Object>> personInfoList = shareDetail.values().stream().collect(Collectors.toList());
        // Dates, version and description come from the page entity. The source is fixed to MANUAL,
        // and false is always passed for the flag that follows it.
        return TieTaskHelper.getEvaluateRequest(pageDy.getDate("startdate"), pageDy.getDate("enddate"),pageDy.getString("version"),
                pageDy.getString("desc"), WTCSource.MANUAL, false, personInfoList);
    }

    private void initTaskPageData() {
        // 初始化时生成核算版本号
        String number = CodeRuleServiceHelper.getNumber("wtte_calresult",
                BusinessDataServiceHelper.newDynamicObject("wtte_calresult"), null);
        this.getView().getModel().setValue("version", number);

        // The org defaults to the org of the current request context.
        this.getView().getModel().setValue("org", Long.valueOf(RequestContext.get().getOrgId()));
        // 取默认参考计划
        this.getView().getModel().setValue("planid", AccountPlanUtil.queryDefaultPlanId());
        //从考勤档案列表传过来的人员主键id ids
        JSONArray ids = (JSONArray)this.getView().getFormShowParameter().getCustomParam("ids");
        // Round-tripping through JSON turns the custom parameter into a List<Long> whatever
        // numeric type its elements had; for example, an Integer 7 becomes 7L.
        List<Long> idSet= JSON.parseArray(JSON.toJSONString(ids), Long.class);
        if(!CollectionUtils.isEmpty(idSet)){
            AttCalculateService.buildPageCache(idSet.toArray(), this.getCache());
        }
        // The sub-list is shown even when no ids were passed, so subPageId always points at a live
        // embedded list after creation.
        ListShowParameter evaParam = new ListShowParameter();
        this.getCache().put("subPageId", evaParam.getPageId());
        evaParam.getOpenStyle().setShowType(ShowType.InContainer);
        evaParam.getOpenStyle().setTargetKey("personflex");
        evaParam.setCustomParam("id", this.getCache().get("ids",Set.class));
        evaParam.setBillFormId("wtte_attfilebasequery");
        evaParam.setFormId("wtte_attfilebasequerylist");
        evaParam.setHasRight(true);
        this.getView().showForm(evaParam);
    }


    private void deleteCalPersons() {
        // Rows are read from the sub-list that was last shown, found through the cached subPageId.
        IListView subView = (IListView)this.getView().getView(this.getCache().get("subPageId", String.class));
        if (HRObjectUtils.isEmpty(subView)) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择一行数据", "CalculateTaskPlugin_3",
                    "wtc-wtte-formplugin", new Object[0]));
            return;
        }
        ListSelectedRowCollection selectedRows = subView.getSelectedRows();
        if (selectedRows.isEmpty()) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择一行数据", "CalculateTaskPlugin_3",
                    "wtc-wtte-formplugin", new Object[0]));
            return;
        }
        this.getCache().remove("delete");
        // 获取主键id
        List<Long> delIdList = selectedRows.stream().map(item -> (Long)item.getPrimaryKeyValue()).collect(Collectors.toList());
        Set<Long> set = this.getCache().get("ids",Set.class);
        delIdList.forEach(set::remove);

        // 调取F7接口，传入主键集合
        List<Long> delBoIdList = AttFileF7Utils.getAttFileAuthList(delIdList).stream().map(auth -> auth.getAttFile().getBoid()).collect(Collectors.toList());
        Map<Long, Map<String, Long>> detailMap = (Map<Long, Map<String, Long>>) this.getCache().get("personMap", Map.class);
        delBoIdList.forEach(detailMap::remove);

        // 缓存中的key也可能是字符串形式
        List<String> delStrBoIdList = delBoIdList.stream().map(id -> String.valueOf(id)).collect(Collectors.toList());
        // Removing both forms covers either key type; for boid 101, both the key 101L and the key
        // "101" are removed.
        delStrBoIdList.forEach(detailMap::remove);
        // Both changed values are written back so that later reads, including the request built in
        // startTask, no longer see the deleted people.
        this.getCache().put("ids", set);
        this.getCache().put("personMap",detailMap);
        // The sub-list is rebuilt from the reduced set, and a new subPageId is stored for the next
        // delete.
        ListShowParameter evaParam = new ListShowParameter();
        this.getCache().put("subPageId", evaParam.getPageId());
        evaParam.getOpenStyle().setShowType(ShowType.InContainer);
        evaParam.getOpenStyle().setTargetKey("personflex");
        evaParam.setCustomParam("id", set);
        evaParam.setBillFormId("wtte_attfilebasequery");
        evaParam.setFormId("wtte_attfilebasequerylist");
        evaParam.setHasRight(true);
        this.getView().showForm(evaParam);
    }


    private void startTask() {
        // 检查核算日期合理
        DynamicObject dataEntity = this.getView().getModel().getDataEntity();
        Date expectStartDate = dataEntity.getDate("startdate");
        Date expectEndDate = dataEntity.getDate("enddate");
        // Dates are checked only when a start date is set. "after(new Date())" compares against
        // the current moment, time of day included.
        if(expectStartDate != null) {
            if (expectStartDate.after(new Date())) {
                this.getView().showErrorNotification(ResManager.loadKDString("核算开始日期不能大于今日", "CalculateTaskPlugin_4",
                        "wtc-wtte-formplugin", new Object[0]));
                return;
            }
            if (expectStartDate.after(new Date())) {
                this.getView().showErrorNotification(ResManager.loadKDString("核算开始日期不能大于今日", "CalculateTaskPlugin_4",
                        "wtc-wtte-formplugin", new Object[0]));
                return;
            }
            // Rejects a range whose end comes before its start; equal dates pass.
            if (expectEndDate.before(expectStartDate)) {
                this.getView().showErrorNotification(ResManager.loadKDString("核算结束日期不能早于核算开始日期", "CalculateTaskPlugin_5",
                        "wtc-wtte-formplugin", new Object[0]));
                return;
            }
        }
        // 构建任务
        // 更新考勤核算单
        long resultId = AttCalculateService.updateCalResult(dataEntity, this.getCache());
        WTCTaskRequestStd request = getEvaluateRequest(this.getCache(), dataEntity);

        // 构建任务参数
        Map<String,Object> paramMap = AttCalculateService.dynToReqMap(dataEntity,resultId);


        request.setParams(paramMap);
        request.setTaskId(resultId);

        // 调用考勤核算回调
        CloseCallBack closeCallBack = new CloseCallBack(this, "taskCallBack");
        AttCalculateService.startTask(request, this.getView(), closeCallBack);
    }


    // 按配置的条件查询考勤档案并写入缓存，条件为空时直接返回
    private boolean batchSelectPerson(String configJson, RuleConditionInfo accessDto){
        List<ConditionInfo> conditionList = accessDto.getConditionList();
        if(conditionList.size() == 0){
            return true;
        }
        queryFilesAndPackage(configJson);
        return true;
    }

    // 按条件查询考勤档案，并追加到人员缓存
    private void queryFilesAndPackage(String configJson){
        logger.info("CalculateTaskPlugin queryFilesAndPackage startTime:{}",String.valueOf(System.currentTimeMillis()));
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        Date endDate = this.getModel().getDataEntity().getDate("enddate");
        Date startDate = this.getModel().getDataEntity().getDate("startdate");
        // Keeps files whose validity range [bsed, bsled] overlaps the calculation period. For
        // example, a file valid from day 1 to day 10 and a period from day 5 to day 20 give 1 <=
        // 20 and 10 >= 5, so the file matches.
        QFilter endDateQF = new QFilter("bsed", "<=", endDate);
        if (startDate != null){
            endDateQF.and(new QFilter("bsled", ">=", startDate));
        }
        else{
            // Without a start date, the file only has to be valid on the end date itself.
            endDateQF.and(new QFilter("bsled", ">=", endDate));
        }
        RuleConditionInfo ruleCondition = JudgeConditionService.getRuleCondition(configJson);
        // Each condition becomes a QFilter on fields under the attfile.wtp_attfilebase prefix.
        // parseQFilter then combines them according to the condition's expression string.
        Map<String, QFilter> qFilters = JudgeConditionService.packageQFilter(ruleCondition, "attfile.wtp_attfilebase");
        QFilter qFilter = JudgeConditionService.parseQFilter(qFilters,ruleCondition.getConditionExpressStr());
        // The condition filter is ANDed with the date overlap filter, so a file must satisfy both.
        attFileQueryParam.setqFilter(qFilter.and(endDateQF));
        List<DynamicObject> attFiles = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        logger.info("CalculateTaskPlugin queryFilesAndPackage endTime:{}",String.valueOf(System.currentTimeMillis()));
        List<AttFileAuth> attFileAuthList = getAttFileAuthListByDyn(attFiles);
        // Two collections are built: cacheIds gets each file's vid for the "ids" set, and
        // filePersonMap gets each file's boid mapped to its auth fields. If a boid appears twice,
        // the later file's entry replaces the earlier one.
        Set<Long> cacheIds = Sets.newHashSetWithExpectedSize(attFileAuthList.size());
        Map<Long, Map<String, Object>> filePersonMap = new HashMap<>(attFileAuthList.size());
        attFileAuthList.forEach(fileAuth -> {
            cacheIds.add(fileAuth.getAttFile().getVid());
            filePersonMap.put(fileAuth.getAttFile().getBoid(), HRAuthUtil.getAuthFieldByAttFile(fileAuth));
        });

        // Both are appended to the existing cache rather than replacing it, so people picked by
        // hand or passed in stay selected.
        AttCalculateService.appendAttFileBaseIds2Cache(cacheIds, this.getCache());
        AttCalculateService.appendAttShareCache(filePersonMap, this.getCache());
    }

    /**
     * Turns attendance file rows into AttFileAuth objects, going through AttFileInfo to gather the
     * assignment, employee, file, compute-check and person parts. A null or empty input returns an
     * immutable empty list.
     */
    public static List<AttFileAuth> getAttFileAuthListByDyn(List<DynamicObject> attFiles) {

        if (attFiles == null || attFiles.size() ==0 ) return Collections.emptyList();

        List<AttFileInfo> attFileInfoList = new ArrayList(attFiles.size());

        for (DynamicObject dynamicObject : attFiles) {
            AttFileInfo attFileInfo = new AttFileInfo();
            attFileInfo.setAssign(WTCAttFileService.getAssign(dynamicObject));

            attFileInfo.setCmpEmp(WTCAttFileService.getCmpEmp(dynamicObject));

            attFileInfo.setAttFile(WTCAttFileService.getAttFile(dynamicObject));

            attFileInfo.setComputeCheck(WTCAttFileService.getComputeCheck(dynamicObject));

            attFileInfo.setAttPerson(WTCAttFileService.getAttPerson(dynamicObject));

            attFileInfoList.add(attFileInfo);
        }

        if (attFileInfoList.size() == 0) return Collections.emptyList();

        List<AttFileAuth> attFileAuthList = new ArrayList(attFileInfoList.size());

        for (AttFileInfo attFileInfo : attFileInfoList) {
            AttFileAuth attFileAuth = new AttFileAuth();

            // The auth boid is copied from the attendance file part, which is the same key used
            // for "personMap".
            attFileAuth.setBoid(attFileInfo.getAttFile().getBoid());
            attFileAuth.setAttPerson(attFileInfo.getAttPerson());
            attFileAuth.setAttFile(attFileInfo.getAttFile());
            attFileAuth.setCmpEmp(attFileInfo.getCmpEmp());
            attFileAuth.setAssign(attFileInfo.getAssign());
            attFileAuth.setComputeCheck(attFileInfo.getComputeCheck());


            attFileAuthList.add(attFileAuth);
        }

        return attFileAuthList;
    }
}
