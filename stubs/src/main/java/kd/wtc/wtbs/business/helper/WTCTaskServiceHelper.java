// Replacement of the outside module kd.wtc.wtbs: dispatching a task, recorded in the store for the engine that runs it, and reading it back.
package kd.wtc.wtbs.business.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Metadata;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;

/**
 * A dispatched task of a category (e.g. "wtte_tie") is one <category>task row (its id is the task
 * id), its details split into <category>subtask rows of at most SUB_TASK_SIZE persons, and one
 * <category>taskdetail row per person, waiting. The calculation engine that then runs the
 * sub-tasks is outside and not part of this stand-in.
 */
public final class WTCTaskServiceHelper {

    private static final int SUB_TASK_SIZE = 500;

    /** Detail key (as HRAuthUtil gives it) -> field of the detail row. */
    private static final Map<String, String> DETAIL_FIELDS = new LinkedHashMap<>();

    static {
        DETAIL_FIELDS.put("attPersonId", "attperson");
        DETAIL_FIELDS.put("attFileId", "attfile");
        DETAIL_FIELDS.put("attFileBoId", "attfileboid");
        DETAIL_FIELDS.put("depEmpJobId", "attpersonjob");
        DETAIL_FIELDS.put("attTagId", "atttag");
        DETAIL_FIELDS.put("position", "position");
        DETAIL_FIELDS.put("job", "job");
        DETAIL_FIELDS.put("managingScopeId", "managingscope");
        DETAIL_FIELDS.put("company", "company");
        DETAIL_FIELDS.put("adminorg", "adminorg");
        DETAIL_FIELDS.put("affiliateAdminOrg", "affiliateadminorg");
        DETAIL_FIELDS.put("agreedWorkplace", "agreedlocation");
        DETAIL_FIELDS.put("workplace", "workplace");
        DETAIL_FIELDS.put("org", "org");
        DETAIL_FIELDS.put("empGroup", "empgroup");
        DETAIL_FIELDS.put("dependency", "dependency");
        DETAIL_FIELDS.put("dependencyType", "dependencytype");
    }

    private WTCTaskServiceHelper() {
    }

