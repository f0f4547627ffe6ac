// Stand-in for a property referring to the master basedata of a basedata.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MasterBasedataProp extends BasedataProp {
    public MasterBasedataProp(String name, DynamicObjectType complexType) {
        super(name, complexType);
    }
}
