package kd.bos.entity.property;

import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;

/**
 * Stand-in for Cosmic's ItemClassProp: an "itemclass" field holding the id of a row of the base
 * entity its type field ("typeField") names; "baseEntity" is the default type (the complex type).
 */
public class ItemClassProp extends BasedataProp {
    private final String typePropName;

    public ItemClassProp(Map<String, Object> field, IDataEntityType parent) {
        super(field, parent);
        this.typePropName = text(field, "typeField");
    }

    public String getTypePropName() {
        return typePropName;
    }
}
