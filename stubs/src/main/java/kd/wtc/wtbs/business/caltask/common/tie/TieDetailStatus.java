// Replacement of the outside module kd.wtc.wtbs: the states of one person's part of an attendance calculation task.
package kd.wtc.wtbs.business.caltask.common.tie;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;

/** The codes of the task detail states; every state but NOT_RUN means the person takes part. */
public enum TieDetailStatus {

    WAIT(WTCTaskDetailStatus.WAIT, true),
    RUNNING(WTCTaskDetailStatus.RUNNING, true),
    SUCCESS(WTCTaskDetailStatus.SUCCESS, true),
    FAIL(WTCTaskDetailStatus.FAIL, true),
    NOT_RUN(WTCTaskDetailStatus.NOT_RUN, false);

    public final String code;
    private final boolean legal;

    TieDetailStatus(WTCTaskDetailStatus status, boolean legal) {
        this.code = status.getCode();
        this.legal = legal;
    }

    /** The codes of the states in which a person takes part in the calculation. */
    public static List<String> allLegalStatusCode() {
        return Arrays.stream(values()).filter(status -> status.legal).map(status -> status.code).collect(Collectors.toList());
    }
}
