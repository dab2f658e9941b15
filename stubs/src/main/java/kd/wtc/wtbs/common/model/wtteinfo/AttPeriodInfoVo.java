// Replacement of the outside module kd.wtc.wtbs: an attendance file's earliest unstored and latest stored period.
package kd.wtc.wtbs.common.model.wtteinfo;

import java.util.Date;

/** attPeriodId and attPeriodName name the earliest unstored period of the person (attPeriodId is the person period's id), latestAttPeriodName the latest stored one. */
public class AttPeriodInfoVo {

    private String attPeriodId;
    private String attPeriodName;
    private String latestAttPeriodName;
    private Date earliestUnStorageStartTime;
    private Date earliestUnStorageEndTime;
    private Date latestStoragedStartTime;
    private Date latestStoragedEndTime;
    private boolean latestAttIsFirstPeriod;
    private boolean earliestHasPermission;
    private boolean latestHasPermission;
    private boolean maybeCultByParam;

    public String getAttPeriodId() {
        return attPeriodId;
    }

    public void setAttPeriodId(String attPeriodId) {
        this.attPeriodId = attPeriodId;
    }

    public String getAttPeriodName() {
        return attPeriodName;
    }

    public void setAttPeriodName(String attPeriodName) {
        this.attPeriodName = attPeriodName;
    }

    public String getLatestAttPeriodName() {
        return latestAttPeriodName;
    }

    public void setLatestAttPeriodName(String latestAttPeriodName) {
        this.latestAttPeriodName = latestAttPeriodName;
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

    public Date getLatestStoragedStartTime() {
        return latestStoragedStartTime;
    }

    public void setLatestStoragedStartTime(Date latestStoragedStartTime) {
        this.latestStoragedStartTime = latestStoragedStartTime;
    }

    public Date getLatestStoragedEndTime() {
        return latestStoragedEndTime;
    }

    public void setLatestStoragedEndTime(Date latestStoragedEndTime) {
        this.latestStoragedEndTime = latestStoragedEndTime;
    }

    public boolean isLatestAttIsFirstPeriod() {
        return latestAttIsFirstPeriod;
    }

    public void setLatestAttIsFirstPeriod(boolean latestAttIsFirstPeriod) {
        this.latestAttIsFirstPeriod = latestAttIsFirstPeriod;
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

    public boolean isMaybeCultByParam() {
        return maybeCultByParam;
    }

    public void setMaybeCultByParam(boolean maybeCultByParam) {
        this.maybeCultByParam = maybeCultByParam;
    }
}
