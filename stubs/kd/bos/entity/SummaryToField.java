// Stand-in for an amount field's setting that sums it into a header field.
package kd.bos.entity;

public class SummaryToField {
    private final int sumType;
    private final String fieldKey;

    public SummaryToField(int sumType, String fieldKey) {
        this.sumType = sumType;
        this.fieldKey = fieldKey;
    }

    public int getSumType() {
        return sumType;
    }

    public String getFieldKey() {
        return fieldKey;
    }
}
