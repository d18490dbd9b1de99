package kd.bos.entity.property;

import java.sql.Types;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;

/** Stand-in for Cosmic's DateProp: an "date" field (DATE). */
public class DateProp extends FieldProp {

    public DateProp(Map<String, Object> field, IDataEntityType parent) {
        super(field, parent, Types.DATE);
    }
}
