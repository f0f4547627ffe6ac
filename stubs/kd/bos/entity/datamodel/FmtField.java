// Stand-in for a grid field that takes its format from a related currency, unit or org field.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class FmtField {
    private final IDataEntityProperty prop;
    private final String relatePropName;

    public FmtField(IDataEntityProperty prop, String key, String relatePropName) {
        this.prop = prop;
        this.relatePropName = relatePropName;
    }

    public String getRelatePropName() {
        return relatePropName;
    }
}
