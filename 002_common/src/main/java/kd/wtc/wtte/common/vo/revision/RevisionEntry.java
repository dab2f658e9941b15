/*
 * Plain mutable bean with a default constructor and one getter and setter per field, and no logic
 * of its own. It holds a group of reference ids as boxed Long values, a start and end Date, an
 * item with its trim type, unit and whole-number value, and a single string of attendance file
 * ids. Every field is a reference type, so any field never set stays null after the bean is built,
 * including the numeric ones.
 */
package kd.wtc.wtte.common.vo.revision;

import java.util.Date;

/**
 * 修订分录的一行，按分录字段标识命名，经 JSON 存入页面缓存
 */
public class RevisionEntry {

    /**
     * Reference fields from here to dependencytype are boxed Long ids and default to null, not
     * zero, when the row leaves them unset.
     */
    private Long attperson;

    private Long attfileauth;

    private Long org;

    private Long company;

    private Long managingscope;

    private Long position;

    private Long job;

    private Long adminorg;

    private Long agreedlocation;

    private Long affiliateadminorg;

    private Long dependency;

    private Long workplace;

    private Long empgroup;

    private Long dependencytype;

    /**
     * The two dates are stored as given; nothing in this class orders them or checks that both are
     * present.
     */
    private Date startdate;

    private Date enddate;

    private Long item;

    private String trimtype;

    private String itemunit;

    /**
     * Integer holds whole numbers only, and stays null when no value was set.
     */
    private Integer value;

    /**
     * One String rather than a list, so several ids share this single value in whatever form the
     * writer chose.
     */
    private String attfileids;

    /**
     * 被转移项目，只有转移分录有值
     */
    private Long bemoveitem;

    public Long getAttperson() {
        return attperson;
    }

    public void setAttperson(Long attperson) {
        this.attperson = attperson;
    }

    public Long getAttfileauth() {
        return attfileauth;
    }

    public void setAttfileauth(Long attfileauth) {
        this.attfileauth = attfileauth;
    }

    public Long getOrg() {
        return org;
    }

    public void setOrg(Long org) {
        this.org = org;
    }

    public Long getCompany() {
        return company;
    }

    public void setCompany(Long company) {
        this.company = company;
    }

    public Long getManagingscope() {
        return managingscope;
    }

    public void setManagingscope(Long managingscope) {
        this.managingscope = managingscope;
    }

    public Long getPosition() {
        return position;
    }

    public void setPosition(Long position) {
        this.position = position;
    }

    public Long getJob() {
        return job;
    }

    public void setJob(Long job) {
        this.job = job;
    }

    public Long getAdminorg() {
        return adminorg;
    }

    public void setAdminorg(Long adminorg) {
        this.adminorg = adminorg;
    }

    public Long getAgreedlocation() {
        return agreedlocation;
    }

    public void setAgreedlocation(Long agreedlocation) {
        this.agreedlocation = agreedlocation;
    }

    public Long getAffiliateadminorg() {
        return affiliateadminorg;
    }

    public void setAffiliateadminorg(Long affiliateadminorg) {
        this.affiliateadminorg = affiliateadminorg;
    }

    public Long getDependency() {
        return dependency;
    }

    public void setDependency(Long dependency) {
        this.dependency = dependency;
    }

    public Long getWorkplace() {
        return workplace;
    }

    public void setWorkplace(Long workplace) {
        this.workplace = workplace;
    }

    public Long getEmpgroup() {
        return empgroup;
    }

    public void setEmpgroup(Long empgroup) {
        this.empgroup = empgroup;
    }

    public Long getDependencytype() {
        return dependencytype;
    }

    public void setDependencytype(Long dependencytype) {
        this.dependencytype = dependencytype;
    }

    public Date getStartdate() {
        return startdate;
    }

    public void setStartdate(Date startdate) {
        this.startdate = startdate;
    }

    public Date getEnddate() {
        return enddate;
    }

    public void setEnddate(Date enddate) {
        this.enddate = enddate;
    }

    public Long getItem() {
        return item;
    }

    public void setItem(Long item) {
        this.item = item;
    }

    public String getTrimtype() {
        return trimtype;
    }

    public void setTrimtype(String trimtype) {
        this.trimtype = trimtype;
    }

    public String getItemunit() {
        return itemunit;
    }

    public void setItemunit(String itemunit) {
        this.itemunit = itemunit;
    }

    /**
     * May return null; unboxing the result into an int at a call site would throw
     * NullPointerException.
     */
    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }

    public String getAttfileids() {
        return attfileids;
    }

    public void setAttfileids(String attfileids) {
        this.attfileids = attfileids;
    }

    public Long getBemoveitem() {
        return bemoveitem;
    }

    public void setBemoveitem(Long bemoveitem) {
        this.bemoveitem = bemoveitem;
    }
}
