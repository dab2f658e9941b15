// Replacement of the outside module kd.wtc.wtbs: people's rosters, read from the store.
package kd.wtc.wtbs.business.web;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.model.common.DateType;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * A roster day is a wts_roster row: attperson (the attendance person), attfileboid (the file),
 * rosterdate, shift (wtbd_shift version), rostertype ("1" a rest), dateattribute (a DateAttribute
 * code) and datetype (wtbd_datetype). A person may have several rows a day.
 */
public final class WTCRosterService {

    public static final String ENTITY = "wts_roster";

    private WTCRosterService() {
    }

    /** The roster rows of the people on the days from start to end, by person and day. */
    public static DynamicObject[] getPersonRosterDy(List<Long> attPersonIds, Date start, Date end) {
        List<DynamicObject> rows = Store.load(ENTITY, new QFilter("attperson", "in", attPersonIds),
                new QFilter("rosterdate", ">=", WTCDateUtils.getZeroDate(start)), new QFilter("rosterdate", "<=", WTCDateUtils.getDayLastDate(end)));
        rows.sort(Store.order("attperson, rosterdate"));
        return rows.toArray(new DynamicObject[0]);
    }

    /** The roster days of each of the people among the rows, on the days from start to end, by day. */
    public static Map<Long, List<DutyShift>> getShiftDutyMap(List<Long> attPersonIds, Date start, Date end, DynamicObject[] rosterRows) {
        Date from = WTCDateUtils.getZeroDate(start);
        Date to = WTCDateUtils.getDayLastDate(end);
        Map<Long, List<DutyShift>> result = new LinkedHashMap<>();
        for (DynamicObject row : rosterRows) {
            Date day = row.getDate("rosterdate");
            long person = row.getLong("attperson");
            if (attPersonIds.contains(person) && day != null && !day.before(from) && !day.after(to)) {
                result.computeIfAbsent(person, key -> new ArrayList<>()).add(toDutyShift(row));
            }
        }
        return result;
    }

    /** A roster row as a roster day. */
    public static DutyShift toDutyShift(DynamicObject row) {
        DynamicObject dateType = row.getDynamicObject("datetype");
        return new DutyShift(row.getLong("id"), row.getLong("shift"), row.getDate("rosterdate"), row.getString("rostertype"),
                DateAttribute.of(row.getString("dateattribute")),
                dateType == null ? null : new DateType(dateType.getLong("id"), dateType.getString("name")));
    }
}
