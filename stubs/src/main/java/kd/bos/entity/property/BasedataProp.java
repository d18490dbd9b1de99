package kd.bos.entity.property;

import java.sql.Types;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

/** Stand-in for Cosmic's BasedataProp: a "basedata" field (BIGINT) holding the id of a row of its "baseEntity". */
public class BasedataProp extends FieldProp {
    private final String baseEntity;

    public BasedataProp(Map<String, Object> field, IDataEntityType parent) {
        super(field, parent, Types.BIGINT);
        this.baseEntity = text(field, "baseEntity");
    }

    /** The base entity; null when the host data has no such base data entity. */
    public BasedataEntityType getComplexType() {
        MainEntityType type = EntityMetadataCache.getDataEntityType(baseEntity);
        return type instanceof BasedataEntityType ? (BasedataEntityType) type : null;
    }
}
