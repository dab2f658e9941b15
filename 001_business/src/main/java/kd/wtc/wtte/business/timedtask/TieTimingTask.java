/*
 * Scheduled job that runs attendance calculation for the previous calendar day. execute works out
 * yesterday's first and last instants, loads the attendance files valid in that window without
 * permission checks, and stops if there are none. Otherwise it builds and saves a
 * calculation-result record. It then builds a request that carries the saved record's id as its
 * task id, along with authorization fields for each person, and dispatches it as the main task.
 * The record must be saved before the request is built, because the request needs the id that the
 * save returns.
 */
package kd.wtc.wtte.business.timedtask;

import com.google.common.collect.Maps;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.exception.KDException;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.wtc.wtbs.business.auth.HRAuthUtil;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.task.common.WTCSource;
import kd.wtc.wtbs.business.util.accountplan.AccountPlanUtil;
import kd.wtc.wtbs.business.util.duringcycle.PCycleDateUtil;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtte.business.attcalculate.AttCalculateService;
import kd.wtc.wtte.business.tietask.TieTaskHelper;

public class TieTimingTask extends AbstractTask {


    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // Job parameters are optional, and each missing one gets a default: a localized name, no
        // step saving, and an empty description.
        String name = (String) map.get("name");
        if (name == null) {
            name = ResManager.loadKDString("\u8003\u52e4\u6838\u7b97", "TieTimingTask_0", "wtc-wtte-business");
        }
        Boolean saveStep = (Boolean) map.get("savestep");
        if (saveStep == null) {
            saveStep = Boolean.FALSE;
        }
        String desc = (String) map.get("desc");
        if (desc == null) {
            desc = "";
        }
        // Both bounds are derived from this one instant, so they always fall on the same previous
        // day. For example, a run at 01:30 on the 10th covers the 9th, from midnight to its last
        // second.
        Date today = new Date();
        // 获取昨天0点
        Date expectStartDate = this.getPreDateZeroTime(today);
        // 获取昨天最后一秒
        Date expectEndDate = this.getPreDateLastTime(today);
        // The saved result record and the dispatched request share this one version string.
        String taskVersion = TieTaskHelper.generateTaskVersion();

        // 获取所有与人员档案有关的人员
        List<DynamicObject> preDateUsableAttFileList  = getAllAttFileByDate(expectStartDate, expectEndDate);
        // If the window has no attendance files, nothing is saved or dispatched.
        if (preDateUsableAttFileList.isEmpty()){
            return;
        }

        // 构建考勤套表，参数
        DynamicObject calResultDy = genCalResultDy(saveStep, desc, expectStartDate, expectEndDate, taskVersion);
        long taskId = AttCalculateService.saveOneCalResult(calResultDy);
        WTCTaskRequestStd request = getEvaluateRequest(name, saveStep, desc, expectStartDate, expectEndDate, taskVersion, taskId, preDateUsableAttFileList);
        // 创建主任务
        WTCTaskServiceHelper.dispatch(request);
    }

    /**
     * The helper fills in the dates, version, description, schedule source and person list.
     * setParams then supplies the number, name, saveStep and planId entries, and the saved
     * record's id becomes the task id.
     */
    private static WTCTaskRequestStd getEvaluateRequest(String name, Boolean saveStep, String desc, Date expectStartDate, Date expectEndDate, String taskVersion, long taskId,
                                                        List<DynamicObject> usableAttFileList) {

        Map<String, Object> paramMap = Maps.newHashMap();
        // 需要考勤核算记录的权限控制，需要记录核算id
        paramMap.put("number", taskId);
        paramMap.put("name", name);
        paramMap.put("saveStep", saveStep);
        // 账户方案
        paramMap.put("planId", AccountPlanUtil.queryDefaultPlanId());
        // Turns the loaded files into authorization-field maps, which form the request's person
        // list.
        List<Map<String, Object>> personInfoList = HRAuthUtil.getAuthFieldByAttFileDynBatch(usableAttFileList);
        WTCTaskRequestStd request = TieTaskHelper.getEvaluateRequest(expectStartDate, expectEndDate, taskVersion, desc, WTCSource.SCHEDULE, false, personInfoList);
        // 需要考勤核算记录的权限控制，需要记录核算id
        request.setParams(paramMap);
        request.setTaskId(taskId);
        request.setCreatorId(1L);
        return request;
    }

    /**
     * 获取所有人员档案
     */
    private static List<DynamicObject> getAllAttFileByDate(Date expectStartDate, Date expectEndDate) {

        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setStartDate(expectStartDate);
        attFileQueryParam.setEndDate(expectEndDate);
        // With permission checks off, every file valid in the window is returned, loaded with only
        // the shard-task property set.
        attFileQueryParam.setAuthCheck(false);
        attFileQueryParam.setProperties(HRAuthUtil.ATT_FILE_SHARD_TASK_PROPERTY);
        return AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
    }

    private static DynamicObject genCalResultDy(Boolean isSaveStep, String desc, Date expectStartDate, Date expectEndDate, String version) {
        // 往下为了生成套表
        long id = DB.genGlobalLongId();
        DynamicObject resultObject = new DynamicObject(MetadataServiceHelper.getDataEntityType("wtte_calresult"));
        resultObject.set("id", id);
        resultObject.set("taskid", id);
        // 开始日期与结束日期
        resultObject.set("begindate", expectStartDate);
        resultObject.set("enddate", expectEndDate);
        // 版本
        resultObject.set("version", version);
        // 评估属性
        resultObject.set("evaproperty", "2");
        resultObject.set("creator", 1);
        resultObject.set("createtime", new Date());
        resultObject.set("savestep", isSaveStep);
        // Falls back to a fixed organization value when the request context reports an org id of
        // 0.
        resultObject.set("org", RequestContext.get().getOrgId() == 0L ? "100000" : RequestContext.get().getOrgId());
        // 方案 id，核算定时任务就查询默认
        resultObject.set("planid", AccountPlanUtil.queryDefaultPlanId());
        resultObject.set("desc", desc);
        return resultObject;
    }

    private Date getPreDateZeroTime(Date date) {
        // Steps back one day and takes that day's start; getPreDateLastTime does the same but
        // takes the day's last moment.
        Date preDay = PCycleDateUtil.getNextDay(date, -1);
        return WTCDateUtils.getZeroDate(preDay);
    }

    private Date getPreDateLastTime(Date date) {
        Date preDay = PCycleDateUtil.getNextDay(date, -1);
        return WTCDateUtils.getDayLastDate(preDay);
    }
}
