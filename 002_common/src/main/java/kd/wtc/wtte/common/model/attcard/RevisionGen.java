/*
 * A mutable holder for one generated revision row: the authorised file, the item and its unit, the
 * value, the date range and, for a move, the moved-from item.
 */
package kd.wtc.wtte.common.model.attcard;

import java.util.Date;

import kd.wtc.wtbs.common.model.attfileauth.AttFileAuth;

/**
 * 批量修订生成的一行：档案与表头的日期范围、项目、值
 */
public class RevisionGen {

    private AttFileAuth attFileAuth;

    /**
     * The value and the ids are boxed and start as null, so a row that is not fully filled reads
     * as null rather than zero.
     */
    private Integer bValue;

    private Long itemId;

    private String itemUnit;

    private Date startDate;

    private Date endDate;

    /**
     * 被转移项目，只有转移时有值
     */
    private Long beItemId;

    /**
     * No accessor checks or copies anything, so the objects set here are shared with the caller.
     */
    public AttFileAuth getAttFileAuth() {
        return attFileAuth;
    }

    public void setAttFileAuth(AttFileAuth attFileAuth) {
        this.attFileAuth = attFileAuth;
    }

    public Integer getbValue() {
        return bValue;
    }

    public void setbValue(Integer bValue) {
        this.bValue = bValue;
    }

    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    public String getItemUnit() {
        return itemUnit;
    }

    public void setItemUnit(String itemUnit) {
        this.itemUnit = itemUnit;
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

    public Long getBeItemId() {
        return beItemId;
    }

    public void setBeItemId(Long beItemId) {
        this.beItemId = beItemId;
    }
}
