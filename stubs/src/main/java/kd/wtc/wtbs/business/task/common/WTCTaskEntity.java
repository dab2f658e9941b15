// Replacement of the outside module kd.wtc.wtbs: a dispatched task, as its record (<category>task row) keeps it.
package kd.wtc.wtbs.business.task.common;

import kd.bos.dataentity.entity.DynamicObject;

public class WTCTaskEntity {

    private final DynamicObject task;

    public WTCTaskEntity(DynamicObject task) {
        this.task = task;
    }

    public long getCreatorId() {
        return task.getLong("creator");
    }

    public WTCSource getSource() {
        return WTCSource.of(task.getString("source"));
    }

    public String getVersion() {
        return task.getString("version");
    }
}
