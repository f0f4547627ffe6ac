/*
 * Bundles what a list passes to its field formatters, all stored as given and never copied.
 */
package kd.bos.form.field.format;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.list.column.AbstractColumnDesc;

/**
 * What a list hands its formatters: the key fields ("mainOrgId" names the row's main org field),
 * the entity, the page size, the page rows and the columns.
 */
public class FieldFormatContext {
    private final Map<String, Object> keyFields;
    private final String entityId;
    /**
     * Need not match the size of pageData; EntryGridExample passes the full row count, 25.
     */
    private final int perPageSize;
    private final DynamicObjectCollection pageData;
    /**
     * EntryGridExample passes a single FlexColumnDesc here, for its flex column.
     */
    private final List<AbstractColumnDesc> cols;

    public FieldFormatContext(Map<String, Object> keyFields, String entityId, int perPageSize,
            DynamicObjectCollection pageData, List<AbstractColumnDesc> cols) {
        this.keyFields = keyFields;
        this.entityId = entityId;
        this.perPageSize = perPageSize;
        this.pageData = pageData;
        this.cols = cols;
    }

    public Map<String, Object> getKeyFields() {
        return keyFields;
    }

    public String getEntityId() {
        return entityId;
    }

    public int getPerPageSize() {
        return perPageSize;
    }

    public DynamicObjectCollection getPageData() {
        return pageData;
    }

    public List<AbstractColumnDesc> getCols() {
        return cols;
    }
}
