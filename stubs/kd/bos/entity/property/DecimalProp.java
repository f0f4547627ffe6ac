// Stand-in for a decimal property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DecimalProp extends DynamicProperty {
    public DecimalProp(String name) {
        super(name);
    }
}
