// Stand-in for a basedata's main org property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainOrgProp extends OrgProp {
    public MainOrgProp(String name, DynamicObjectType complexType) {
        super(name, complexType);
    }
}
