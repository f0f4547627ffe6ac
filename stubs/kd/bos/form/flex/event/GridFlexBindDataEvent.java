// Stand-in for the event a flex service gets after a grid binds: the page sent and the partial meta.
package kd.bos.form.flex.event;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.flex.PartialFlexMeta;

public class GridFlexBindDataEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final String key;
    private final DynamicObject dataEntity;
    private Object clientData;
    private PartialFlexMeta partialFlex;

    public GridFlexBindDataEvent(Object source, String key, DynamicObject dataEntity) {
        super(source);
        this.key = key;
        this.dataEntity = dataEntity;
    }

    public String getKey() {
        return key;
    }

    public Object getClientData() {
        return clientData;
    }

    public void setClientData(Object clientData) {
        this.clientData = clientData;
    }

    public PartialFlexMeta getPartialFlex() {
        return partialFlex;
    }

    public void setPartialFlex(PartialFlexMeta partialFlex) {
        this.partialFlex = partialFlex;
    }
}
