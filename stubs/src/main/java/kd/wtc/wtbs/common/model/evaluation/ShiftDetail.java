// Replacement of the outside module kd.wtc.wtbs: one time segment of a shift.
package kd.wtc.wtbs.common.model.evaluation;

public class ShiftDetail {

    private final String outWorkType;
    private final boolean workTimeStart;
    private final boolean workTimeEnd;
    private final String shiftStartDateStr;
    private final String shiftEndDateStr;

    /** outWorkType: the segment's kind (e.g. W work, S work in a centre); whether it starts or ends the working time; its start and end as "HH:mm". */
    public ShiftDetail(String outWorkType, boolean workTimeStart, boolean workTimeEnd, String shiftStartDateStr, String shiftEndDateStr) {
        this.outWorkType = outWorkType;
        this.workTimeStart = workTimeStart;
        this.workTimeEnd = workTimeEnd;
        this.shiftStartDateStr = shiftStartDateStr;
        this.shiftEndDateStr = shiftEndDateStr;
    }

    public String getOutWorkType() {
        return outWorkType;
    }

    public boolean isWorkTimeStart() {
        return workTimeStart;
    }

    public boolean isWorkTimeEnd() {
        return workTimeEnd;
    }

    public String getShiftStartDateStr() {
        return shiftStartDateStr;
    }

    public String getShiftEndDateStr() {
        return shiftEndDateStr;
    }
}
