package kd.bos.servicehelper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.datamodel.ORMUtil;
import kd.bos.orm.impl.ORMImpl;
import kd.bos.orm.query.QFilter;

/** Stand-in for Cosmic's BusinessDataServiceHelper: loads entity rows as DynamicObjects keyed by primary key. */
public final class BusinessDataServiceHelper {

    private BusinessDataServiceHelper() {
    }

    /** The rows passing the filters, with the primary key and the selected (comma-separated) fields. */
    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityName);
        if (type == null) {
            throw new IllegalArgumentException("no entity " + entityName);
        }
        String pk = type.getPrimaryKey().getName();
        DataSet dataSet = new ORMImpl().queryDataSet("loadFromCache", entityName, pk + "," + selectProperties, filters, null, -1);
        String[] names = dataSet.getRowMeta().getFieldNames();
        Map<Object, DynamicObject> objects = new LinkedHashMap<Object, DynamicObject>();
        while (dataSet.hasNext()) {
            Row row = dataSet.next();
            Map<String, Object> values = new HashMap<String, Object>();
            for (String name : names) {
                values.put(name, row.get(name));
            }
            objects.put(row.get(pk), new DynamicObject(values));
        }
        dataSet.close();
        return objects;
    }

    /** The rows of the referenced base data with those primary keys (see ORMUtil.loadFromCache). */
    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, RefEntityType type) {
        MainEntityType entity = EntityMetadataCache.getDataEntityType(type.getName());
        return ORMUtil.loadFromCache(pks, entity, true);
    }
}
