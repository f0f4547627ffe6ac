// Stand-in for the type built from a basedata's flex properties, in their order.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class FlexEntityType extends MainEntityType {
    private final List<IDataEntityProperty> orderProperties = new ArrayList<>();

    public FlexEntityType(String name) {
        super(name);
    }

    public List<IDataEntityProperty> getOrderProperties() {
        return orderProperties;
    }
}
