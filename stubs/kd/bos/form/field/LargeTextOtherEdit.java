// Stand-in for a large text field control, shown from its "<field>_tag" value.
package kd.bos.form.field;

public class LargeTextOtherEdit extends FieldEdit {
}
