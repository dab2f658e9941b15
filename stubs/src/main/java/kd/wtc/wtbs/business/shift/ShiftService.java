// Replacement of the outside module kd.wtc.wtbs: shifts read from wtbd_shift.
package kd.wtc.wtbs.business.shift;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;

/**
 * A shift version is a wtbd_shift row; its segments are the rows of its entry "entryentity", in
 * order: outworktype, isworktimestart, isworktimeend, and the segment's start and end ("shiftstart",
 * "shiftend": a time of day as "HH:mm" text or as a date whose time counts).
 */
public class ShiftService {

    private static final ShiftService INSTANCE = new ShiftService();

    public static ShiftService getInstance() {
        return INSTANCE;
    }

    /** The shifts of the versions found, keyed by version id; unknown ids are absent. */
    public Map<Long, Shift> getShiftEvalVoMapByVids(Set<Long> vids) {
        Map<Long, Shift> shifts = new HashMap<>(vids.size());
        for (DynamicObject row : Store.load("wtbd_shift", new QFilter("id", "in", vids))) {
            List<ShiftDetail> details = new ArrayList<>();
            for (DynamicObject entry : row.getDynamicObjectCollection("entryentity")) {
                details.add(new ShiftDetail(entry.getString("outworktype"), entry.getBoolean("isworktimestart"),
                        entry.getBoolean("isworktimeend"), time(entry.get("shiftstart")), time(entry.get("shiftend"))));
            }
            shifts.put(row.getLong("id"), new Shift(details));
        }
        return shifts;
    }

    private static String time(Object value) {
        if (value instanceof Date) {
            return new SimpleDateFormat("HH:mm").format((Date) value);
        }
        return value == null ? "" : String.valueOf(value);
    }
}
