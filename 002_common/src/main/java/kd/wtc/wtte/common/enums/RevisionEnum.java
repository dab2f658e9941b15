/*
 * Maps the revision-type codes 1, 2 and 3 to constants, and getByKey scans them in order.
 */
package kd.wtc.wtte.common.enums;

/**
 * 日明细修订类型：调整、重置、转移
 */
public enum RevisionEnum {

    TRIM("1"),

    RESET("2"),

    MOVE("3");

    private final String key;

    RevisionEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * 按修订类型值取枚举，没有对应的返回 null
     */
    public static RevisionEnum getByKey(String key) {
        // The comparison is key.equals(argument), so null or an unknown code such as "4" yields
        // null.
        for (RevisionEnum revisionEnum : values()) {
            if (revisionEnum.key.equals(key)) {
                return revisionEnum;
            }
        }
        return null;
    }
}
