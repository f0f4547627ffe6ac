// Stand-in for the user's time format, a JSON bean of its pattern.
package kd.bos.entity.format;

public class TimeFormatObject {
    private String timeFormat;

    public void setTimeFormat(String timeFormat) {
        this.timeFormat = timeFormat;
    }
}
