// Replacement of the outside module kd.wtc.wtbs: an effective (audited) attendance bill of a file: its id, number, kind and days.
package kd.wtc.wtbs.business.model;

import java.util.Date;

public class EffectiveEntityVo {

    private Long id;
    private String billno;
    private Long childType;
    private Date startDate;
    private Date endDate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBillno() {
        return billno;
    }

    public void setBillno(String billno) {
        this.billno = billno;
    }

    /** The bill's own kind (the leave type, the sign-in type). */
    public Long getChildType() {
        return childType;
    }

    public void setChildType(Long childType) {
        this.childType = childType;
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
}
