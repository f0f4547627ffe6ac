// Stand-in for the flex metadata: a registry of flex types and properties, and the types built from them.
package kd.bos.entity.flex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.FlexEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.TextProp;
import kd.bos.logging.LogFactory;

public class FlexEntityMetaUtils {
    private static final Map<Integer, FlexType> TYPES = new HashMap<>();
    private static final Map<Integer, Map<Long, FlexProperty>> PROPERTIES = new HashMap<>();
    private static boolean flexListBatchLoad = true;
    private static boolean outLog;

    public static void register(int flexTypeId, FlexType type) {
        TYPES.put(flexTypeId, type);
    }

    public static void register(int flexTypeId, FlexProperty property) {
        PROPERTIES.computeIfAbsent(flexTypeId, k -> new LinkedHashMap<>()).put(property.getId(), property);
    }

    public static FlexType getFlexType(int id) {
        return TYPES.get(id);
    }

    public static List<FlexProperty> getFlexProperties(int flexTypeId) {
        return new ArrayList<>(PROPERTIES.getOrDefault(flexTypeId, new HashMap<>()).values());
    }

    public static FlexProperty getFlexProperty(String flexField) {
        for (Map<Long, FlexProperty> props : PROPERTIES.values()) {
            for (FlexProperty fp : props.values()) {
                if (fp.getFlexField().equals(flexField)) {
                    return fp;
                }
            }
        }
        return null;
    }

    /** A basedata property for value types "1"/"2", else a text property, named name__flexField. */
    public static DynamicProperty createProperty(String name, FlexProperty fp) {
        String propName = name + "__" + fp.getFlexField();
        if ("1".equals(fp.getValueType()) || "2".equals(fp.getValueType())) {
            BasedataProp prop = new BasedataProp(propName,
                    (DynamicObjectType) EntityMetadataCache.getDataEntityType(fp.getValueSource()));
            prop.setDisplayProp(fp.getDisplayStyle().getDisplayProperty());
            prop.setDisplayName(fp.getName());
            return prop;
        }
        TextProp prop = new TextProp(propName);
        prop.setDisplayName(fp.getName());
        return prop;
    }

    /** The flex type of a basedata property: the given flex properties, created in that order; null for none. */
    public static FlexEntityType getBasedataPropFlexEntityType(String entity, String propName, int flexTypeId,
            List<Long> ids) {
        if (ids.isEmpty()) {
            return null;
        }
        FlexEntityType type = new FlexEntityType(entity + "." + propName);
        for (Long id : ids) {
            DynamicProperty prop = createProperty(propName, PROPERTIES.get(flexTypeId).get(id));
            type.addProperty(prop);
            type.getOrderProperties().add(prop);
        }
        return type;
    }

    public static boolean isFlexListBatchLoad() {
        return flexListBatchLoad;
    }

    public static void setFlexListBatchLoad(boolean value) {
        flexListBatchLoad = value;
    }

    public static boolean isOutLog() {
        return outLog;
    }

    public static void setOutLog(boolean value) {
        outLog = value;
    }

    public static void outLog(String source, String key, String message) {
        LogFactory.getLog(FlexEntityMetaUtils.class).info(source + " " + key + " " + message);
    }
}
