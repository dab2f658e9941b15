// Replacement of the outside module kd.wtc.wtbs: where dispatched tasks are read back.
package kd.wtc.wtbs.business.task.repository;

import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.task.common.WTCTaskEntity;

public interface WTCTaskRepository {

    /** No condition beyond the task id. */
    QFilter[] NO_CUSTOM_CONDITION = new QFilter[0];

    /** The task with that id that also meets the conditions; null when there is none. */
    WTCTaskEntity loadTaskByTaskId(long taskId, QFilter[] customConditions);
}
