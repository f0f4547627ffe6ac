// Stand-in for the rendering of a grid's column configuration on the client.
package kd.bos.form.gridconfig;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.operate.GridConfigurationRow;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.field.FieldEdit;
import kd.bos.userconfig.GridConfigDAO;

public class GridConfigRenderUtils {
    /** Sends the user's saved columns, when there are some. */
    public static void renderGridConfig(IFormView view, String key) {
        List<GridConfigurationRow> rows = new GridConfigDAO()
                .getGridConfig(view.getFormShowParameter().getFormId(), key);
        if (!rows.isEmpty()) {
            renderGridConfig(view, key, rows);
        }
    }

    public static void renderGridConfig(IFormView view, String key, List<GridConfigurationRow> rows) {
        ((IClientViewProxy) view.getService(IClientViewProxy.class)).invokeControlMethod(key, "renderGridConfig",
                rows);
    }

    /** The grid's columns: fields, and containers with their columns as children. */
    public static List<GridConfigurationRow> getFieldApInfo(IFormView view, String formId, String entryKey) {
        return columns(((Container) view.getControl(entryKey)).getItems());
    }

    private static List<GridConfigurationRow> columns(List<Control> items) {
        List<GridConfigurationRow> rows = new ArrayList<>();
        for (Control item : items) {
            GridConfigurationRow row = new GridConfigurationRow();
            row.setFieldKey(item.getKey());
            if (item instanceof Container) {
                row.setFieldName(((Container) item).getCaption());
                row.setChildren(columns(((Container) item).getItems()));
            } else if (item instanceof FieldEdit) {
                row.setFieldName(((FieldEdit) item).getCaption());
            }
            rows.add(row);
        }
        return rows;
    }
}
