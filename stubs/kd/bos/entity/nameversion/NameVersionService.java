// Stand-in for the name version service: a basedata row's earlier names, each with the date it ended.
package kd.bos.entity.nameversion;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class NameVersionService {
    private static final NameVersionService INSTANCE = new NameVersionService();
    private final Map<String, List<Object[]>> versions = new HashMap<>();

    public static NameVersionService getInstance() {
        return INSTANCE;
    }

    /** Host set-up: the row was named earlierName until endDate. */
    public void register(DynamicObject row, String earlierName, Date endDate) {
        versions.computeIfAbsent(key(row), k -> new ArrayList<>()).add(new Object[] { earlierName, endDate });
    }

    /** A copy named with the earliest-ending earlier name still valid at date, else the row itself. */
    public DynamicObject getNameVersionData(Object obj, Date date) {
        DynamicObject row = (DynamicObject) obj;
        Object[] found = null;
        for (Object[] version : versions.getOrDefault(key(row), new ArrayList<>())) {
            Date end = (Date) version[1];
            if (end.after(date) && (found == null || end.before((Date) found[1]))) {
                found = version;
            }
        }
        if (found == null) {
            return row;
        }
        DynamicObject copy = new DynamicObject(row.getDynamicObjectType());
        for (IDataEntityProperty prop : row.getDynamicObjectType().getProperties()) {
            copy.set(prop.getName(), row.get(prop.getName()));
        }
        copy.set("name", found[0]);
        return copy;
    }

    private static String key(DynamicObject row) {
        return row.getDataEntityType().getName() + "#" + row.getPkValue();
    }
}
