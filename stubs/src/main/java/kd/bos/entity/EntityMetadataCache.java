// Host platform stand-in: the entity types and operations of the app's metadata (layouts).
package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Metadata;

public class EntityMetadataCache {

    private static final Map<String, QueryEntityType> QUERIES = new ConcurrentHashMap<>();

    /** The type of an entity; a query entity (its layout lists "selectFields") as a QueryEntityType. */
    @SuppressWarnings("unchecked")
    public static <T extends MainEntityType> T getDataEntityType(String entityName) {
        if (Metadata.layout(entityName).containsKey("selectFields")) {
            return (T) QUERIES.computeIfAbsent(entityName, QueryEntityType::new);
        }
        return (T) Metadata.type(entityName);
    }

    /** An operation of an entity as its layout describes it ("operations": {key: {...}}), or null. */
    public static Map<String, Object> getDataEntityOperate(String entityName, String operationKey) {
        JSONObject operations = Metadata.layout(entityName).getJSONObject("operations");
        return operations == null ? null : operations.getJSONObject(operationKey);
    }
}
