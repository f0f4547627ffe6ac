// Stand-in for the format factory: a java.text.Format built from a user's format object.
package kd.bos.entity.format;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.util.Locale;

public class FormatFactory {
    public interface Formatter {
        Format getFormat(FormatObject formatObject);
    }

    /**
     * In this stub the type argument is ignored, so every type gets the currency format. The
     * platform factory picks the formatter by type, for example FormatTypes.Date gives a date
     * format.
     */
    public static Formatter get(FormatTypes type) {
        // Currency is the only format type.
        return FormatFactory::currencyFormat;
    }

    private static Format currencyFormat(FormatObject formatObject) {
        CurrencyFormatObject cur = formatObject.getCurrencyFormat();
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ROOT);
        symbols.setGroupingSeparator(cur.getGroupingSeparator().charAt(0));
        symbols.setDecimalSeparator(cur.getDecimalSeparator().charAt(0));
        DecimalFormat format = new DecimalFormat("#,##0", symbols);
        String sign = cur.getCurrencySymbols() == null ? "" : cur.getCurrencySymbols();
        format.setPositivePrefix(sign);
        format.setNegativePrefix("-" + sign);
        format.setMinimumFractionDigits(cur.getMinimumFractionDigits());
        format.setMaximumFractionDigits(cur.getMinimumFractionDigits());
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format;
    }
}
