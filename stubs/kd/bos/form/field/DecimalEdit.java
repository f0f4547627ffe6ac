// Stand-in for a decimal field control, whose format follows a currency or unit field.
package kd.bos.form.field;

public class DecimalEdit extends FieldEdit {
    private String controlPropName;

    public String getControlPropName() {
        return controlPropName;
    }

    public void setControlPropName(String controlPropName) {
        this.controlPropName = controlPropName;
    }
}
