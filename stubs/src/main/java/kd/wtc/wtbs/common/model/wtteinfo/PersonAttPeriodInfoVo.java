// Replacement of the outside module kd.wtc.wtbs: one attendance file's place in a chosen attendance period.
package kd.wtc.wtbs.common.model.wtteinfo;

import java.util.Date;

/** Who (person, file) and, for the chosen period, the earliest unstored and latest stored period of the file when they lie there, the span of the file's days in the period, and the user's rights. */
public class PersonAttPeriodInfoVo {

    private Long personId;
    private String personName;
    private String personNo;
    private Long fileBoId;
    private String earliestUnStorageId;
    private Date earliestUnStorageStartTime;
    private Date earliestUnStorageEndTime;
    private Date latestStorageStartTime;
    private Date latestStorageEndTime;
    private boolean latestAttIsFirstPeriod;
    private Date minStartTime;
    private Date maxEndTime;
    private boolean earliestHasPermission;
    private boolean latestHasPermission;
    private boolean currentHasPermission;
    private boolean maybeCultByParam;

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getPersonNo() {
        return personNo;
    }

    public void setPersonNo(String personNo) {
        this.personNo = personNo;
    }

    public Long getFileBoId() {
        return fileBoId;
    }

    public void setFileBoId(Long fileBoId) {
        this.fileBoId = fileBoId;
    }

    public String getEarliestUnStorageId() {
        return earliestUnStorageId;
    }

    public void setEarliestUnStorageId(String earliestUnStorageId) {
        this.earliestUnStorageId = earliestUnStorageId;
    }

    public Date getEarliestUnStorageStartTime() {
        return earliestUnStorageStartTime;
    }

    public void setEarliestUnStorageStartTime(Date earliestUnStorageStartTime) {
        this.earliestUnStorageStartTime = earliestUnStorageStartTime;
    }

    public Date getEarliestUnStorageEndTime() {
        return earliestUnStorageEndTime;
    }

    public void setEarliestUnStorageEndTime(Date earliestUnStorageEndTime) {
        this.earliestUnStorageEndTime = earliestUnStorageEndTime;
    }

    public Date getLatestStorageStartTime() {
        return latestStorageStartTime;
    }

    public void setLatestStorageStartTime(Date latestStorageStartTime) {
        this.latestStorageStartTime = latestStorageStartTime;
    }

    public Date getLatestStorageEndTime() {
        return latestStorageEndTime;
    }

    public void setLatestStorageEndTime(Date latestStorageEndTime) {
        this.latestStorageEndTime = latestStorageEndTime;
    }

    public boolean getLatestAttIsFirstPeriod() {
        return latestAttIsFirstPeriod;
    }

    public void setLatestAttIsFirstPeriod(boolean latestAttIsFirstPeriod) {
        this.latestAttIsFirstPeriod = latestAttIsFirstPeriod;
    }

    public Date getMinStartTime() {
        return minStartTime;
    }

    public void setMinStartTime(Date minStartTime) {
        this.minStartTime = minStartTime;
    }

    public Date getMaxEndTime() {
        return maxEndTime;
    }

    public void setMaxEndTime(Date maxEndTime) {
        this.maxEndTime = maxEndTime;
    }

    public boolean getEarliestHasPermission() {
        return earliestHasPermission;
    }

    public void setEarliestHasPermission(boolean earliestHasPermission) {
        this.earliestHasPermission = earliestHasPermission;
    }

    public boolean getLatestHasPermission() {
        return latestHasPermission;
    }

    public void setLatestHasPermission(boolean latestHasPermission) {
        this.latestHasPermission = latestHasPermission;
    }

    public boolean getCurrentHasPermission() {
        return currentHasPermission;
    }

    public void setCurrentHasPermission(boolean currentHasPermission) {
        this.currentHasPermission = currentHasPermission;
    }

    public boolean isMaybeCultByParam() {
        return maybeCultByParam;
    }

    public void setMaybeCultByParam(boolean maybeCultByParam) {
        this.maybeCultByParam = maybeCultByParam;
    }
}
