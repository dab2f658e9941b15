// Replacement of the outside module kd.wtc.wtbs: a dispatched calculation task with how many of its files ran, succeeded, failed or did not run (from its details' states).
package kd.wtc.wtbs.business.caltask.common;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.caltask.common.tie.TieDetailStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskEntity;

public class WTCCalTaskEntity extends WTCTaskEntity {

    private final List<DynamicObject> details;

    /** The task's record and its details (<category>taskdetail rows: one a file, "tiestatus"). */
    public WTCCalTaskEntity(DynamicObject task, List<DynamicObject> details) {
        super(task);
        this.details = details;
    }

    /** The files that take part (every state but not run). */
    public int getRunAttFile() {
        return (int) details.stream().filter(detail -> TieDetailStatus.allLegalStatusCode().contains(detail.getString("tiestatus"))).count();
    }

    public int getSucceedAttFile() {
        return count(TieDetailStatus.SUCCESS);
    }

    public int getFailedAttFile() {
        return count(TieDetailStatus.FAIL);
    }

    public int getNotRunAttFile() {
        return count(TieDetailStatus.NOT_RUN);
    }

    private int count(TieDetailStatus status) {
        return (int) details.stream().filter(detail -> status.code.equals(detail.getString("tiestatus"))).count();
    }
}
