// Replacement of the outside module kd.wtc.wtbs: one roster day of a person (a wts_roster row): the shift, the kind of roster, the day's attribute and type.
package kd.wtc.wtbs.common.model.evaluation;

import java.util.Date;

import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.model.common.DateType;

public class DutyShift {

    private final long id;
    private final long shiftId;
    private final Date rosterDate;
    private final String rosterType;
    private final DateAttribute dateAttribute;
    private final DateType dateTypeModel;

    /** id: the roster row; shiftId: the shift version (wtbd_shift); rosterType: the kind of roster ("1" a rest). */
    public DutyShift(long id, long shiftId, Date rosterDate, String rosterType, DateAttribute dateAttribute, DateType dateTypeModel) {
        this.id = id;
        this.shiftId = shiftId;
        this.rosterDate = rosterDate;
        this.rosterType = rosterType;
        this.dateAttribute = dateAttribute;
        this.dateTypeModel = dateTypeModel;
    }

    public long getId() {
        return id;
    }

    public long getShiftId() {
        return shiftId;
    }

    public Date getRosterDate() {
        return rosterDate;
    }

    public String getRosterType() {
        return rosterType;
    }

    public DateAttribute getDateAttribute() {
        return dateAttribute;
    }

    public DateType getDateTypeModel() {
        return dateTypeModel;
    }
}
