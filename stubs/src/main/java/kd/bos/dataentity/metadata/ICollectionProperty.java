// Host platform stand-in: a property that holds a collection of rows (an entry).
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public interface ICollectionProperty extends IDataEntityProperty {

    DynamicObjectType getDynamicCollectionItemPropertyType();
}
