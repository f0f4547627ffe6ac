// Stand-in for the platform's type registry: resolves classes by name and creates instances.
package kd.bos.dataentity;

public class TypesContainer {
    public static Class<?> getOrRegister(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(className, e);
        }
    }

    public static Object createInstance(Class<?> cls) {
        try {
            return cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(cls.getName(), e);
        }
    }
}
