// Stand-in for a form's configuration: whether it has a binder map.
package kd.bos.form;

public class FormConfig {
    private boolean hasBinderMap;

    public boolean isHasBinderMap() {
        return hasBinderMap;
    }

    public void setHasBinderMap(boolean hasBinderMap) {
        this.hasBinderMap = hasBinderMap;
    }
}
