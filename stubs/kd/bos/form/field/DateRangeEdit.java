// Stand-in for a date range field control, bound by its start date field.
package kd.bos.form.field;

public class DateRangeEdit extends FieldEdit {
    private String startDateFieldKey;

    public String getStartDateFieldKey() {
        return startDateFieldKey;
    }

    public void setStartDateFieldKey(String startDateFieldKey) {
        this.startDateFieldKey = startDateFieldKey;
    }
}
