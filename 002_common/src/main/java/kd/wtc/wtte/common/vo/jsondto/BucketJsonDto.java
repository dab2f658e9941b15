/*
 * Describes one bucket of an accounting plan as read from JSON. It holds its own id and parent
 * ids, the owning date and step, and filter criteria such as date type and attribute, punch tag,
 * shift data, bill tags and states, attendance status and time labels. A start and end date range
 * is also kept. The attendance items tied to the bucket are held in attitemList as AttitemJsonDto
 * values, and AccountPlanJsonDto gathers these buckets across its steps. Every field is a
 * reference type, so any value absent from the input reads as null.
 */
package kd.wtc.wtte.common.vo.jsondto;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * json 中的bucket 对象
 */
public class BucketJsonDto implements Serializable {

    private Long bucketId;

    /**
     * 存入分录时的seq
     */
    private Long stepId;


    /**
     * 获取核算结果时的日期
     */
    private Date ownDate;


    /**
     * 这个是要计算出时间的实体的名字
     */
    private String entityName;

    /**
     * A list, so one bucket can name several parent buckets by id.
     */
    private List<Long> parentBucketId;

    /**
     * 计算时,结果方案中的策略类型
     */
    private String type;

    /**
     * Items produced for this bucket; see AttitemJsonDto for the per-item value, day and seconds.
     */
    private List<AttitemJsonDto> attitemList;

    /**
     * 过滤类型
     */
    private Long dateType;


    /**
     * 打卡标识
     */
    private String punchCardTag;


    /**
     * 日期属性
     */
    private String dateAttribute;

    /**
     * 距离上下班时间
     */
    private String shiftTimeProp;

    /**
     * 请假加班出差
     */
    private String attendanceBillTag;
    /***
     * 查询这个分类时使用
     */
    private Date startDate;

    /***
     * 查询这个分类时使用
     */
    private Date endDate;

    private Long shiftId;

    private Date shiftDate;

    private List<String> attendanceStatus;

    private String shiftSessionType;

    /**
     * Kept as a String, so comparing two sequences is by text, where "10" sorts before "2".
     */
    private String shiftTimeBucketSeq;

    private String startTimePointSource;

    /**
     * A Boolean, not a boolean: it can be null, and unboxing null, as in if (getLastInPhase()),
     * throws NullPointerException.
     */
    private Boolean lastInPhase;

    private String endTimePointSource;

    private List<String> timeBucketLabelList;

    private String absenceBillState;

    private String travelBillState;

    /**
     * Getters return the stored list itself, not a copy, so a caller that changes the returned
     * list changes this bucket too.
     */
    public List<String> getTimeBucketLabelList() {
        return timeBucketLabelList;
    }

    public void setTimeBucketLabelList(List<String> timeBucketLabelList) {
        this.timeBucketLabelList = timeBucketLabelList;
    }

    public String getAbsenceBillState() {
        return absenceBillState;
    }

    public void setAbsenceBillState(String absenceBillState) {
        this.absenceBillState = absenceBillState;
    }

    public String getTravelBillState() {
        return travelBillState;
    }

    public void setTravelBillState(String travelBillState) {
        this.travelBillState = travelBillState;
    }

    public String getDateAttribute() {
        return dateAttribute;
    }

    public void setDateAttribute(String dateAttribute) {
        this.dateAttribute = dateAttribute;
    }

    public String getPunchCardTag() {
        return punchCardTag;
    }

    public void setPunchCardTag(String punchCardTag) {
        this.punchCardTag = punchCardTag;
    }

    public String getShiftTimeProp() {
        return shiftTimeProp;
    }

    public void setShiftTimeProp(String shiftTimeProp) {
        this.shiftTimeProp = shiftTimeProp;
    }

    public String getAttendanceBillTag() {
        return attendanceBillTag;
    }

    public void setAttendanceBillTag(String attendanceBillTag) {
        this.attendanceBillTag = attendanceBillTag;
    }

    /**
     * Boolean.TRUE.equals(getLastInPhase()) treats null as false.
     */
    public Boolean getLastInPhase() {
        return lastInPhase;
    }

    public void setLastInPhase(Boolean lastInPhase) {
        this.lastInPhase = lastInPhase;
    }

    public Long getStepId() {
        return stepId;
    }

    public void setStepId(Long stepId) {
        this.stepId = stepId;
    }

    public Date getOwnDate() {
        return ownDate;
    }

    public void setOwnDate(Date ownDate) {
        this.ownDate = ownDate;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public Long getBucketId() {
        return bucketId;
    }

    public void setBucketId(Long bucketId) {
        this.bucketId = bucketId;
    }

    public List<Long> getParentBucketId() {
        return parentBucketId;
    }

    public void setParentBucketId(List<Long> parentBucketId) {
        this.parentBucketId = parentBucketId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<AttitemJsonDto> getAttitemList() {
        return attitemList;
    }

    public void setAttitemList(List<AttitemJsonDto> attitemList) {
        this.attitemList = attitemList;
    }

    public Long getDateType() {
        return dateType;
    }

    public void setDateType(Long dateType) {
        this.dateType = dateType;
    }

    /**
     * Setters store the Date reference as given, so changing that Date object later also changes
     * this bucket's start or end date.
     */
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


    /**
     * Declared among the accessors rather than with the other fields, but it works the same way
     * and stays null until set.
     */
    private Long paramId;

    public Long getParamId() {
        return paramId;
    }

    public void setParamId(Long paramId) {
        this.paramId = paramId;
    }

    public Long getShiftId() {
        return shiftId;
    }

    public void setShiftId(Long shiftId) {
        this.shiftId = shiftId;
    }

    public Date getShiftDate() {
        return shiftDate;
    }

    public void setShiftDate(Date shiftDate) {
        this.shiftDate = shiftDate;
    }

    /**
     * A list, so a bucket can hold several attendance status codes at once.
     */
    public List<String> getAttendanceStatus() {
        return attendanceStatus;
    }

    public void setAttendanceStatus(List<String> attendanceStatus) {
        this.attendanceStatus = attendanceStatus;
    }

    public String getShiftSessionType() {
        return shiftSessionType;
    }

    public void setShiftSessionType(String shiftSessionType) {
        this.shiftSessionType = shiftSessionType;
    }

    public String getShiftTimeBucketSeq() {
        return shiftTimeBucketSeq;
    }

    public void setShiftTimeBucketSeq(String shiftTimeBucketSeq) {
        this.shiftTimeBucketSeq = shiftTimeBucketSeq;
    }

    public String getStartTimePointSource() {
        return startTimePointSource;
    }

    public void setStartTimePointSource(String startTimePointSource) {
        this.startTimePointSource = startTimePointSource;
    }

    public String getEndTimePointSource() {
        return endTimePointSource;
    }

    public void setEndTimePointSource(String endTimePointSource) {
        this.endTimePointSource = endTimePointSource;
    }
}
