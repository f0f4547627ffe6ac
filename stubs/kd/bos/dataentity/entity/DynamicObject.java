// Stand-in for the platform's data entity: values kept by property name.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();
    private final BitSet lastDirty = new BitSet();
    private final DataEntityState dataEntityState = new DataEntityState();
    private Object parent;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    /**
     * An unknown property name gives null here, and set stores it anyway, whereas the platform's
     * DynamicObject throws when its type has no such property.
     */
    public Object get(String name) {
        DynamicProperty prop = type.getProperty(name);
        if (prop instanceof DynamicCollectionProperty && !values.containsKey(name)) {
            values.put(name, new DynamicObjectCollection(
                    ((DynamicCollectionProperty) prop).getDynamicCollectionItemPropertyType(), this, null));
        }
        return values.get(name);
    }

    public void set(String name, Object value) {
        if (value instanceof DynamicObjectCollection) {
            ((DynamicObjectCollection) value).setParent(this);
        }
        values.put(name, value);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public int getInt(String name) {
        Object value = get(name);
        return value == null ? 0 : ((Number) value).intValue();
    }

    public BigDecimal getBigDecimal(String name) {
        return (BigDecimal) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public boolean containsProperty(String name) {
        return type.getProperty(name) != null;
    }

    public Object getPkValue() {
        return type.getPrimaryKey() == null ? null : get(type.getPrimaryKey().getName());
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    public BitSet getLastDirty() {
        return lastDirty;
    }

    public DataEntityState getDataEntityState() {
        return dataEntityState;
    }
}
