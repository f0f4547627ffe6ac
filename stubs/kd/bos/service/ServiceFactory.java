// Stand-in for the service factory: services registered by interface.
package kd.bos.service;

import java.util.HashMap;
import java.util.Map;

public class ServiceFactory {
    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    public static void register(Class<?> cls, Object service) {
        SERVICES.put(cls, service);
    }

    public static Object getService(Class<?> cls) {
        return SERVICES.get(cls);
    }
}
