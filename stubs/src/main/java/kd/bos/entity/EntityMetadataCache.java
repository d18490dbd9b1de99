package kd.bos.entity;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.property.AdminDivisionProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.TextProp;
import kd.bos.host.HostData;

/**
 * Stand-in for Cosmic's EntityMetadataCache: builds an entity type from its entry in the host data
 * "entities" (number, caption, type "basedata" or not, pk, numberProperty/nameProperty, dbIgnore,
 * entries, fields, rows), once a number; null when the host data has no such entity.
 */
public final class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<String, MainEntityType>();

    private EntityMetadataCache() {
    }

    public static MainEntityType getDataEntityType(String number) {
        MainEntityType type = number == null ? null : TYPES.get(number);
        if (type == null && number != null) {
            for (Map<String, Object> entity : HostData.list("entities")) {
                if (number.equals(entity.get("number"))) {
                    type = build(entity);
                    TYPES.put(number, type);
                    break;
                }
            }
        }
        return type;
    }

    private static MainEntityType build(Map<String, Object> entity) {
        String number = (String) entity.get("number");
        String caption = text(entity, "caption", number);
        boolean dbIgnore = Boolean.TRUE.equals(entity.get("dbIgnore"));
        String primaryKey = text(entity, "pk", "id");
        List<Map<String, Object>> rows = list(entity, "rows");
        MainEntityType type = "basedata".equals(entity.get("type"))
                ? new BasedataEntityType(number, caption, dbIgnore, primaryKey, rows,
                        text(entity, "numberProperty", "number"), text(entity, "nameProperty", "name"))
                : new MainEntityType(number, caption, dbIgnore, primaryKey, rows);
        Map<String, EntityType> levels = new HashMap<String, EntityType>();
        levels.put(number, type);
        for (Map<String, Object> entry : list(entity, "entries")) {
            EntityType parent = level(levels, text(entry, "parent", number), number);
            String key = (String) entry.get("key");
            String entryCaption = text(entry, "caption", key);
            boolean entryDbIgnore = Boolean.TRUE.equals(entry.get("dbIgnore"));
            EntryType entryType = parent instanceof EntryType
                    ? new SubEntryType(key, parent, entryCaption, entryDbIgnore)
                    : new EntryType(key, parent, entryCaption, entryDbIgnore);
            parent.entries.add(entryType);
            levels.put(key, entryType);
        }
        for (Map<String, Object> field : list(entity, "fields")) {
            EntityType parent = level(levels, text(field, "entry", number), number);
            parent.getProperties().add(createProperty(field, parent));
        }
        return type;
    }

    /** One property class a field type. */
    private static FieldProp createProperty(Map<String, Object> field, EntityType parent) {
        String type = text(field, "type", "text");
        switch (type) {
        case "text":
            return new TextProp(field, parent);
        case "decimal":
            return new DecimalProp(field, parent);
        case "integer":
            return new IntegerProp(field, parent);
        case "date":
            return new DateProp(field, parent);
        case "datetime":
            return new DateTimeProp(field, parent);
        case "combo":
            return new ComboProp(field, parent);
        case "mulcombo":
            return new MulComboProp(field, parent);
        case "basedata":
            return new BasedataProp(field, parent);
        case "mulbasedata":
            return new MulBasedataProp(field, parent);
        case "admindivision":
            return new AdminDivisionProp(field, parent);
        case "flex":
            return new FlexProp(field, parent);
        case "itemclass":
            return new ItemClassProp(field, parent);
        case "itemclasstype":
            return new ItemClassTypeProp(field, parent);
        default:
            throw new IllegalArgumentException("field " + field.get("key") + " of " + parent.getName()
                    + " has an unknown type " + type);
        }
    }

    private static EntityType level(Map<String, EntityType> levels, String key, String number) {
        EntityType level = levels.get(key);
        if (level == null) {
            throw new IllegalArgumentException(number + " has no entry " + key + " (declare parents first)");
        }
        return level;
    }

    private static String text(Map<String, Object> map, String key, String absent) {
        Object value = map.get(key);
        return value == null ? absent : value.toString();
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value == null ? Collections.<Map<String, Object>>emptyList() : (List<Map<String, Object>>) value;
    }
}
