// Stand-in for the event of a closed form: its view, the action id and what it returned.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.IFormView;

public class ClosedCallBackEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final String actionId;
    private final Object returnData;

    public ClosedCallBackEvent(IFormView view, String actionId, Object returnData) {
        super(view);
        this.actionId = actionId;
        this.returnData = returnData;
    }

    public IFormView getView() {
        return (IFormView) getSource();
    }

    public String getActionId() {
        return actionId;
    }

    public Object getReturnData() {
        return returnData;
    }
}
