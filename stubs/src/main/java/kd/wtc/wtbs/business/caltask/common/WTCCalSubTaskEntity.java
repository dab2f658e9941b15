// Replacement of the outside module kd.wtc.wtbs: a sub-task of a dispatched calculation task (<category>subtask row).
package kd.wtc.wtbs.business.caltask.common;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class WTCCalSubTaskEntity {

    private final DynamicObject subTask;

    public WTCCalSubTaskEntity(DynamicObject subTask) {
        this.subTask = subTask;
    }

    public long getId() {
        return subTask.getLong("id");
    }

    /** When the engine started it; null while it waits. */
    public Date getStartDate() {
        return subTask.getDate("startdate");
    }
}
