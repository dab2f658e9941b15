package kd.wtc.wtte.business.viewcalsteps;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 查看核算步骤的工具
 */
public class ViewCalStepsUtils {

    /**
     * A page parameter object as a plain map in its own key order; nested objects become maps too.
     */
    public static Map<String, Object> JsonToMap(JSONObject jsonObject) {
        Map<String, Object> map = new LinkedHashMap<>(jsonObject.size());
        for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
            Object value = entry.getValue();
            map.put(entry.getKey(), value instanceof JSONObject ? JsonToMap((JSONObject) value) : value);
        }
        return map;
    }
}
