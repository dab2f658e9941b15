/*
 * Supports tie evaluation tasks in three ways: it draws a new task version number from the code
 * rule for wtte_calresult, reduces attendance file versions to the newest one per business object,
 * and fills a standard task request. getVisibleAttFileBoNewestVersionList queries attendance
 * files, groups them by boid, and passes each group to filterAttFileBoNewestVersion, which keeps
 * the version with the latest bsed. getEvaluateRequest takes a version string, such as one from
 * generateTaskVersion, and records the current user as the creator.
 */
package kd.wtc.wtte.business.tietask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.task.common.WTCSource;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;

public final class TieTaskHelper {

    /**
     * 生成任务版本号
     *
     * @return 新产生的版本号
     */
    public static String generateTaskVersion() {
        // Creates a blank wtte_calresult object only so the code rule service can produce that
        // entity's next number; the object is not saved here.
        return CodeRuleServiceHelper.getNumber("wtte_calresult", BusinessDataServiceHelper.newDynamicObject("wtte_calresult"), null);
    }

    /**
     * Returns one attendance file per business object, its newest version by bsed. A null
     * collection means no boid filter, so every file the query returns is considered. An empty
     * collection returns an empty list without querying.
     */
    public static List<DynamicObject> getVisibleAttFileBoNewestVersionList(Collection<Object> attFileBoIdCollection) {

        List<DynamicObject> visibleAllAttFileVersion;
        if (attFileBoIdCollection == null) {
            visibleAllAttFileVersion = AttFileQueryServiceImpl.getInstance().queryAttFiles(new AttFileQueryParam());
        } else {
            if (attFileBoIdCollection.isEmpty()) {
                return Collections.emptyList();
            }
            // Ids may be any objects whose toString is numeric; for example, the String "42" and
            // the Long 42 both become 42L, and duplicates collapse in the set. A non-numeric value
            // throws NumberFormatException.
            Set<Long> boIdSet = attFileBoIdCollection.stream().map(boId -> Long.parseLong(boId.toString()))
                .collect(Collectors.toSet());
            AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
            attFileQueryParam.setSetBoIds(boIdSet);
            visibleAllAttFileVersion = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);

        }
        // 按员工分类
        Map<Long, List<DynamicObject>> visibleAttFileBoCluster = visibleAllAttFileVersion.stream().collect(Collectors.groupingBy(attFile -> (attFile.getLong("boid"))));

        // The result order follows the grouping map's iteration order, not the query order.
        List<DynamicObject> visibleAttFileBoNewestVersionList = new ArrayList<>(visibleAttFileBoCluster.size());

        // 筛选bo最新版本
        for (Map.Entry<Long, List<DynamicObject>> entry : visibleAttFileBoCluster.entrySet()) {
            List<DynamicObject> sameBoAttFileList = entry.getValue();
            DynamicObject boLastVersion = filterAttFileBoNewestVersion(sameBoAttFileList);
            visibleAttFileBoNewestVersionList.add(boLastVersion);
        }

        return visibleAttFileBoNewestVersionList;
    }

    /**
     * Keeps the element with the latest bsed. On a tie the earlier element stays, since only a
     * strictly later date replaces it; for bsed values t1 < t2 = t3, the t2 element is returned.
     * Both a null list and an empty list give null.
     */
    public static DynamicObject filterAttFileBoNewestVersion(List<DynamicObject> sameBoAttFileList) {
        if (sameBoAttFileList == null) {
            return null;
        }

        DynamicObject boLastVersion = null;
        for (DynamicObject attFile : sameBoAttFileList) {
            if (boLastVersion == null) {
                boLastVersion = attFile;
            } else if (boLastVersion.getDate("bsed").before(attFile.getDate("bsed"))) {
                boLastVersion = attFile;
            }
        }

        return boLastVersion;
    }

    /**
     * 获取考核计算任务请求
     */
    public static WTCTaskRequestStd getEvaluateRequest(Date expectStartDate, Date expectEndDate, String taskVersion, String desc, WTCSource source, boolean trial, List<Map<String, Object>> personInfoList) {
        WTCTaskRequestStd request = new WTCTaskRequestStd();
        request.setVersion(taskVersion);
        // Category wtte_tie marks the kind of task. The creator is the user of the current request
        // context, and the source is stored as its code.
        request.setCategory("wtte_tie");
        request.setCreatorId(RequestContext.get().getCurrUserId());
        request.setDesc(desc);
        request.setSource(source.getCode());
        request.setTrial(trial);
        request.setStartDate(expectStartDate);
        request.setEndDate(expectEndDate);
        request.setDetail(personInfoList);
        return request;
    }

}
