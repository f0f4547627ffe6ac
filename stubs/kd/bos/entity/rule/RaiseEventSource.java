// Stand-in for the source of a rule event: its type, the rows and their entity type.
package kd.bos.entity.rule;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.datamodel.RaiseEventType;
import kd.bos.entity.datamodel.RowDataEntity;

public class RaiseEventSource {
    private final RaiseEventType eventType;
    private final List<RowDataEntity> rows;

    public RaiseEventSource(RaiseEventType eventType, List<RowDataEntity> rows, IDataEntityType entityType) {
        this.eventType = eventType;
        this.rows = rows;
    }

    public RaiseEventType getEventType() {
        return eventType;
    }

    public List<RowDataEntity> getRows() {
        return rows;
    }
}
