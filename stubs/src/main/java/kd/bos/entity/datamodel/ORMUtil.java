package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;

/** Stand-in for Cosmic's ORMUtil. */
public final class ORMUtil {

    private ORMUtil() {
    }

    /**
     * The rows of an entity with those primary keys (keyed by the keys given; missing ones left out)
     * as DynamicObjects of the entity's own fields and, for a base data field "f", "f.sub" for each
     * field of its base entity.
     */
    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, DynamicObjectType type, boolean fromCache) {
        MainEntityType entity = (MainEntityType) type;
        List<String> paths = new ArrayList<String>();
        paths.add(entity.getPrimaryKey().getName());
        for (IDataEntityProperty property : entity.getProperties()) {
            paths.add(property.getName());
            BasedataEntityType base = property instanceof BasedataProp ? ((BasedataProp) property).getComplexType() : null;
            if (base != null) {
                paths.add(property.getName() + "." + base.getPrimaryKey().getName());
                for (IDataEntityProperty baseProperty : base.getProperties()) {
                    paths.add(property.getName() + "." + baseProperty.getName());
                }
            }
        }
        Map<Object, DynamicObject> objects = new LinkedHashMap<Object, DynamicObject>();
        for (Object pk : pks) {
            Map<String, Object> row = entity.getRow(pk);
            if (row != null) {
                Map<String, Object> values = new HashMap<String, Object>();
                for (String path : paths) {
                    values.put(path, entity.getPathValue(row, path));
                }
                objects.put(pk, new DynamicObject(values));
            }
        }
        return objects;
    }
}
