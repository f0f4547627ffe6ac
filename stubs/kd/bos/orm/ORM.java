// Stand-in for the ORM: queries the stored basedata rows of an entity with "in" filters.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.Distinctable;
import kd.bos.orm.query.QFilter;

/**
 * Reads rows from BusinessDataReader's stored rows in memory, unlike the platform ORM, which
 * queries the database; algoKey and distinctable are ignored here.
 */
public class ORM {
    public static ORM create() {
        return new ORM();
    }

    /** The selected fields of the rows matching every filter; orderBy and top are not applied. */
    public DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters,
            String orderBy, int top, Distinctable distinctable) {
        String[] fields = selectFields.split(",");
        List<Row> rows = new ArrayList<>();
        for (DynamicObject obj : BusinessDataReader.getStoredRows(entity)) {
            boolean match = true;
            for (QFilter filter : filters) {
                match &= filter.test(value(obj, filter.getProperty()));
            }
            if (match) {
                Object[] values = new Object[fields.length];
                for (int i = 0; i < fields.length; i++) {
                    values[i] = value(obj, fields[i].trim());
                }
                rows.add(i -> values[i]);
            }
        }
        return new DataSet() {
            @Override
            public Iterator<Row> iterator() {
                return rows.iterator();
            }

            @Override
            public void close() {
            }
        };
    }

    private static Object value(DynamicObject obj, String field) {
        Object value = obj.get(field);
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }
}
