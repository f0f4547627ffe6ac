// Stand-in for the store of each user's saved grid columns per form and entry.
package kd.bos.userconfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.GridConfigurationRow;

public class GridConfigDAO {
    /**
     * These are kept only in this process's memory, whereas the platform saves user grid settings
     * in its database.
     */
    private static final Map<String, String> SAVED = new HashMap<>();

    private static String key(String formId, String entryId) {
        return RequestContext.get().getCurrUserId() + "/" + formId + "/" + entryId;
    }

    public List<GridConfigurationRow> getGridConfig(String formId, String entryId) {
        String json = SAVED.get(key(formId, entryId));
        return json == null ? new ArrayList<>()
                : SerializationUtils.fromJsonStringToList(json, GridConfigurationRow.class);
    }

    public void saveGridConfig(String formId, String entryId, List<GridConfigurationRow> rows) {
        SAVED.put(key(formId, entryId), SerializationUtils.toJsonString(rows));
    }

    public void deleteGridConfig(String formId, String entryId) {
        SAVED.remove(key(formId, entryId));
    }
}
