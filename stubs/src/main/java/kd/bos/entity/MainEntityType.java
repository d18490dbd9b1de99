package kd.bos.entity;

import com.kingdee.bos.qing.util.DateUtils;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;

/**
 * Stand-in for Cosmic's MainEntityType: an entity of the host data "entities", with its rows. A row
 * is a map keyed by full field name ("field", "entry.field"); an entry's rows are a list under the
 * entry's key in its parent row. A base data field holds the id of a row of its base entity (a
 * multi-select one a list of ids), so the path "field.sub" reads that row's "sub".
 */
public class MainEntityType extends EntityType {
    private final List<Map<String, Object>> rows;

    MainEntityType(String number, String caption, boolean dbIgnore, String primaryKeyName,
            List<Map<String, Object>> rows) {
        super(number, null, caption, dbIgnore, primaryKeyName);
        this.rows = rows;
    }

    /** The row whose primary key has that value (compared as text); null when none. */
    public Map<String, Object> getRow(Object pk) {
        String key = String.valueOf(pk);
        for (Map<String, Object> row : rows) {
            if (key.equals(String.valueOf(row.get(getPrimaryKey().getName())))) {
                return row;
            }
        }
        return null;
    }

    /**
     * The rows, each joined to the rows of the entries the paths touch (and of their parents): one
     * row per entry row, a row without entry rows kept once.
     */
    public List<Map<String, Object>> getFlatRows(Collection<String> paths) {
        Set<String> entryKeys = new HashSet<String>();
        for (String path : paths) {
            int dot = path.indexOf('.');
            IDataEntityType level = dot < 0 ? null : findEntry(this, path.substring(0, dot));
            for (; level instanceof EntryType; level = level.getParent()) {
                entryKeys.add(level.getName());
            }
        }
        return flatten(rows, this, entryKeys);
    }

    /**
     * The field a path names: a field ("field", "entry.field"), a primary key ("id", "entry.id") or,
     * after a base data field, a field of its base entity ("field.sub").
     */
    public FieldProp getPathProperty(String path) {
        FieldProp field = field(this, path);
        if (field != null) {
            return field;
        }
        int dot = baseSplit(path);
        return baseType(path.substring(0, dot)).getPathProperty(path.substring(dot + 1));
    }

    /** The value of a path in a (flat) row, typed as its field reads it; a list for a multi-select base data field. */
    public Object getPathValue(Map<String, Object> row, String path) {
        FieldProp field = field(this, path);
        if (field != null) {
            return typed(field.getDbType(), row.get(path));
        }
        int dot = baseSplit(path);
        MainEntityType base = baseType(path.substring(0, dot));
        String subPath = path.substring(dot + 1);
        Object id = row.get(path.substring(0, dot));
        if (id instanceof List) {
            List<Object> values = new ArrayList<Object>();
            for (Object one : (List<?>) id) {
                values.add(base.valueById(one, subPath));
            }
            return values;
        }
        return base.valueById(id, subPath);
    }

    private Object valueById(Object id, String path) {
        Map<String, Object> row = id == null ? null : getRow(id);
        return row == null ? null : getPathValue(row, path);
    }

    /** Where "field.sub" splits after its (longest) base data field. */
    private int baseSplit(String path) {
        for (int dot = path.lastIndexOf('.'); dot > 0; dot = path.lastIndexOf('.', dot - 1)) {
            if (field(this, path.substring(0, dot)) instanceof BasedataProp) {
                return dot;
            }
        }
        throw new IllegalArgumentException(getName() + " has no field " + path);
    }

    private MainEntityType baseType(String fieldPath) {
        MainEntityType base = ((BasedataProp) field(this, fieldPath)).getComplexType();
        if (base == null) {
            throw new IllegalArgumentException("the base data entity of " + getName() + "." + fieldPath + " is unknown");
        }
        return base;
    }

    private static FieldProp field(EntityType level, String fullName) {
        FieldProp primaryKey = (FieldProp) level.getPrimaryKey();
        if (primaryKey.getFullName().equals(fullName)) {
            return primaryKey;
        }
        for (IDataEntityProperty property : level.getProperties()) {
            if (((FieldProp) property).getFullName().equals(fullName)) {
                return (FieldProp) property;
            }
        }
        for (EntryType entry : level.entries) {
            FieldProp found = field(entry, fullName);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static EntryType findEntry(EntityType level, String key) {
        for (EntryType entry : level.entries) {
            EntryType found = entry.getName().equals(key) ? entry : findEntry(entry, key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> flatten(List<Map<String, Object>> rows, EntityType level, Set<String> entryKeys) {
        List<Map<String, Object>> result = rows;
        for (EntryType entry : level.entries) {
            if (!entryKeys.contains(entry.getName())) {
                continue;
            }
            List<Map<String, Object>> joined = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> row : result) {
                Object entryRows = row.get(entry.getName());
                List<Map<String, Object>> children = entryRows == null ? Collections.<Map<String, Object>>emptyList()
                        : flatten((List<Map<String, Object>>) entryRows, entry, entryKeys);
                if (children.isEmpty()) {
                    joined.add(row);
                }
                for (Map<String, Object> child : children) {
                    Map<String, Object> both = new HashMap<String, Object>(row);
                    both.putAll(child);
                    joined.add(both);
                }
            }
            result = joined;
        }
        return result;
    }

    /** A stored value as its field's type reads it: dates from "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd", numbers. */
    private static Object typed(int dbType, Object raw) {
        if (raw instanceof List) {
            List<Object> values = new ArrayList<Object>();
            for (Object one : (List<?>) raw) {
                values.add(typed(dbType, one));
            }
            return values;
        }
        if (raw == null) {
            return null;
        }
        switch (dbType) {
        case Types.DATE:
            return new java.sql.Date(date(raw).getTime());
        case Types.TIMESTAMP:
            return new Timestamp(date(raw).getTime());
        case Types.DECIMAL:
            return new BigDecimal(raw.toString());
        case Types.BIGINT:
            return new BigDecimal(raw.toString()).longValueExact();
        case Types.INTEGER:
            return new BigDecimal(raw.toString()).intValueExact();
        default:
            return raw;
        }
    }

    private static Date date(Object raw) {
        if (raw instanceof Date) {
            return (Date) raw;
        }
        String text = raw.toString();
        try {
            return text.length() > 10 ? DateUtils.stringToDateTime(text) : DateUtils.stringToDate(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + text, e);
        }
    }
}
