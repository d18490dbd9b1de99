package kd.bos.entity.property;

import java.sql.Types;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;

/** Stand-in for Cosmic's IntegerProp: an "integer" field (INTEGER). */
public class IntegerProp extends FieldProp {

    public IntegerProp(Map<String, Object> field, IDataEntityType parent) {
        super(field, parent, Types.INTEGER);
    }
}
