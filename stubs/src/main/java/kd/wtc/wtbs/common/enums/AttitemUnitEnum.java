// Replacement of the outside module kd.wtc.wtbs: the units of attendance items (the "unit" of wtbd_attitem).
package kd.wtc.wtbs.common.enums;

public enum AttitemUnitEnum {

    SECOND("second"),
    MINUTE("minute"),
    HOUR("hour"),
    DAY("day"),
    TIME("time");

    private final String unit;

    AttitemUnitEnum(String unit) {
        this.unit = unit;
    }

    public String getUnit() {
        return unit;
    }
}
