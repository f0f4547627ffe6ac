// Stand-in for the service factory: services registered by interface.
package kd.bos.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.inte.api.IInteService;
import kd.bos.inte.api.InteService;

public class ServiceFactory {
    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    static {
        register(IInteService.class, new InteService());
    }

    public static void register(Class<?> cls, Object service) {
        SERVICES.put(cls, service);
    }

    public static Object getService(Class<?> cls) {
        return SERVICES.get(cls);
    }
}
