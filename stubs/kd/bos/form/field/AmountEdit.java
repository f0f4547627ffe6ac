// Stand-in for an amount field control with its column summary type.
package kd.bos.form.field;

public class AmountEdit extends DecimalEdit {
    private int summary;

    public int getSummary() {
        return summary;
    }

    public void setSummary(int summary) {
        this.summary = summary;
    }
}
