// Stand-in for a user's formats: number, time, currency and date.
package kd.bos.entity.format;

public class FormatObject {
    private NumberFormatObject numberFormat;
    private TimeFormatObject timeFormat;
    private CurrencyFormatObject currencyFormat;
    private DateFormatObject dateFormat;

    public void setNumberFormat(NumberFormatObject numberFormat) {
        this.numberFormat = numberFormat;
    }

    public void setTimeFormat(TimeFormatObject timeFormat) {
        this.timeFormat = timeFormat;
    }

    public CurrencyFormatObject getCurrencyFormat() {
        return currencyFormat;
    }

    public void setCurrencyFormat(CurrencyFormatObject currencyFormat) {
        this.currencyFormat = currencyFormat;
    }

    public void setDateFormat(DateFormatObject dateFormat) {
        this.dateFormat = dateFormat;
    }
}
