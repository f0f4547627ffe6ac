// Stand-in for the flex service: reads the flex property ids a stored basedata row lists.
package kd.bos.flex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;

public class FlexService {
    /** The ids the row holds under flexPropertyKey (a List of Long), empty if none. */
    @SuppressWarnings("unchecked")
    public static List<Long> getBaseUseFlexProperties(String entity, Object pk, String flexPropertyKey) {
        Map<Object, DynamicObject> rows = BusinessDataReader.loadFromCache(new Object[] { pk },
                EntityMetadataCache.getDataEntityType(entity), false);
        for (DynamicObject row : rows.values()) {
            Object ids = row.get(flexPropertyKey);
            if (ids != null) {
                return new ArrayList<>((List<Long>) ids);
            }
        }
        return new ArrayList<>();
    }

    /** The same for each pk, under the entity's own flex property key. */
    public static Map<Object, List<Long>> getFlexProperties(String entity, Object[] pks) {
        String key = ((BasedataEntityType) EntityMetadataCache.getDataEntityType(entity)).getFlexProperty();
        Map<Object, List<Long>> result = new HashMap<>();
        for (Object pk : pks) {
            result.put(pk, getBaseUseFlexProperties(entity, pk, key));
        }
        return result;
    }
}
