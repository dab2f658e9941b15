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
     * An equality filter is added only for a non-blank value other than the ALL option. Otherwise
     * no condition is added, so every value matches.
     */
    public static void addQFilter(Object strQFilters, String key, List<QFilter> qFilters) {
        if (StringUtils.isNotBlank(strQFilters) && !String.valueOf(strQFilters).equals(AttrecordOperEnmus.ALL.getNumber())) {
            qFilters.add(new QFilter(key, "=", strQFilters));
        }
    }

    /**
     * Returns null when the filter has no item for the key. The cast is unchecked, so a type
     * mismatch only fails where the caller uses the value.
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
     * A null or empty collection adds no filter. Otherwise the filter matches the rows' primary
     * keys.
     */
    public static void addQFilter(DynamicObjectCollection dyc, String key, List<QFilter> qFilters) {
        if (dyc != null && dyc.size() > 0) {
            List<Object> list = new ArrayList<>(dyc.size());
            for (DynamicObject dy : dyc) {
                list.add(dy.getPkValue());
            }
            qFilters.add(new QFilter(key, "in", list));
        }
    }


}
