// Replacement of the outside module kd.wtc.wtbs: the states of one person's part of a task.
package kd.wtc.wtbs.business.task.common;

import kd.bos.dataentity.resource.ResManager;

public enum WTCTaskDetailStatus {

    WAIT("0", "待执行"),
    RUNNING("1", "执行中"),
    SUCCESS("2", "成功"),
    FAIL("3", "失败"),
    NOT_RUN("4", "未参与");

    private final String code;
    private final String desc;

    WTCTaskDetailStatus(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return ResManager.loadKDString(desc, "WTCTaskDetailStatus_" + code, "wtc-wtbs-business");
    }

    /** The state with that code. */
    public static WTCTaskDetailStatus from(String code) {
        for (WTCTaskDetailStatus status : values()) {
            if (status.code.equals(code)) {
                return status;
            }
        }
        throw new IllegalArgumentException("no task detail status " + code);
    }
}
