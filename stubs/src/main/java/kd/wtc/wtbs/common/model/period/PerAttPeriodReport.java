// Replacement of the outside module kd.wtc.wtbs: one attendance period of a person (wtp_perattperiodreport row).
package kd.wtc.wtbs.common.model.period;

import java.util.Date;

public class PerAttPeriodReport {

    private final String id;
    private final Long attPeriodId;
    private final Date perAttBeginDate;
    private final Date perAttEndDate;

    /** id: the person's period; attPeriodId: the attendance period it lies in; the person's first and last day in it. */
    public PerAttPeriodReport(String id, Long attPeriodId, Date perAttBeginDate, Date perAttEndDate) {
        this.id = id;
        this.attPeriodId = attPeriodId;
        this.perAttBeginDate = perAttBeginDate;
        this.perAttEndDate = perAttEndDate;
    }

    public String getId() {
        return id;
    }

    public Long getAttPeriodId() {
        return attPeriodId;
    }

    public Date getPerAttBeginDate() {
        return perAttBeginDate;
    }

    public Date getPerAttEndDate() {
        return perAttEndDate;
    }
}
