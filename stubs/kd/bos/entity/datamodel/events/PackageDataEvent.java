// Stand-in for the event of one cell being packed for the client; listeners may change it.
package kd.bos.entity.datamodel.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class PackageDataEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final int rowIndex;
    private Object formatValue;
    private final List<String> noLinkKey = new ArrayList<>();
    private boolean canSelectRow = true;

    /**
     * In this stub rowData is dropped. The platform event keeps it and gives it back through
     * getRowData.
     */
    public PackageDataEvent(Object source, DynamicObject rowData, Object formatValue, int rowIndex) {
        super(source);
        this.formatValue = formatValue;
        this.rowIndex = rowIndex;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public Object getFormatValue() {
        return formatValue;
    }

    public void setFormatValue(Object formatValue) {
        this.formatValue = formatValue;
    }

    public List<String> getNoLinkKey() {
        return noLinkKey;
    }

    public boolean isCanSelectRow() {
        return canSelectRow;
    }

    public void setCanSelectRow(boolean canSelectRow) {
        this.canSelectRow = canSelectRow;
    }
}
