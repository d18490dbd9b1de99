package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

/** Stand-in for Cosmic's DynamicObjectType: a named type, its parent type and its own properties. */
public class DynamicObjectType implements IDataEntityType {
    private final String name;
    private final IDataEntityType parent;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType(String name, IDataEntityType parent) {
        this.name = name;
        this.parent = parent;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }
}
