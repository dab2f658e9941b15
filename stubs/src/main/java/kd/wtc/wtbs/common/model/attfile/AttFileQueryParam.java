// Replacement of the outside module kd.wtc.wtbs: what an attendance file query asks for.
package kd.wtc.wtbs.common.model.attfile;

import java.util.Date;
import java.util.Set;

import kd.bos.orm.query.QFilter;

/**
 * Conditions over the versions of attendance files (wtp_attfilebase rows). Unset conditions do
 * not restrict. Without beCurrent, only current versions are read unless a date condition is set,
 * in which case every version in effect on those days is read. Without properties, whole rows.
 */
public class AttFileQueryParam {

    /** The fields that callers usually read of a file version. */
    public static final String usuallyProperties = "id,boid,number,bsed,bsled,iscurrentversion,attperson.id,attperson.name,attperson.number,"
            + "empposorgrel.id,org.id,company.id,adminorg.id,position.id,job.id,atttag.id";

    /** The fields that identify a file version and its days. */
    public static final String baseProperties = "id,boid,attperson.id,bsed,bsled";

    private String properties;
    private boolean authCheck = true;
    private Long attPersonId;
    private Set<Long> attPersonSetIds;
    private Set<Long> setBoIds;
    private Long boId;
    private QFilter qFilter;
    private Boolean beCurrent;
    private Date queryDate;
    private Date startDate;
    private Date endDate;

    public AttFileQueryParam() {
    }

    /** authCheck: whether the current user's data rules apply. */
    public AttFileQueryParam(boolean authCheck) {
        this.authCheck = authCheck;
    }

    public AttFileQueryParam(String properties) {
        this.properties = properties;
    }

    /** The person's file versions in effect on some day from start to end. */
    public AttFileQueryParam(Date startDate, Date endDate, Long attPersonId) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.attPersonId = attPersonId;
    }

    public Long getBoId() {
        return boId;
    }

    /** The versions of one file (by its boid). */
    public void setBoId(Long boId) {
        this.boId = boId;
    }

    public QFilter getqFilter() {
        return qFilter;
    }

    /** A further condition on the versions. */
    public void setqFilter(QFilter qFilter) {
        this.qFilter = qFilter;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public boolean isAuthCheck() {
        return authCheck;
    }

    public void setAuthCheck(boolean authCheck) {
        this.authCheck = authCheck;
    }

    public Long getAttPersonId() {
        return attPersonId;
    }

    public void setAttPersonId(Long attPersonId) {
        this.attPersonId = attPersonId;
    }

    public Set<Long> getAttPersonSetIds() {
        return attPersonSetIds;
    }

    public void setAttPersonSetIds(Set<Long> attPersonSetIds) {
        this.attPersonSetIds = attPersonSetIds;
    }

    public Set<Long> getSetBoIds() {
        return setBoIds;
    }

    public void setSetBoIds(Set<Long> setBoIds) {
        this.setBoIds = setBoIds;
    }

    public Boolean getBeCurrent() {
        return beCurrent;
    }

    public void setBeCurrent(Boolean beCurrent) {
        this.beCurrent = beCurrent;
    }

    public Date getQueryDate() {
        return queryDate;
    }

    /** Versions in effect on that day. */
    public void setQueryDate(Date queryDate) {
        this.queryDate = queryDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    /** Versions in effect on some day from the start date on. */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    /** Versions in effect on some day up to the end date. */
    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}
