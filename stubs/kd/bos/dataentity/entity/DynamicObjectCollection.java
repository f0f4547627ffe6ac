// Stand-in for an entry's rows; a big entry keeps all stored rows and holds one batch loaded.
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private static final long serialVersionUID = 1L;
    private final DynamicObjectType type;
    private Object parent;
    private List<DynamicObject> storedRows;
    private EntryInfo entryInfo;

    public DynamicObjectCollection(DynamicObjectType type, Object parent, List<DynamicObject> rows) {
        this.type = type;
        this.parent = parent;
        if (rows != null) {
            addAll(rows);
        }
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Object getParent() {
        return parent;
    }

    void setParent(Object parent) {
        this.parent = parent;
    }

    public DynamicObject getRootEntity() {
        Object p = parent;
        while (p instanceof DynamicObject && ((DynamicObject) p).getParent() instanceof DynamicObject) {
            p = ((DynamicObject) p).getParent();
        }
        if (p instanceof DynamicObjectCollection) {
            return ((DynamicObjectCollection) p).getRootEntity();
        }
        return (DynamicObject) p;
    }

    /** Host set-up: stores all rows of a big entry and loads the first batch. */
    public void storeRows(List<DynamicObject> rows, int batchSize) {
        storedRows = new ArrayList<>(rows);
        entryInfo = new EntryInfo(this, batchSize, rows.size());
        getRootEntity().getDataEntityState().setSplitPage(true);
        fetchEntryRows(0, batchSize);
    }

    /** All rows of the entry: a big entry's stored rows, else the rows held. */
    public List<DynamicObject> getAllRows() {
        return storedRows == null ? this : storedRows;
    }

    public EntryInfo getEntryInfo() {
        return entryInfo;
    }

    /**
     * This stub slices the rows given to storeRows and leaves an entry without them unchanged,
     * whereas the platform reads the batch from the database.
     */
    public void fetchEntryRows(int start, int size) {
        if (storedRows == null) {
            return;
        }
        start = Math.max(0, Math.min(start, storedRows.size()));
        clear();
        addAll(storedRows.subList(start, Math.min(start + size, storedRows.size())));
        entryInfo.setStartRowIndex(start);
        entryInfo.setRowCount(storedRows.size());
    }
}
