// Stand-in for the binding context of a control: the entity type, the data entity and the row.
package kd.bos.form;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;

public class BindingContext {
    private final IDataEntityType entityType;
    private final Object dataEntity;
    private final int rowIndex;

    public BindingContext(Object dataEntity) {
        this(dataEntity instanceof DynamicObject ? ((DynamicObject) dataEntity).getDataEntityType() : null,
                dataEntity, 0);
    }

    public BindingContext(IDataEntityType entityType, Object dataEntity, int rowIndex) {
        this.entityType = entityType;
        this.dataEntity = dataEntity;
        this.rowIndex = rowIndex;
    }

    public BindingContext(IDataEntityType entityType, Object dataEntity, int rowIndex, BindingContext parent) {
        this(entityType, dataEntity, rowIndex);
    }

    public IDataEntityType getEntityEntityType() {
        return entityType;
    }

    public Object getDataEntity() {
        return dataEntity;
    }

    public int getRowIndex() {
        return rowIndex;
    }
}
