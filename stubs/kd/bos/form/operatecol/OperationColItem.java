// Stand-in for one command of an operation column.
package kd.bos.form.operatecol;

public class OperationColItem {
    private final String operationKey;
    private boolean visible = true;

    public OperationColItem(String operationKey) {
        this.operationKey = operationKey;
    }

    public OperationColItem(OperationColItem item) {
        this.operationKey = item.operationKey;
        this.visible = item.visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
