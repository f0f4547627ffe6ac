// Stand-in for a field control: binds one property of the model, with enable locks and masking.
package kd.bos.form.field;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.form.BindingContext;
import kd.bos.form.control.Control;

public class FieldEdit extends Control {
    private String fieldKey;
    private String entryKey;
    private String entryControlKey;
    private String caption;
    private boolean flatField;
    private final Map<String, Boolean> enables = new HashMap<>();
    private final Map<Integer, Boolean> desensitized = new HashMap<>();

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public IDataEntityProperty getProperty() {
        return getModel().getProperty(fieldKey);
    }

    public String getEntryKey() {
        return entryKey;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    public void setEntryControlKey(String entryControlKey) {
        this.entryControlKey = entryControlKey;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public boolean isFlatField() {
        return flatField;
    }

    public void setFlatField(boolean flatField) {
        this.flatField = flatField;
    }

    public Object getBindingValue(BindingContext ctx) {
        DynamicObject row = (DynamicObject) ctx.getDataEntity();
        return row != null && row.containsProperty(fieldKey) ? row.get(fieldKey) : null;
    }

    /**
     * The rows argument is ignored in this stub, so a lock covers the whole field; the platform's
     * FieldEdit applies it only to the given entry rows when any are passed.
     */
    public void setEnable(String lockKey, boolean enable, int... rows) {
        enables.put(lockKey, enable);
    }

    public boolean isEnable(String lockKey) {
        return enables.getOrDefault(lockKey, true);
    }

    public boolean isDesensitizeField() {
        return PrivacyCenterUtils.getDesensitizeStrategy(getProperty(), "FORM", null) != null;
    }

    /** A row stays masked until its state is set otherwise. */
    public boolean isDesensitized(BindingContext ctx) {
        return desensitized.getOrDefault(ctx.getRowIndex(), true);
    }

    public void setDesensitizedState(BindingContext ctx, boolean isDesensitized, boolean canShowDetail) {
        desensitized.put(ctx.getRowIndex(), isDesensitized);
    }

    /** All but the first and last character hidden. */
    public Object getDesensitizeValue(Object value) {
        if (value == null || value.toString().length() < 3) {
            return value;
        }
        String s = value.toString();
        StringBuilder masked = new StringBuilder().append(s.charAt(0));
        for (int i = 2; i < s.length(); i++) {
            masked.append('*');
        }
        return masked.append(s.charAt(s.length() - 1)).toString();
    }
}
