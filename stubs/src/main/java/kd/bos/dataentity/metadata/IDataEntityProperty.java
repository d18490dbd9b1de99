package kd.bos.dataentity.metadata;

/** Stand-in for Cosmic's IDataEntityProperty: a property (field) of an entity type. */
public interface IDataEntityProperty {

    String getName();

    boolean isEnableNull();
}
