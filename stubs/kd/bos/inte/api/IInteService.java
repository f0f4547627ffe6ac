// Stand-in for the internationalization service: a user's number, time, currency and date formats.
package kd.bos.inte.api;

import java.util.Map;

public interface IInteService {
    Map<String, Object> getUserFormat(long userId);
}
