/*
 * Turns attendance item codes into their names, joined by commas in the caller's order, with one
 * query for all codes.
 */
package kd.wtc.wtte.business.pairtime;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 计时明细的考勤项目显示
 */
public class PairTimeDetailHelper {

    /**
     * 考勤项目编码 -> 名称, 按编码的顺序以逗号连接, 如 "A,B" -> "事假,病假"。
     * The current version's name wins; a code with no item is shown as it is.
     */
    public static String getAttProjectName(String[] numbers) {
        // Codes are trimmed, so " B" matches item B. The trimmed list is both the query filter and
        // the output order.
        List<String> codes = Arrays.stream(numbers).map(String::trim).collect(Collectors.toList());
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtbd_attitem");
        DynamicObject[] attItems = helper.queryOriginalArray("number, name, iscurrentversion",
                new QFilter[]{new QFilter("number", "in", codes)});
        Map<String, String> names = new HashMap<>(attItems.length);
        for (DynamicObject attItem : attItems) {
            String number = attItem.getString("number");
            // Several versions can share a code: the first one fills the slot, and a current
            // version overwrites it.
            if (!names.containsKey(number) || attItem.getBoolean("iscurrentversion")) {
                names.put(number, attItem.getString("name"));
            }
        }
        // A code with no match falls back to itself, so if only A exists, "A,X" gives A's name
        // then X.
        return codes.stream().map(code -> names.getOrDefault(code, code)).collect(Collectors.joining(","));
    }
}