    /** The task of the category with that id that meets the conditions, with its details; null when there is none. */
    public static WTCCalTaskEntity loadTaskByTaskId(String category, Long taskId, QFilter[] customConditions) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("id", "=", taskId));
        if (customConditions != null) {
            filters.addAll(Arrays.asList(customConditions));
        }
        List<DynamicObject> tasks = Store.load(category + "task", filters.toArray(new QFilter[0]));
        return tasks.isEmpty() ? null : new WTCCalTaskEntity(tasks.get(0), Store.load(category + "taskdetail", new QFilter("taskid", "=", taskId)));
    }

    /** The sub-tasks of the task that meet the conditions (null: none), by their index. */
    public static List<WTCCalSubTaskEntity> batchLoadSubTaskByTaskId(String category, long taskId, QFilter[] customConditions) {
        List<DynamicObject> rows = Store.load(category + "subtask", withTask(taskId, customConditions));
        rows.sort(Store.order("index"));
        return rows.stream().map(WTCCalSubTaskEntity::new).collect(Collectors.toList());
    }

    /** The detail with that id; null when there is none. */
    public static WTCCalTaskDetailEntity loadWTCCalTaskDetailEntity(String category, Long detailId) {
        DynamicObject detail = Store.find(category + "taskdetail", detailId);
        return detail == null ? null : new WTCCalTaskDetailEntity(detail);
    }

    /** The details of the task (of one sub-task; 0: of all) that meet the conditions (null: none). */
    public static List<WTCCalTaskDetailEntity> batchLoadTaskDetailByTaskIdAndSubTaskId(String category, long taskId, long subTaskId,
            QFilter[] customConditions) {
        List<QFilter> filters = new ArrayList<>(Arrays.asList(withTask(taskId, customConditions)));
        if (subTaskId != 0L) {
            filters.add(new QFilter("subtaskid", "=", subTaskId));
        }
        return Store.load(category + "taskdetail", filters.toArray(new QFilter[0])).stream().map(WTCCalTaskDetailEntity::new)
                .collect(Collectors.toList());
    }

    /** The detail rows with those ids, in the order of the ids (ids not found left out). */
    public static DynamicObject[] batchLoadTaskDetailDynByPK(String category, Object[] detailIds) {
        List<DynamicObject> rows = new ArrayList<>(detailIds.length);
        for (Object id : detailIds) {
            DynamicObject detail = Store.find(category + "taskdetail", id);
            if (detail != null) {
                rows.add(detail);
            }
        }
        return rows.toArray(new DynamicObject[0]);
    }

    /** The details of the task as the request carried them: one map a file, keyed as HRAuthUtil gives them. */
    public static List<Map<String, Object>> batchTaskDetailByTaskIdToMap(String category, Long taskId) {
        List<Map<String, Object>> details = new ArrayList<>();
        for (DynamicObject row : Store.load(category + "taskdetail", new QFilter("taskid", "=", taskId))) {
            Map<String, Object> detail = new LinkedHashMap<>();
            DETAIL_FIELDS.forEach((key, field) -> detail.put(key, row.getLong(field)));
            details.add(detail);
        }
        return details;
    }

    private static QFilter[] withTask(long taskId, QFilter[] customConditions) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("taskid", "=", taskId));
        if (customConditions != null) {
            filters.addAll(Arrays.asList(customConditions));
        }
        return filters.toArray(new QFilter[0]);
    }

    /** Records the task; a request without a task id gets a new one. */
    public static void dispatch(WTCTaskRequestStd request) {
        String category = request.getCategory();
        if (request.getTaskId() == 0L) {
            request.setTaskId(Store.nextId());
        }
        long taskId = request.getTaskId();
        List<Map<String, Object>> details = request.getDetail() == null ? Collections.emptyList() : request.getDetail();
        int subTaskCount = (details.size() + SUB_TASK_SIZE - 1) / SUB_TASK_SIZE;
        Date now = new Date();
        String waiting = WTCTaskDetailStatus.WAIT.getCode();

        DynamicObject task = new DynamicObject(Metadata.type(category + "task"));
        task.set("id", taskId);
        task.set("taskid", taskId);
        task.set("category", category);
        task.set("version", request.getVersion());
        task.set("name", request.getParams() == null ? null : request.getParams().get("name"));
        task.set("desc", request.getDesc());
        task.set("source", request.getSource());
        task.set("trial", request.isTrial());
        task.set("creator", request.getCreatorId());
        task.set("createtime", now);
        task.set("startdate", now);
        task.set("calstartdate", request.getStartDate());
        task.set("calenddate", request.getEndDate());
        task.set("params", request.getParams() == null ? null : JSON.toJSONString(request.getParams()));
        task.set("taskstatus", waiting);
        task.set("totalsubtask", subTaskCount);
        task.set("runattperson", details.size());
        Store.save(category + "task", task);

        for (int index = 0; index < subTaskCount; index++) {
            List<Map<String, Object>> part = details.subList(index * SUB_TASK_SIZE, Math.min(details.size(), (index + 1) * SUB_TASK_SIZE));
            DynamicObject subTask = new DynamicObject(Metadata.type(category + "subtask"));
            subTask.set("id", Store.nextId());
            subTask.set("taskid", taskId);
            subTask.set("index", index + 1);
            subTask.set("status", waiting);
            subTask.set("attpersoncount", part.size());
            Store.save(category + "subtask", subTask);
            for (Map<String, Object> one : part) {
                DynamicObject detail = new DynamicObject(Metadata.type(category + "taskdetail"));
                detail.set("id", Store.nextId());
                detail.set("taskid", taskId);
                detail.set("subtaskid", subTask.getPkValue());
                detail.set("version", request.getVersion());
                detail.set("tiestatus", waiting);
                DETAIL_FIELDS.forEach((key, field) -> detail.set(field, one.get(key)));
                Store.save(category + "taskdetail", detail);
            }
        }
    }
}
