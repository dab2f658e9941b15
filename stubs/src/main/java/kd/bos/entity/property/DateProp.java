// Host platform stand-in: a field of the kind the name says.
package kd.bos.entity.property;

import java.util.Date;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class DateProp extends DynamicSimpleProperty {

    public DateProp() {
    }

    public DateProp(String name) {
        super(name);
    }

    @Override
    public Class<?> getPropertyType() {
        return Date.class;
    }
}
