// Stand-in for the form runtime's data model over a bill: entry rows with seq, batches for a big
// entry, a dirty flag, and row edits.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.EntryInfo;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;

public class DataModel implements IDataModel {
    private final MainEntityType type;
    private final DynamicObject bill;
    private final int entryPageSize;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private final List<String> changes = new ArrayList<>();
    private boolean initialized;

    /** Entries of the bill with more rows than entryPageSize are loaded in batches of that size. */
    public DataModel(MainEntityType type, DynamicObject bill, int entryPageSize) {
        this.type = type;
        this.bill = bill;
        this.entryPageSize = entryPageSize;
        for (IDataEntityProperty prop : type.getProperties()) {
            if (prop instanceof DynamicCollectionProperty) {
                DynamicObjectCollection rows = (DynamicObjectCollection) bill.get(prop.getName());
                renumber(rows);
                if (rows.size() > entryPageSize) {
                    rows.storeRows(rows, entryPageSize);
                }
            }
        }
    }

    private static void renumber(List<DynamicObject> rows) {
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).set("seq", i + 1);
        }
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }

    @Override
    public DynamicObject getDataEntity() {
        return bill;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        // In this stub includeEntry is ignored and the bill comes back exactly as held. In the
        // platform model, true first loads every row of a big entry, that is, one fetched in
        // batches.
        return bill;
    }

    @Override
    public IDataEntityProperty getProperty(String name) {
        for (EntityType entity : type.getAllEntities().values()) {
            if (entity.getProperty(name) != null) {
                return entity.getProperty(name);
            }
        }
        return null;
    }

    /** The entity type that holds a property: the header or an entry. */
    private String ownerOf(String key) {
        IDataEntityProperty prop = getProperty(key);
        return prop == null || prop.getParent() == type ? null : prop.getParent().getName();
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        String parent = ownerOf(entryKey);
        DynamicObject owner = parent == null ? bill : getEntryRowEntity(parent, getEntryCurrentRowIndex(parent));
        return (DynamicObjectCollection) owner.get(entryKey);
    }

    @Override
    public DynamicObject[] getEntryEntity(String entryKey, int start, int end) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int offset = getEntryPageInfo(entryKey).getStartRowIndex();
        int from = Math.max(0, start - offset);
        int to = Math.min(rows.size(), end - offset);
        return from >= to ? new DynamicObject[0] : rows.subList(from, to).toArray(new DynamicObject[0]);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        return getEntryEntity(entryKey).get(row - getEntryPageInfo(entryKey).getStartRowIndex());
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        EntryInfo info = getEntryPageInfo(entryKey);
        return info.getRowCount() != null ? info.getRowCount() : getEntryEntity(entryKey).size();
    }

    @Override
    public int getEntryPageSize() {
        return entryPageSize;
    }

    @Override
    public EntryInfo getEntryPageInfo(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return rows.getEntryInfo() != null ? rows.getEntryInfo() : new EntryInfo(rows, entryPageSize, null);
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, 0);
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    @Override
    public Object getValue(String key) {
        String entry = ownerOf(key);
        return getValue(key, entry == null ? 0 : getEntryCurrentRowIndex(entry));
    }

    @Override
    public Object getValue(String key, int row) {
        String entry = ownerOf(key);
        return (entry == null ? bill : getEntryRowEntity(entry, row)).get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        String entry = ownerOf(key);
        setValue(key, value, entry == null ? 0 : getEntryCurrentRowIndex(entry));
    }

    @Override
    public void setValue(String key, Object value, int row) {
        String entry = ownerOf(key);
        (entry == null ? bill : getEntryRowEntity(entry, row)).set(key, value);
        changes.add(entry == null ? key : key + "[" + row + "]");
    }

    @Override
    public boolean getDataChanged() {
        return !changes.isEmpty();
    }

    @Override
    public String getChangeDesc() {
        return String.join(", ", changes);
    }

    /** The rows were fetched again: the changes made to the loaded ones are gone. */
    @Override
    public void updateCache() {
        changes.clear();
    }

    @Override
    public void updateEntryCache(DynamicObjectCollection rows) {
        changes.clear();
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    @Override
    public int[] appendEntryRow(String entryKey, int row, int count) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] added = new int[count];
        for (int i = 0; i < count; i++) {
            added[i] = row + 1 + i;
            DynamicObject newRow = new DynamicObject(rows.getDynamicObjectType());
            newRow.setParent(rows.getParent());
            rows.getAllRows().add(added[i], newRow);
        }
        rowsEdited(entryKey, rows);
        return added;
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        return appendEntryRow(entryKey, getEntryRowCount(entryKey) - 1, 1)[0];
    }

    @Override
    public void deleteEntryRows(String entryKey, int[] rows) {
        DynamicObjectCollection entry = getEntryEntity(entryKey);
        int[] sorted = rows.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            entry.getAllRows().remove(sorted[i]);
        }
        rowsEdited(entryKey, entry);
    }

    /** Rows are indexed over the whole entry; a big entry reloads its batch. */
    private void rowsEdited(String entryKey, DynamicObjectCollection rows) {
        renumber(rows.getAllRows());
        EntryInfo info = getEntryPageInfo(entryKey);
        rows.fetchEntryRows(info.getStartRowIndex(), info.getPageSize());
        changes.add(entryKey);
    }
}
