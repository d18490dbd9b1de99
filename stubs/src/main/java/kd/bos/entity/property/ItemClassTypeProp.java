package kd.bos.entity.property;

import java.sql.Types;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.qing.AnalysisField;

/** Stand-in for Cosmic's ItemClassTypeProp: an "itemclasstype" field (VARCHAR) holding a base data entity number. */
public class ItemClassTypeProp extends FieldProp {

    public ItemClassTypeProp(Map<String, Object> field, IDataEntityType parent) {
        super(field, parent, Types.VARCHAR);
    }

    /** The analysis field of this type field itself. */
    public AnalysisField createAnalysisField(Object parentField, Object refProp) {
        return new AnalysisField(null, this, null, null, null);
    }

    /** The base data entity a type value names; null when there is none. */
    public RefEntityType getItemType(String typeValue) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(typeValue);
        return type instanceof BasedataEntityType ? new RefEntityType((BasedataEntityType) type) : null;
    }
}
