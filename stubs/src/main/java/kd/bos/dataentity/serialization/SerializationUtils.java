// Host platform stand-in: objects to and from JSON, and to a Base64 text (for a page cache).
package kd.bos.dataentity.serialization;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;

public class SerializationUtils {

    /** The object from its JSON. */
    public static <T> T fromJsonString(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }

    /** The object as Base64 of its JSON; a data entity as its entity and values, its entries as lists. */
    public static String serializeToBase64(Object object) {
        return Base64.getEncoder().encodeToString(JSON.toJSONString(plain(object)).getBytes(StandardCharsets.UTF_8));
    }

    private static Object plain(Object object) {
        if (object instanceof DynamicObject) {
            DynamicObject row = (DynamicObject) object;
            Map<String, Object> map = new LinkedHashMap<>();
            if (row.getDataEntityType() != null) {
                map.put("_entity", row.getDataEntityType().getName());
            }
            row.getValues().forEach((key, value) -> map.put(key, plain(value)));
            return map;
        }
        if (object instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object one : (Collection<?>) object) {
                list.add(plain(one));
            }
            return list;
        }
        return object;
    }
}
