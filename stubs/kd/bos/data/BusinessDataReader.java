// Stand-in for the business data reader: the one in-memory store of basedata rows, by type and pk.
package kd.bos.data;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class BusinessDataReader {
    private static final Map<String, Map<Object, DynamicObject>> STORE = new HashMap<>();

    /** Host set-up: stores the row under its type's name and its pk, replacing an earlier one. */
    public static void save(DynamicObject row) {
        STORE.computeIfAbsent(row.getDataEntityType().getName(), k -> new LinkedHashMap<>())
                .put(row.getPkValue(), row);
    }

    public static Collection<DynamicObject> getStoredRows(String entity) {
        return new ArrayList<>(STORE.getOrDefault(entity, new HashMap<>()).values());
    }

    /** The stored rows of the type, keyed by pk; each pk is first converted to the key's type. */
    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, DynamicObjectType type, boolean loadRef) {
        Map<Object, DynamicObject> rows = STORE.getOrDefault(type.getName(), new HashMap<>());
        int dbType = type.getPrimaryKey().getDbType();
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        for (Object pk : pks) {
            String text = String.valueOf(pk);
            Object key = dbType == Types.BIGINT ? Long.valueOf(text)
                    : dbType == Types.INTEGER ? Integer.valueOf(text) : text;
            if (rows.containsKey(key)) {
                result.put(key, rows.get(key));
            }
        }
        return result;
    }
}
