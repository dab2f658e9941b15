// Host platform stand-in: the type of a main entity (a form's or a bill's data).
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.host.Metadata;

public class MainEntityType extends DynamicObjectType implements Cloneable {

    public MainEntityType(String name) {
        super(name);
    }

    /** The entity's name as its layout gives it ("name"), else its number. */
    public LocaleString getDisplayName() {
        String name = Metadata.layout(getName()).getString("name");
        return new LocaleString(name == null ? getName() : name);
    }

    /** Adds a field to the type. */
    public void registerSimpleProperty(DynamicSimpleProperty property) {
        addProperty(property);
    }

    /** A copy of the type with a list of properties of its own (the properties themselves shared). */
    @Override
    public Object clone() throws CloneNotSupportedException {
        MainEntityType copy = new MainEntityType(getName());
        copy.getProperties().addAll(getProperties());
        return copy;
    }
}
