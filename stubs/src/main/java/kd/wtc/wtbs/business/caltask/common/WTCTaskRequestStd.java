// Replacement of the outside module kd.wtc.wtbs: what a task to dispatch is (its header and one detail per person).
package kd.wtc.wtbs.business.caltask.common;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.task.common.WTCTaskRequest;

public class WTCTaskRequestStd implements WTCTaskRequest {

    private long taskId;
    private String category;
    private String version;
    private String desc;
    private String source;
    private boolean trial;
    private long creatorId;
    private Date startDate;
    private Date endDate;
    private Map<String, Object> params;
    private List<Map<String, Object>> detail;

    @Override
    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    /** The kind of task, e.g. "wtte_tie"; its records are the entities <category>task, <category>subtask, <category>taskdetail. */
    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    @Override
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /** The code of a WTCSource. */
    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public boolean isTrial() {
        return trial;
    }

    public void setTrial(boolean trial) {
        this.trial = trial;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    /** One map per person, keyed as HRAuthUtil gives them (attPersonId, attFileId, attFileBoId, org, ...). */
    public List<Map<String, Object>> getDetail() {
        return detail;
    }

    public void setDetail(List<Map<String, Object>> detail) {
        this.detail = detail;
    }
}
