// Stand-in for a sub-entry property: rows under a row of a parent entry.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class SubEntryProp extends EntryProp {
    public SubEntryProp(String name, DynamicObjectType itemType) {
        super(name, itemType);
    }
}
