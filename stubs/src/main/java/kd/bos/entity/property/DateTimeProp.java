package kd.bos.entity.property;

import java.sql.Types;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;

/** Stand-in for Cosmic's DateTimeProp: an "datetime" field (TIMESTAMP). */
public class DateTimeProp extends FieldProp {

    public DateTimeProp(Map<String, Object> field, IDataEntityType parent) {
        super(field, parent, Types.TIMESTAMP);
    }
}
