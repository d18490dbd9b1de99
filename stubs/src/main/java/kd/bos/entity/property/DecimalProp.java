package kd.bos.entity.property;

import java.sql.Types;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;

/** Stand-in for Cosmic's DecimalProp: a "decimal" field (DECIMAL) with "precision" and "scale". */
public class DecimalProp extends FieldProp {
    private final int precision;
    private final int scale;

    public DecimalProp(Map<String, Object> field, IDataEntityType parent) {
        super(field, parent, Types.DECIMAL);
        this.precision = field.get("precision") == null ? 0 : ((Number) field.get("precision")).intValue();
        this.scale = field.get("scale") == null ? 0 : ((Number) field.get("scale")).intValue();
    }

    public int getPrecision() {
        return precision;
    }

    public int getScale() {
        return scale;
    }
}
