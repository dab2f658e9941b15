// Replacement of the outside module kd.wtc.wtbs: the attendance status of a file's tag ("attendstatus" of its atttag).
package kd.wtc.wtbs.common.enums.file;

public enum AttStatusEnum {

    /** Takes part in attendance. */
    ATT_NORMAL("1");

    private final String code;

    AttStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
