package kd.bos.orm.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.InMemoryDataSet;
import kd.bos.algo.RowMeta;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.ORM;
import kd.bos.orm.ORMOptimization;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithEntityEntryDistinctable;

/**
 * Stand-in for Cosmic's ORMImpl: queries the host data rows of an entity (MainEntityType): one row
 * per row of the deepest entry the selected, filtered and ordered fields touch; a multi-select base
 * data field gives one row per value.
 */
public class ORMImpl implements ORM {
    private final ORMOptimization optimization = new ORMOptimization();

    public ORMImpl() {
    }

    @Override
    public ORMOptimization optimization() {
        return optimization;
    }

    @Override
    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
            String orderBys, int top, WithEntityEntryDistinctable distinctable) {
        return queryDataSet(algoKey, entityName, selectFields, filters, orderBys, top);
    }

    @Override
    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
            String orderBys, int top) {
        final MainEntityType type = EntityMetadataCache.getDataEntityType(entityName);
        if (type == null) {
            throw new IllegalArgumentException("no entity " + entityName);
        }
        List<String> columns = names(selectFields);
        List<String> orders = names(orderBys);
        List<String> paths = new ArrayList<String>(columns);
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            paths.add(filter.getProperty());
            for (QFilter.QFilterNest nest : filter.getNests(true)) {
                paths.add(nest.getFilter().getProperty());
            }
        }
        for (String order : orders) {
            paths.add(order.split("\\s+")[0]);
        }
        Field[] fields = new Field[columns.size()];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = new Field(columns.get(i), new DataType(type.getPathProperty(columns.get(i)).getDbType()));
        }
        List<Map<String, Object>> passed = new ArrayList<Map<String, Object>>();
        for (final Map<String, Object> row : type.getFlatRows(paths)) {
            boolean pass = true;
            for (int i = 0; pass && filters != null && i < filters.length; i++) {
                pass = filters[i].test(new Function<String, Object>() {
                    @Override
                    public Object apply(String path) {
                        return type.getPathValue(row, path);
                    }
                });
            }
            if (pass) {
                passed.add(row);
            }
        }
        for (int i = orders.size() - 1; i >= 0; i--) {
            String[] order = orders.get(i).split("\\s+");
            Collections.sort(passed, ordering(type, order[0], order.length > 1 && "desc".equalsIgnoreCase(order[1])));
        }
        List<Object[]> rows = new ArrayList<Object[]>();
        for (int r = 0; r < passed.size() && (top < 0 || rows.size() < top); r++) {
            Object[] values = new Object[columns.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = type.getPathValue(passed.get(r), columns.get(i));
            }
            addSpread(values, 0, rows);
        }
        return new InMemoryDataSet(new RowMeta(fields), top < 0 || rows.size() <= top ? rows : rows.subList(0, top));
    }

    /** One row per combination of the values of list (multi-select) columns; an empty list gives null. */
    private static void addSpread(Object[] values, int from, List<Object[]> rows) {
        for (int i = from; i < values.length; i++) {
            if (values[i] instanceof List) {
                List<?> list = (List<?>) values[i];
                for (Object one : list.isEmpty() ? Collections.singletonList(null) : list) {
                    Object[] copy = values.clone();
                    copy[i] = one;
                    addSpread(copy, i + 1, rows);
                }
                return;
            }
        }
        rows.add(values);
    }

    /** Rows by a path's value, nulls first (stable, so earlier orderings break ties). */
    private static Comparator<Map<String, Object>> ordering(final MainEntityType type, final String path, final boolean descending) {
        return new Comparator<Map<String, Object>>() {
            @Override
            @SuppressWarnings({"unchecked", "rawtypes"})
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                Comparable x = (Comparable) type.getPathValue(a, path);
                Comparable y = (Comparable) type.getPathValue(b, path);
                int order = x == null ? (y == null ? 0 : -1) : y == null ? 1 : x.compareTo(y);
                return descending ? -order : order;
            }
        };
    }

    private static List<String> names(String commaSeparated) {
        List<String> names = new ArrayList<String>();
        for (String name : commaSeparated == null ? new String[0] : commaSeparated.split(",")) {
            if (!name.trim().isEmpty()) {
                names.add(name.trim());
            }
        }
        return names;
    }
}
