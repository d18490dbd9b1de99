package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.LongProp;

/**
 * Stand-in for Cosmic's EntityType: an entity or one of its entries as the host data declares it:
 * caption, dbIgnore, its primary key, its own fields and its entries.
 */
public class EntityType extends DynamicObjectType {
    final String caption;
    final boolean dbIgnore;
    final List<EntryType> entries = new ArrayList<EntryType>();
    private final LongProp primaryKey;

    EntityType(String name, IDataEntityType parent, String caption, boolean dbIgnore, String primaryKeyName) {
        super(name, parent);
        this.caption = caption;
        this.dbIgnore = dbIgnore;
        this.primaryKey = new LongProp(primaryKeyName, this);
    }

    /** The field of that name, here or in any entry below; null when none. */
    public IDataEntityProperty findProperty(String name) {
        IDataEntityProperty property = getProperties().get(name);
        for (int i = 0; property == null && i < entries.size(); i++) {
            property = entries.get(i).findProperty(name);
        }
        return property;
    }

    public IDataEntityProperty getPrimaryKey() {
        return primaryKey;
    }

    public boolean isDbIgnore() {
        return dbIgnore;
    }
}
