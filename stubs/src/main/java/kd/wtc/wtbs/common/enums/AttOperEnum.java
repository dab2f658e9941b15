// Replacement of the outside module kd.wtc.wtbs: the operations on people's attendance periods (freeze, lock, archive and their undoing, by person or by period), with their codes and permission items.
package kd.wtc.wtbs.common.enums;

public enum AttOperEnum {

    FREEZE_BYPEOPLE("1", "wtte_freeze"),
    FREEZE_BYPERIOD("2", "wtte_freeze"),
    UNFREEZE_BYPEOPLE("3", "wtte_unfreeze"),
    UNFREEZE_BYPERIOD("4", "wtte_unfreeze"),
    LOCK_BYPEOPLE("5", "wtte_lock"),
    LOCK_BYPERIOD("6", "wtte_lock"),
    UNLOCK_BYPEOPLE("7", "wtte_unlock"),
    LUNOCK_BYPERIOD("8", "wtte_unlock"),
    ARCHIVE_BYPEOPLE("9", "wtte_archive"),
    ARCHIVE_BYPERIOD("10", "wtte_archive"),
    UNARCHIVE_BYPEOPLE("11", "wtte_unarchive"),
    UNARCHIVE_BYPERIOD("12", "wtte_unarchive");

    public final String code;
    /** The permission item that the operation needs (on the people's periods, wtp_perattperiodreport). */
    public final String permItemId;

    AttOperEnum(String code, String permItemId) {
        this.code = code;
        this.permItemId = permItemId;
    }

    /** The operation of that code, or null. */
    public static AttOperEnum getAttOperEnumByCode(String code) {
        for (AttOperEnum operation : values()) {
            if (operation.code.equals(code)) {
                return operation;
            }
        }
        return null;
    }
}
