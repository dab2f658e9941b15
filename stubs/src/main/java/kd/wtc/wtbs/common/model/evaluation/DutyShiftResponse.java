// Replacement of the outside module kd.wtc.wtbs: the roster days found, by attendance file (boid).
package kd.wtc.wtbs.common.model.evaluation;

import java.util.List;
import java.util.Map;

public class DutyShiftResponse {

    private final Map<Long, List<DutyShift>> dutyShiftMap;

    public DutyShiftResponse(Map<Long, List<DutyShift>> dutyShiftMap) {
        this.dutyShiftMap = dutyShiftMap;
    }

    /** The roster days of each file that has any, by day (a file without any is absent). */
    public Map<Long, List<DutyShift>> getDutyShiftMap() {
        return dutyShiftMap;
    }
}
