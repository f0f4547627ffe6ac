// Stand-in for a list column showing a flex property beside its basedata column.
package kd.bos.entity.list.column;

import kd.bos.entity.property.FlexProp;

public class FlexColumnDesc extends AbstractColumnDesc {
    private final String basePropKey;
    private final FlexProp fieldProp;

    public FlexColumnDesc(String basePropKey, FlexProp fieldProp) {
        this.basePropKey = basePropKey;
        this.fieldProp = fieldProp;
    }

    public String getBasePropKey() {
        return basePropKey;
    }

    public FlexProp getFieldProp() {
        return fieldProp;
    }
}
