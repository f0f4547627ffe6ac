// Stand-in for the call-back of a shown form: the class whose control is told when it closes.
package kd.bos.form;

public class CloseCallBack {
    private final String className;
    private final String actionId;

    public CloseCallBack(String className, String actionId) {
        this.className = className;
        this.actionId = actionId;
    }

    public String getClassName() {
        return className;
    }

    public String getActionId() {
        return actionId;
    }
}
