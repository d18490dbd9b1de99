package kd.bos.entity.property;

import java.sql.Types;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;

/** Stand-in for Cosmic's AdminDivisionProp: an "admindivision" field (BIGINT, holding the id of a bd_admindivision row). */
public class AdminDivisionProp extends FieldProp {

    public AdminDivisionProp(Map<String, Object> field, IDataEntityType parent) {
        super(field, parent, Types.BIGINT);
    }
}
