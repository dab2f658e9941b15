// Replacement of the outside module kd.wtc.wtbs: the days whose attendance file versions an F7 offers.
package kd.wtc.wtbs.business.model.attfile;

import java.util.Date;

public class AttFileF7DateScope {

    private final Date startDate;
    private final Date endDate;
    private final boolean onlyInScope;

    /** Versions in effect on some day from start to end; onlyInScope keeps the F7 to them. */
    public AttFileF7DateScope(Date startDate, Date endDate, boolean onlyInScope) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.onlyInScope = onlyInScope;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public boolean isOnlyInScope() {
        return onlyInScope;
    }
}
