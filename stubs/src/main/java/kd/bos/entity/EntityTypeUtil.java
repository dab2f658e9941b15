// Host platform stand-in: what a filter grid offers for an entity type.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class EntityTypeUtil {

    /** One column per field of the type (not its entries), in order: {"fieldName": name, "fieldCaption": display name, else the name}. */
    public List<Map<String, Object>> getFilterColumns(MainEntityType entityType) {
        List<Map<String, Object>> columns = new ArrayList<>();
        for (IDataEntityProperty property : entityType.getProperties()) {
            if (property instanceof ICollectionProperty) {
                continue;
            }
            Object caption = property instanceof DynamicProperty ? ((DynamicProperty) property).getDisplayName() : null;
            Map<String, Object> column = new HashMap<>();
            column.put("fieldName", property.getName());
            column.put("fieldCaption", caption == null ? property.getName() : caption.toString());
            columns.add(column);
        }
        return columns;
    }
}
