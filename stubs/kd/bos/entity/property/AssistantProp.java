// Stand-in for an assistant data property (not a basedata property).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class AssistantProp extends DynamicProperty {
    public AssistantProp(String name) {
        super(name);
    }
}
