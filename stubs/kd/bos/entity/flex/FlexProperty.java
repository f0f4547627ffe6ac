// Stand-in for a flex property: its flex field, value type ("1"/"2" basedata, "3" text) and source.
package kd.bos.entity.flex;

public class FlexProperty {
    private final long id;
    private final String flexField;
    private final String valueType;
    private final String valueSource;
    private final String name;
    private final DisplayStyle displayStyle;

    public FlexProperty(long id, String flexField, String valueType, String valueSource, String name,
            String displayProperty) {
        this.id = id;
        this.flexField = flexField;
        this.valueType = valueType;
        this.valueSource = valueSource;
        this.name = name;
        this.displayStyle = new DisplayStyle(displayProperty);
    }

    public long getId() {
        return id;
    }

    public String getFlexField() {
        return flexField;
    }

    public String getValueType() {
        return valueType;
    }

    /** The basedata entity a basedata flex property points to. */
    public String getValueSource() {
        return valueSource;
    }

    /** The display name. */
    public String getName() {
        return name;
    }

    public DisplayStyle getDisplayStyle() {
        return displayStyle;
    }

    public static class DisplayStyle {
        private final String displayProperty;

        public DisplayStyle(String displayProperty) {
            this.displayProperty = displayProperty;
        }

        public String getDisplayProperty() {
            return displayProperty;
        }
    }
}
