// Stand-in for an amount property, optionally summed into a header field.
package kd.bos.entity.property;

import kd.bos.entity.SummaryToField;

public class AmountProp extends DecimalProp {
    private SummaryToField summaryToField;

    public AmountProp(String name) {
        super(name);
    }

    public SummaryToField getSummaryToField() {
        return summaryToField;
    }

    public void setSummaryToField(SummaryToField summaryToField) {
        this.summaryToField = summaryToField;
    }
}
