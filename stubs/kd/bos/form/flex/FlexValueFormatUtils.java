// Stand-in for the flex value format helpers: aliases read straight from a row's flex value map.
package kd.bos.form.flex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.property.FlexProp;

public class FlexValueFormatUtils {
    /** "Display:value" for each flex field of the row's flex value, in the value's order. */
    public static Object getReportDisplayValue(DynamicObject row, FlexProp flexProp) {
        DynamicObject flexObject = (DynamicObject) flexProp.getValue(row);
        Map<?, ?> values = (Map<?, ?>) SerializationUtils.fromJsonString(flexObject.getString("value"), Map.class);
        List<Object> aliases = new ArrayList<>();
        for (Map.Entry<?, ?> entry : values.entrySet()) {
            String displayName = FlexEntityMetaUtils.getFlexProperty((String) entry.getKey()).getName();
            aliases.add(displayName + ":" + entry.getValue());
        }
        return aliases;
    }
}
