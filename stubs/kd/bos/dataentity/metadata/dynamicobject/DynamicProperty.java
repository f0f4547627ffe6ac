// Stand-in for a property of a dynamic entity type; reads its value from a DynamicObject.
package kd.bos.dataentity.metadata.dynamicobject;

import java.sql.Types;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicProperty implements IDataEntityProperty {
    private String name;
    private IDataEntityType parent;
    private int dbType = Types.VARCHAR;

    public DynamicProperty(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    void setParent(IDataEntityType parent) {
        this.parent = parent;
    }

    public int getDbType() {
        return dbType;
    }

    public void setDbType(int dbType) {
        this.dbType = dbType;
    }

    @Override
    public Object getValue(Object dataEntity) {
        return ((DynamicObject) dataEntity).get(name);
    }

    @Override
    public Object getValueFast(Object dataEntity) {
        return getValue(dataEntity);
    }
}
