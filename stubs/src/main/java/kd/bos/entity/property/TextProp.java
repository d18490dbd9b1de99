package kd.bos.entity.property;

import java.sql.Types;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;

/** Stand-in for Cosmic's TextProp: a "text" field (VARCHAR), "maxLength" 0 when not given. */
public class TextProp extends FieldProp {
    private final int maxLength;

    public TextProp(Map<String, Object> field, IDataEntityType parent) {
        super(field, parent, Types.VARCHAR);
        Object length = field.get("maxLength");
        this.maxLength = length == null ? 0 : ((Number) length).intValue();
    }

    public int getMaxLenth() {
        return maxLength;
    }
}
