// Replacement of the outside module kd.wtc.wtbs: a task to dispatch: its id and version.
package kd.wtc.wtbs.business.task.common;

public interface WTCTaskRequest {

    long getTaskId();

    String getVersion();
}
