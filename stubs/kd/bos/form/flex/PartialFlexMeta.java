// Stand-in for flex client metadata that services add while a grid binds.
package kd.bos.form.flex;

import java.util.HashMap;
import java.util.Map;

public class PartialFlexMeta {
    private final Map<String, Object> flexMeta = new HashMap<>();

    public Map<String, Object> getFlexMeta() {
        return flexMeta;
    }
}
