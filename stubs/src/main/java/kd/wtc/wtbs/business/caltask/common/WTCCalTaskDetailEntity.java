// Replacement of the outside module kd.wtc.wtbs: one file's part of a dispatched calculation task (<category>taskdetail row).
package kd.wtc.wtbs.business.caltask.common;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class WTCCalTaskDetailEntity {

    private final DynamicObject detail;

    public WTCCalTaskDetailEntity(DynamicObject detail) {
        this.detail = detail;
    }

    public long getTaskId() {
        return detail.getLong("taskid");
    }

    public long getAttPersonId() {
        return detail.getLong("attperson");
    }

    public long getAttFileBoId() {
        return detail.getLong("attfileboid");
    }

    /** The first day the engine really calculated for the file; null until it has. */
    public Date getRealCalStartDate() {
        return detail.getDate("realcalstartdate");
    }
}
