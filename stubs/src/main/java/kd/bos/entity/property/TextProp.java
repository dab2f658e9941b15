// Host platform stand-in: a field of the kind the name says.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class TextProp extends DynamicSimpleProperty {

    public TextProp() {
    }

    public TextProp(String name) {
        super(name);
    }

    @Override
    public Class<?> getPropertyType() {
        return String.class;
    }
}
