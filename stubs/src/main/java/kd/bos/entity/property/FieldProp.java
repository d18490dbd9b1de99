package kd.bos.entity.property;

import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntryType;

/**
 * Stand-in for Cosmic's FieldProp, the base of the *Prop classes: a field of the host data
 * ("key", "caption", "nullable" (default true)) in its entity or entry, with its column type.
 */
public abstract class FieldProp implements IDataEntityProperty, IFieldHandle {
    private final String name;
    private final String caption;
    private final boolean enableNull;
    private final IDataEntityType parent;
    private final int dbType;

    protected FieldProp(String name, String caption, boolean enableNull, IDataEntityType parent, int dbType) {
        this.name = name;
        this.caption = caption;
        this.enableNull = enableNull;
        this.parent = parent;
        this.dbType = dbType;
    }

    protected FieldProp(Map<String, Object> field, IDataEntityType parent, int dbType) {
        this(text(field, "key"), text(field, "caption"), !Boolean.FALSE.equals(field.get("nullable")), parent, dbType);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isEnableNull() {
        return enableNull;
    }

    @Override
    public int getDbType() {
        return dbType;
    }

    /** The entity or entry the field belongs to. */
    public IDataEntityType getParent() {
        return parent;
    }

    public String getCaption() {
        return caption == null ? name : caption;
    }

    /** "field" in the entity, "entry.field" in an entry. */
    public String getFullName() {
        return parent instanceof EntryType ? parent.getName() + "." + name : name;
    }

    protected static String text(Map<String, Object> field, String key) {
        Object value = field.get(key);
        return value == null ? null : value.toString();
    }
}
