/*
 * Helpers that turn report filter values into ORM query filters and append them to a list the
 * caller supplies.
 */
package kd.wtc.wtte.business.viewcalsteps;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.enums.AttrecordOperEnmus;

public class AttRecordUtils {

    /**
     * Adds an equality filter unless the value is blank or equals the ALL option's number, so
     * choosing all leaves the query unrestricted on this key.
     */
    public static void addQFilter(Object value, String key, List<QFilter> qFilters) {
        if (StringUtils.isNotBlank(value) && !String.valueOf(value).equals(AttrecordOperEnmus.ALL.getNumber())) {
            qFilters.add(new QFilter(key, "=", value));
        }
    }

    /**
     * Returns the named filter item's value, cast unchecked to T, or null when the filter has no
     * such item. A wrong type only fails where the caller uses the result.
     */
    public static <T> T filterDyCollection(FilterInfo filterInfo, Class<T> clazz, String key) {
        T res = null;

        FilterItemInfo filterItemInfo = filterInfo.getFilterItem(key);
        if (filterItemInfo != null) {
            res = (T) filterItemInfo.getValue();
        }
        return res;
    }

    /**
     * Gathers each row's primary key into a single "in" filter. A null or empty collection adds
     * nothing, so the query stays unfiltered on this key.
     */
    public static void addQFilter(DynamicObjectCollection rows, String key, List<QFilter> qFilters) {
        if (rows != null && rows.size() > 0) {
            List<Object> list = new ArrayList<>(rows.size());
            for (DynamicObject row : rows) {
                list.add(row.getPkValue());
            }
            qFilters.add(new QFilter(key, "in", list));
        }
    }


}
