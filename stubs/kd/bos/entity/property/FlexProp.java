// Stand-in for a flex property: its value object holds the flex values as JSON text in "value".
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class FlexProp extends DynamicProperty {
    private final int flexTypeId;
    private final String basePropertyKey;
    private final DynamicObjectType complexType;

    public FlexProp(String name, int flexTypeId, String basePropertyKey) {
        super(name);
        this.flexTypeId = flexTypeId;
        this.basePropertyKey = basePropertyKey;
        this.complexType = new DynamicObjectType(name);
        complexType.addProperty(new DynamicProperty("value"));
    }

    public int getFlexTypeId() {
        return flexTypeId;
    }

    public String getBasePropertyKey() {
        return basePropertyKey;
    }

    public DynamicObjectType getDynamicComplexPropertyType() {
        return complexType;
    }
}
