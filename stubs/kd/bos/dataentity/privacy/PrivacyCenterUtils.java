// Stand-in for the privacy center: the masking strategy set per property.
package kd.bos.dataentity.privacy;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class PrivacyCenterUtils {
    private static final Map<IDataEntityProperty, String> STRATEGIES = new HashMap<>();

    public static void setDesensitizeStrategy(IDataEntityProperty prop, String strategy) {
        STRATEGIES.put(prop, strategy);
    }

    public static String getDesensitizeStrategy(IDataEntityProperty prop, String scene, DynamicObject dataEntity) {
        return STRATEGIES.get(prop);
    }
}
