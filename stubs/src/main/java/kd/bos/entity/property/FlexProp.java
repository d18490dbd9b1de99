package kd.bos.entity.property;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;

/**
 * Stand-in for Cosmic's FlexProp: a "flex" field (VARCHAR) holding a JSON object of flex property
 * key -> value; "flexProperties" lists the keys (of the host data "flexProperties") it offers.
 */
public class FlexProp extends FieldProp {
    private final List<String> flexPropertyKeys = new ArrayList<String>();

    public FlexProp(Map<String, Object> field, IDataEntityType parent) {
        super(field, parent, Types.VARCHAR);
        Object keys = field.get("flexProperties");
        if (keys != null) {
            for (Object key : (List<?>) keys) {
                flexPropertyKeys.add(String.valueOf(key));
            }
        }
    }

    public List<String> getFlexPropertyKeys() {
        return flexPropertyKeys;
    }
}
