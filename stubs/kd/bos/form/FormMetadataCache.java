// Stand-in for the form metadata cache: runtime metadata objects registered per form and key.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

public class FormMetadataCache {
    private static final Map<String, Object> CONTROLS = new HashMap<>();

    public static void register(String formId, String key, Object control) {
        CONTROLS.put(formId + "." + key, control);
    }

    public static Object getControl(String formId, String key) {
        return CONTROLS.get(formId + "." + key);
    }
}
