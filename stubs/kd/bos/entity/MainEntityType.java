// Stand-in for a bill's or basedata's main type, which holds its entry types.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends EntityType {
    public static final MainEntityType Empty = new MainEntityType("");
    private String versionControl;

    public MainEntityType(String name) {
        super(name);
    }

    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> all = new LinkedHashMap<>();
        addEntities(this, all);
        return all;
    }

    private static void addEntities(DynamicObjectType type, Map<String, EntityType> all) {
        all.put(type.getName(), (EntityType) type);
        for (IDataEntityProperty prop : type.getProperties()) {
            if (prop instanceof DynamicCollectionProperty) {
                addEntities(((DynamicCollectionProperty) prop).getDynamicCollectionItemPropertyType(), all);
            }
        }
    }

    public String getVersionControl() {
        return versionControl;
    }

    public void setVersionControl(String versionControl) {
        this.versionControl = versionControl;
    }
}
