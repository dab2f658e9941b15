// Host platform stand-in: an entry (a collection of rows of its own type) of an entity.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class EntryProp extends DynamicProperty implements ICollectionProperty {

    private final DynamicObjectType itemType;

    public EntryProp(String name) {
        super(name);
        this.itemType = new DynamicObjectType(name);
    }

    @Override
    public DynamicObjectType getDynamicCollectionItemPropertyType() {
        return itemType;
    }
}
