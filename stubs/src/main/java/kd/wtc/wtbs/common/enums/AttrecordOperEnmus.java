// Replacement of the outside module kd.wtc.wtbs: the options of an attendance record filter.
package kd.wtc.wtbs.common.enums;

/** ALL is the option that sets no condition; its number is the "0" that an unset id filter reads as. */
public enum AttrecordOperEnmus {

    ALL("0");

    private final String number;

    AttrecordOperEnmus(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
