// Stand-in for a dynamic entity type: named, with properties and a primary key.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicObjectType implements IDataEntityType {
    private String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
    private DynamicProperty primaryKey;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String name) {
        return (DynamicProperty) properties.get(name);
    }

    public DynamicProperty getPrimaryKey() {
        return primaryKey;
    }

    public <T extends DynamicProperty> T addProperty(T prop) {
        prop.setParent(this);
        properties.add(prop);
        return prop;
    }

    public void setPrimaryKey(DynamicProperty primaryKey) {
        this.primaryKey = addProperty(primaryKey);
    }
}
