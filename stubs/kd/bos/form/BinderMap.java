// Stand-in for a form's binder map: which controls sit under a field ("<field>.child").
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

public class BinderMap {
    private final Map<String, Object> map = new HashMap<>();

    public Map<String, Object> getMap() {
        return map;
    }
}
