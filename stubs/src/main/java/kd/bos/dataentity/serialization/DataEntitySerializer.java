// Host platform stand-in: serializes an object to a JSON string.
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class DataEntitySerializer {

    /** The object's properties as JSON; its nested objects and lists only where the option includes them. */
    public static String serializerToString(Object dataEntity, DataEntitySerializerOption option) {
        Object json = JSON.toJSON(dataEntity);
        if (json instanceof JSONObject && !option.isIncludeComplexProperty()) {
            ((JSONObject) json).values().removeIf(value -> value instanceof JSONObject || value instanceof JSONArray);
        }
        return JSON.toJSONString(json);
    }
}
