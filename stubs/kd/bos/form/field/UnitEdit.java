// Stand-in for a unit field control.
package kd.bos.form.field;

public class UnitEdit extends FieldEdit {
}
