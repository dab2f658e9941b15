// Host platform stand-in: the data model that a stand-in form keeps, over a new row of its entity or a given one.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Metadata;

public class FormDataModel extends AbstractFormDataModel {

    public FormDataModel(String entityNumber) {
        super(new DynamicObject(Metadata.type(entityNumber)));
    }

    public FormDataModel(DynamicObject dataEntity) {
        super(dataEntity);
    }
}
