package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.qing.AnalysisField;

/**
 * Stand-in for Qing's EntityTypeUtil: an entity's tables (the entity, its entries and sub-entries)
 * and its analysis fields: one a field, or for a base data field its base entity's primary key (not
 * for analysis), number and name fields.
 */
public final class EntityTypeUtil {
    private static final EntityTypeUtil INSTANCE = new EntityTypeUtil();

    private EntityTypeUtil() {
    }

    public static EntityTypeUtil getInstance() {
        return INSTANCE;
    }

    /** The entity (primary key "number.pk", no parent) then its entries (primary key "entry.id"), parents first. */
    public static List<EntryEntityDto> getEntryEntities(MainEntityType type) {
        List<EntryEntityDto> tables = new ArrayList<EntryEntityDto>();
        if (type != null) {
            tables.add(new EntryEntityDto(type.getName(), null, type.getName() + "." + type.getPrimaryKey().getName(),
                    new LocaleString(type.caption), type.dbIgnore));
            addEntries(type, tables);
        }
        return tables;
    }

    public static List<EntryEntityDto> getEntryEntitiesForForQing(MainEntityType type) {
        return getEntryEntities(type);
    }

    /** The analysis fields of the entity and its stored (not dbIgnore) entries, in the order the host data declares them. */
    public List<AnalysisField> getAnalysisField(MainEntityType type) {
        List<AnalysisField> fields = new ArrayList<AnalysisField>();
        if (type != null) {
            addAnalysisFields(type, fields);
        }
        return fields;
    }

    private static void addEntries(EntityType parent, List<EntryEntityDto> tables) {
        for (EntryType entry : parent.entries) {
            tables.add(new EntryEntityDto(entry.getName(), parent.getName(), entry.getName() + "." + entry.getPrimaryKey().getName(),
                    new LocaleString(entry.caption), entry.dbIgnore));
            addEntries(entry, tables);
        }
    }

    private static void addAnalysisFields(EntityType level, List<AnalysisField> fields) {
        for (IDataEntityProperty property : level.getProperties()) {
            BasedataEntityType base = property instanceof BasedataProp ? ((BasedataProp) property).getComplexType() : null;
            if (base == null) {
                fields.add(new AnalysisField(null, property, null, null, null));
                continue;
            }
            for (IDataEntityProperty ref : new IDataEntityProperty[] {base.getPrimaryKey(),
                    base.findProperty(base.getNumberProperty()), base.findProperty(base.getNameProperty())}) {
                if (ref != null) {
                    fields.add(new AnalysisField(null, property, ref, null, base.getName()));
                }
            }
        }
        for (EntryType entry : level.entries) {
            if (!entry.dbIgnore) {
                addAnalysisFields(entry, fields);
            }
        }
    }
}
