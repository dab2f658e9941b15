/*
 * A single mutable audit date, carried from the report filters to the unaccounted-bill page.
 */
package kd.wtc.wtte.common.model;

import java.util.Date;

/**
 * 未核算单据页面的过滤条件，以 JSON 传给该页面
 */
public class BillQFilterModel {

    /**
     * 审核日期；为空表示所选范围内没有人员
     */
    private Date auditDate;

    public Date getAuditDate() {
        return auditDate;
    }

    public void setAuditDate(Date auditDate) {
        this.auditDate = auditDate;
    }
}
