// Replacement of the outside module kd.hr.hbp: fields of rows of history (versioned) entities.
package kd.hr.hbp.business.history.util;

import kd.bos.dataentity.entity.DynamicObject;

public final class HistoryEntityUtils {

    private HistoryEntityUtils() {
    }

    /** The id of the row that a reference field of the row names (stored as the row or its id); 0 when none. */
    public static Long getDynamicObjectFieldId(DynamicObject row, String field) {
        return row == null ? 0L : row.getLong(field);
    }
}
