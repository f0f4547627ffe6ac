// Stand-in for the kinds of user format.
package kd.bos.entity.format;

public enum FormatTypes {
    /**
     * This stub has only Currency. The platform enum also has Date, Time and Number.
     */
    Currency
}
