// Stand-in for a property referring to a currency basedata.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class CurrencyProp extends BasedataProp {
    public CurrencyProp(String name, DynamicObjectType complexType) {
        super(name, complexType);
    }
}
