// Stand-in for a date-time field control.
package kd.bos.form.field;

public class DateTimeEdit extends FieldEdit {
    /** The host's time-range metadata: none is configured here, so nothing is updated. */
    public void updateDateTimeRangeMeta() {
    }
}
