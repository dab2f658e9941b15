// Host platform stand-in: the entity types of the app's metadata.
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;
import kd.bos.host.Metadata;

public class MetadataServiceHelper {

    public static MainEntityType getDataEntityType(String entityName) {
        return Metadata.type(entityName);
    }
}
