/*
 * Returns each page from the base list provider, but first replaces the comma-separated codes in
 * "orginattitemcode" and "calattitemcode" with the text built by
 * PairTimeDetailHelper.getAttProjectName. Rows of lists without the "orginattitemcode" field are
 * returned unchanged.
 */
package kd.wtc.wtte.formplugin.web.viewcalsteps;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.mvc.list.ListDataProvider;
import kd.wtc.wtte.business.pairtime.PairTimeDetailHelper;

public class ComputeTimeListProvider extends ListDataProvider {

    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        //当前数据
        DynamicObjectCollection rows = super.getData(start, limit);

        if (rows.isEmpty()) {
            return rows;
        }

        // The first row's entity type stands for the whole page, and the check is done once rather
        // than per row.
        if (!rows.get(0).getDataEntityType().getProperties().containsKey("orginattitemcode")) {
            return rows;
        }
        for (DynamicObject row : rows) {
            String[] numbers = null;
            String attProject = row.getString("orginattitemcode");
            // Null or empty values stay as they are. For example, "A01,A02" is split into
            // {"A01","A02"} and both codes are resolved in one call.
            if (!StringUtils.isEmpty(attProject)) {
                numbers = attProject.split(",");
                row.set("orginattitemcode", PairTimeDetailHelper.getAttProjectName(numbers));
            }
            attProject = row.getString("calattitemcode");
            if (!StringUtils.isEmpty(attProject)) {
                numbers = attProject.split(",");
                row.set("calattitemcode", PairTimeDetailHelper.getAttProjectName(numbers));
            }
        }
        return rows;
    }

}
