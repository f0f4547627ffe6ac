// Stand-in for a property referring to a basedata row of another type.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BasedataProp extends DynamicProperty {
    private final DynamicObjectType complexType;
    private String displayProp = "name";
    private String displayName;

    public BasedataProp(String name, DynamicObjectType complexType) {
        super(name);
        this.complexType = complexType;
    }

    public DynamicObjectType getComplexType() {
        return complexType;
    }

    public String getBaseEntityId() {
        return complexType.getName();
    }

    public String getDisplayProp() {
        return displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /** {number, name, value of displayProp, long number, full name}; all null without a row. */
    public Object[] getBindingBasedataValue(Object basedata, String displayProp) {
        Object[] values = new Object[5];
        if (basedata instanceof DynamicObject) {
            String[] names = { "number", "name", displayProp, "longnumber", "fullname" };
            DynamicObject obj = (DynamicObject) basedata;
            for (int i = 0; i < names.length; i++) {
                values[i] = names[i] != null && obj.containsProperty(names[i]) ? obj.get(names[i]) : null;
            }
        }
        return values;
    }
}
