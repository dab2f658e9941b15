// Host platform stand-in: a field's metadata in an entity (its key and how its control shows it).
package kd.bos.metadata.entity.commonfield;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Field {

    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /** The field's metadata as the client reads it. */
    public Map<String, Object> toMap() {
        Map<String, Object> field = new LinkedHashMap<>();
        field.put("key", key);
        field.put("type", getClass().getSimpleName());
        return field;
    }
}
