// Replacement of the outside module kd.wtc.wtbs: the rosters that an attendance evaluation works on, by attendance file.
package kd.wtc.wtbs.business.web.evaluation;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.web.WTCRosterService;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public final class EvaluationServiceHelper {

    private EvaluationServiceHelper() {
    }

    /** The roster days (wts_roster rows, by their attfileboid) of the files on the days from start to end, by day. */
    public static DutyShiftResponse getDutyShiftsByAttFileBoId(List<Long> attFileBoIds, Date start, Date end) {
        List<DynamicObject> rows = Store.load(WTCRosterService.ENTITY, new QFilter("attfileboid", "in", attFileBoIds),
                new QFilter("rosterdate", ">=", WTCDateUtils.getZeroDate(start)), new QFilter("rosterdate", "<=", WTCDateUtils.getDayLastDate(end)));
        rows.sort(Store.order("rosterdate"));
        Map<Long, List<DutyShift>> result = new LinkedHashMap<>();
        for (DynamicObject row : rows) {
            result.computeIfAbsent(row.getLong("attfileboid"), key -> new ArrayList<>()).add(WTCRosterService.toDutyShift(row));
        }
        return new DutyShiftResponse(result);
    }
}
