// Host platform stand-in: a property (field) of an entity type.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty extends IMetadata {

    IDataEntityType getParent();
}
