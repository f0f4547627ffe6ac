// Stand-in for a form's rules: each registered rule runs on every row of an event of its type.
package kd.bos.entity.rule;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import kd.bos.entity.datamodel.RaiseEventType;
import kd.bos.entity.datamodel.RowDataEntity;

public class RuleContainer<T> {
    private final List<RaiseEventType> types = new ArrayList<>();
    private final List<BiConsumer<RowDataEntity, T>> rules = new ArrayList<>();

    public void register(RaiseEventType type, BiConsumer<RowDataEntity, T> rule) {
        types.add(type);
        rules.add(rule);
    }

    public void raise(RaiseEventSource source, T context) {
        for (int i = 0; i < rules.size(); i++) {
            if (types.get(i) == source.getEventType()) {
                for (RowDataEntity row : source.getRows()) {
                    rules.get(i).accept(row, context);
                }
            }
        }
    }
}
