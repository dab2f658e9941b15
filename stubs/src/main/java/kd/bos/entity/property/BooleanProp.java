// Host platform stand-in: a field of the kind the name says.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class BooleanProp extends DynamicSimpleProperty {

    public BooleanProp() {
    }

    public BooleanProp(String name) {
        super(name);
    }

    @Override
    public Class<?> getPropertyType() {
        return Boolean.class;
    }
}
