// Stand-in for a date-time property, optionally shown in the time zone of an org field.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DateTimeProp extends DynamicProperty {
    private String relateOrg;

    public DateTimeProp(String name) {
        super(name);
    }

    public String getRelateOrg() {
        return relateOrg;
    }

    public void setRelateOrg(String relateOrg) {
        this.relateOrg = relateOrg;
    }
}
