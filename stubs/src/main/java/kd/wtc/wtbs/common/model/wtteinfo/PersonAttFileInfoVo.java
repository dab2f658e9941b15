// Replacement of the outside module kd.wtc.wtbs: a person's attendance file as it stands in an attendance period.
package kd.wtc.wtbs.common.model.wtteinfo;

import java.util.Date;

/** The person, the names of the file's organisation, company, department, position and job, and the period (name, first and last day, year-month). */
public class PersonAttFileInfoVo {

    private String personName;
    private String personNumber;
    private String orgName;
    private String companyName;
    private String adminOrg;
    private String position;
    private String job;
    private String attPeriodName;
    private Date attPeriodStartTime;
    private Date attPeriodEndTime;
    private String years;

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getPersonNumber() {
        return personNumber;
    }

    public void setPersonNumber(String personNumber) {
        this.personNumber = personNumber;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getAdminOrg() {
        return adminOrg;
    }

    public void setAdminOrg(String adminOrg) {
        this.adminOrg = adminOrg;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getAttPeriodName() {
        return attPeriodName;
    }

    public void setAttPeriodName(String attPeriodName) {
        this.attPeriodName = attPeriodName;
    }

    public Date getAttPeriodStartTime() {
        return attPeriodStartTime;
    }

    public void setAttPeriodStartTime(Date attPeriodStartTime) {
        this.attPeriodStartTime = attPeriodStartTime;
    }

    public Date getAttPeriodEndTime() {
        return attPeriodEndTime;
    }

    public void setAttPeriodEndTime(Date attPeriodEndTime) {
        this.attPeriodEndTime = attPeriodEndTime;
    }

    public String getYears() {
        return years;
    }

    public void setYears(String years) {
        this.years = years;
    }
}
