// Stand-in for the listener of a confirmation: its call-back id and the control answered.
package kd.bos.form;

import kd.bos.form.control.Control;

public class ConfirmCallBackListener {
    private final String callBackId;
    private final Control control;

    public ConfirmCallBackListener(String callBackId, Control control) {
        this.callBackId = callBackId;
        this.control = control;
    }

    public String getCallBackId() {
        return callBackId;
    }

    public Control getControl() {
        return control;
    }
}
