// Stand-in for the user's number format, a JSON bean of its separators.
package kd.bos.entity.format;

public class NumberFormatObject {
    private String decimalSeparator;
    private String groupingSeparator;

    public void setDecimalSeparator(String decimalSeparator) {
        this.decimalSeparator = decimalSeparator;
    }

    public void setGroupingSeparator(String groupingSeparator) {
        this.groupingSeparator = groupingSeparator;
    }
}
