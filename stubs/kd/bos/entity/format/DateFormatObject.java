// Stand-in for the user's date format: its pattern.
package kd.bos.entity.format;

public class DateFormatObject {
    private final String pattern;

    public DateFormatObject(String pattern) {
        this.pattern = pattern;
    }
}
