// Host platform stand-in: business data objects of the store's entities.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Metadata;

public class BusinessDataServiceHelper {

    /** A new, empty row of an entity (not stored until it is saved). */
    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(Metadata.type(entityName));
    }
}
