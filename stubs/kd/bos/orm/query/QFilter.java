// Stand-in for a query filter; only the "in" operator is needed and it matches values by their text.
package kd.bos.orm.query;

public class QFilter {
    private final String property;
    private final Object[] values;

    /**
     * Ignores cp, unlike the platform QFilter, which applies that operator.
     */
    public QFilter(String property, String cp, Object[] values) {
        this.property = property;
        this.values = values;
    }

    public String getProperty() {
        return property;
    }

    /** Whether a row's field value is one of the filter's values. */
    public boolean test(Object value) {
        for (Object v : values) {
            if (String.valueOf(v).equals(String.valueOf(value))) {
                return true;
            }
        }
        return false;
    }
}
