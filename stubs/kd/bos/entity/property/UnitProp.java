// Stand-in for a property referring to a unit basedata, optionally under a materiel field.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class UnitProp extends BasedataProp {
    private String materielField;

    public UnitProp(String name, DynamicObjectType complexType) {
        super(name, complexType);
    }

    public String getMaterielField() {
        return materielField;
    }

    public void setMaterielField(String materielField) {
        this.materielField = materielField;
    }
}
