// Stand-in for a basedata's type: its flex property key, master id settings and main org.
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.MainOrgProp;

public class BasedataEntityType extends MainEntityType {
    private String flexProperty;
    private int masteridType;
    private String masteridPropName;
    private String displayName;

    public BasedataEntityType(String name) {
        super(name);
    }

    public String getFlexProperty() {
        return flexProperty;
    }

    public void setFlexProperty(String flexProperty) {
        this.flexProperty = flexProperty;
    }

    public int getMasteridType() {
        return masteridType;
    }

    public void setMasteridType(int masteridType) {
        this.masteridType = masteridType;
    }

    public String getMasteridPropName() {
        return masteridPropName;
    }

    public void setMasteridPropName(String masteridPropName) {
        this.masteridPropName = masteridPropName;
    }

    public MainOrgProp getMainOrgProperty() {
        for (IDataEntityProperty prop : getProperties()) {
            if (prop instanceof MainOrgProp) {
                return (MainOrgProp) prop;
            }
        }
        return null;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
