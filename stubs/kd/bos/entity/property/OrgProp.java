// Stand-in for a property referring to an org basedata.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class OrgProp extends BasedataProp {
    public OrgProp(String name, DynamicObjectType complexType) {
        super(name, complexType);
    }
}
