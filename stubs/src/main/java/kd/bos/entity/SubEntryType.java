package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityType;

/** Stand-in for Cosmic's SubEntryType: an entry of an entry. */
public class SubEntryType extends EntryType {

    SubEntryType(String key, IDataEntityType parent, String caption, boolean dbIgnore) {
        super(key, parent, caption, dbIgnore);
    }
}
