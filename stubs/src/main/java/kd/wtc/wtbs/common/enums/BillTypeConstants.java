// Replacement of the outside module kd.wtc.wtbs: the ids of the preset attendance bill types (wtbd_billtype rows).
package kd.wtc.wtbs.common.enums;

public final class BillTypeConstants {

    /** The leave bill (number 1020_S). */
    public static final long VOCATION_ID = 1020L;

    /** The supplementary sign-in bill (number 1050_S). */
    public static final long SUPPLY_SIGN_ID = 1050L;

    private BillTypeConstants() {
    }
}
