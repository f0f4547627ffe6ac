// Stand-in for a date field control.
package kd.bos.form.field;

public class DateEdit extends DateTimeEdit {
}
