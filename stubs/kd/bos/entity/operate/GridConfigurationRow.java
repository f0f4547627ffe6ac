// Stand-in for one configured grid column: its field key, caption and child columns.
package kd.bos.entity.operate;

import java.util.List;

public class GridConfigurationRow {
    private String fieldKey;
    private String fieldName;
    private List<GridConfigurationRow> children;

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public List<GridConfigurationRow> getChildren() {
        return children;
    }

    public void setChildren(List<GridConfigurationRow> children) {
        this.children = children;
    }
}
