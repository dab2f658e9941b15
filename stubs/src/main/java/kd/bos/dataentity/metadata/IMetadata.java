// Host platform stand-in: a named piece of metadata.
package kd.bos.dataentity.metadata;

public interface IMetadata {

    String getName();

    String getAlias();
}
