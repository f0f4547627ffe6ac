// Stand-in for a property referring to a materiel basedata.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MaterielProp extends BasedataProp {
    public MaterielProp(String name, DynamicObjectType complexType) {
        super(name, complexType);
    }
}
