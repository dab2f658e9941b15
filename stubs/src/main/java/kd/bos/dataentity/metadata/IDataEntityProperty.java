// Host platform stand-in: a property (field) of an entity type.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty extends IMetadata {

    IDataEntityType getParent();

    /** The property's index among its type's properties (-1 without a type). */
    default int getOrdinal() {
        return getParent() == null ? -1 : getParent().getProperties().indexOf(this);
    }

    /** The class of the property's values, or null where the metadata does not say. */
    default Class<?> getPropertyType() {
        return null;
    }
}
