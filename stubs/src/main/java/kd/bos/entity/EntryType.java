package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityType;

/** Stand-in for Cosmic's EntryType: an entry of an entity; its fields are named "entry.field". */
public class EntryType extends EntityType {

    EntryType(String key, IDataEntityType parent, String caption, boolean dbIgnore) {
        super(key, parent, caption, dbIgnore, "id");
    }
}
