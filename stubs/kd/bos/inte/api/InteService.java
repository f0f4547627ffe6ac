// Stand-in for the internationalization service: each user's format settings, else the default.
package kd.bos.inte.api;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Formats live only in memory via setUserFormat, with a fixed default otherwise, unlike the
 * platform service, which reads user's saved settings.
 */
public class InteService implements IInteService {
    private final Map<Long, Map<String, Object>> userFormats = new ConcurrentHashMap<>();

    public void setUserFormat(long userId, Map<String, Object> format) {
        userFormats.put(userId, format);
    }

    @Override
    public Map<String, Object> getUserFormat(long userId) {
        Map<String, Object> format = userFormats.get(userId);
        return format != null ? format : defaultFormat();
    }

    private static Map<String, Object> defaultFormat() {
        Map<String, Object> number = new HashMap<>();
        number.put("decimalSeparator", ".");
        number.put("groupingSeparator", ",");
        Map<String, Object> time = new HashMap<>();
        time.put("timeFormat", "HH:mm:ss");
        Map<String, Object> currency = new HashMap<>(number);
        currency.put("currencySymbols", "");
        currency.put("minimumFractionDigits", 2);
        Map<String, Object> format = new HashMap<>();
        format.put("numberFormat", number);
        format.put("timeFormat", time);
        format.put("currencyFormat", currency);
        format.put("dateFormat", "yyyy-MM-dd");
        return format;
    }
}
