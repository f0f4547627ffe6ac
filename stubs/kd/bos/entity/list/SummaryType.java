// Stand-in for the kinds of column summary.
package kd.bos.entity.list;

public enum SummaryType {
    NONE(0), SUM(1);

    private final int value;

    SummaryType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
