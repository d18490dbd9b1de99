package kd.bos.dataentity.metadata;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

/** Stand-in for Cosmic's IDataEntityType: an entity, entry or sub-entry type with its own properties. */
public interface IDataEntityType {

    /** The entity number, or the entry's key. */
    String getName();

    /** The type this one is an entry of; null for an entity. */
    IDataEntityType getParent();

    DataEntityPropertyCollection getProperties();
}
