// Stand-in for the form runtime's channel to the client.
package kd.bos.form;

import java.util.List;
import java.util.Map;

public interface IClientViewProxy {
    void invokeControlMethod(String key, String method, Object... args);

    void preInvokeControlMethod(String key, String method, Object... args);

    void setEntryProperty(String key, String property, Object value);

    void addLazySummaryGrid(String key);

    void stopUpdateGridCell(String key, boolean stop);

    void updateCellFmt(String key, Map<Integer, List<String>> rowsFmtMapping);
}
