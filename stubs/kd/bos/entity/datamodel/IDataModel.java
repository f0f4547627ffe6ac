// Stand-in for the form runtime's data model contract: the members a grid calls.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.EntryInfo;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

public interface IDataModel {
    MainEntityType getDataEntityType();

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntry);

    IDataEntityProperty getProperty(String name);

    DynamicObjectCollection getEntryEntity(String entryKey);

    DynamicObject[] getEntryEntity(String entryKey, int start, int end);

    DynamicObject getEntryRowEntity(String entryKey, int row);

    int getEntryRowCount(String entryKey);

    int getEntryPageSize();

    EntryInfo getEntryPageInfo(String entryKey);

    int getEntryCurrentRowIndex(String entryKey);

    void setEntryCurrentRowIndex(String entryKey, int row);

    Object getValue(String key);

    Object getValue(String key, int row);

    void setValue(String key, Object value);

    void setValue(String key, Object value, int row);

    boolean getDataChanged();

    String getChangeDesc();

    void updateCache();

    void updateEntryCache(DynamicObjectCollection rows);

    boolean isInitialized();

    int[] appendEntryRow(String entryKey, int row, int count);

    int createNewEntryRow(String entryKey);

    void deleteEntryRows(String entryKey, int[] rows);
}
