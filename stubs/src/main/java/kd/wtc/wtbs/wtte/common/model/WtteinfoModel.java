// Replacement of the outside module kd.wtc.wtbs: a person's attendance accounting information (wtte_info).
package kd.wtc.wtbs.wtte.common.model;

import java.util.Date;

/** The person and file, and the dates up to which a person's attendance is accounted, locked, stored, confirmed, and the frozen range. */
public class WtteinfoModel {

    private Long id;
    private Long fileboid;
    private Long personid;
    private String personnumber;
    private String personname;
    private Date frozenstartdate;
    private Date frozenenddate;
    private Date accountto;
    private Date lockto;
    private Date storageto;
    private Date confirmto;
    private Date backtracktime;
    private Date accounterrortime;
    private Date allowreaccounttime;
    private boolean isstopevaluate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getFileboid() {
        return fileboid;
    }

    public void setFileboid(Long fileboid) {
        this.fileboid = fileboid;
    }

    public Long getPersonid() {
        return personid;
    }

    public void setPersonid(Long personid) {
        this.personid = personid;
    }

    public String getPersonnumber() {
        return personnumber;
    }

    public void setPersonnumber(String personnumber) {
        this.personnumber = personnumber;
    }

    public String getPersonname() {
        return personname;
    }

    public void setPersonname(String personname) {
        this.personname = personname;
    }

    public Date getFrozenstartdate() {
        return frozenstartdate;
    }

    public void setFrozenstartdate(Date frozenstartdate) {
        this.frozenstartdate = frozenstartdate;
    }

    public Date getFrozenenddate() {
        return frozenenddate;
    }

    public void setFrozenenddate(Date frozenenddate) {
        this.frozenenddate = frozenenddate;
    }

    public Date getAccountto() {
        return accountto;
    }

    public void setAccountto(Date accountto) {
        this.accountto = accountto;
    }

    public Date getLockto() {
        return lockto;
    }

    public void setLockto(Date lockto) {
        this.lockto = lockto;
    }

    public Date getStorageto() {
        return storageto;
    }

    public void setStorageto(Date storageto) {
        this.storageto = storageto;
    }

    public Date getConfirmto() {
        return confirmto;
    }

    public void setConfirmto(Date confirmto) {
        this.confirmto = confirmto;
    }

    public Date getBacktracktime() {
        return backtracktime;
    }

    public void setBacktracktime(Date backtracktime) {
        this.backtracktime = backtracktime;
    }

    public Date getAccounterrortime() {
        return accounterrortime;
    }

    public void setAccounterrortime(Date accounterrortime) {
        this.accounterrortime = accounterrortime;
    }

    public Date getAllowreaccounttime() {
        return allowreaccounttime;
    }

    public void setAllowreaccounttime(Date allowreaccounttime) {
        this.allowreaccounttime = allowreaccounttime;
    }

    public boolean getIsstopevaluate() {
        return isstopevaluate;
    }

    public void setIsstopevaluate(boolean isstopevaluate) {
        this.isstopevaluate = isstopevaluate;
    }
}
