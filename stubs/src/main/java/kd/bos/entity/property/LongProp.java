package kd.bos.entity.property;

import java.sql.Types;

import kd.bos.dataentity.metadata.IDataEntityType;

/** Stand-in for Cosmic's LongProp, here only as the primary key of an entity or entry (BIGINT, never null). */
public class LongProp extends FieldProp {

    public LongProp(String name, IDataEntityType parent) {
        super(name, name, false, parent, Types.BIGINT);
    }
}
