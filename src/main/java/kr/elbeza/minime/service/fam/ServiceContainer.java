package kr.elbeza.minime.service.fam;

import java.util.HashMap;
import java.util.Map;

/**
 * 클래스별 공유 인스턴스: the first call for a class makes its instance, later calls return it.
 */
public class ServiceContainer {
    private static final Map<Class<?>, Object> instances = new HashMap<Class<?>, Object>();

    public static synchronized <T> T getClsStatic(Class<T> cls) {
        Object instance = instances.get(cls);
        if (instance == null) {
            try {
                instance = cls.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            instances.put(cls, instance);
        }
        return cls.cast(instance);
    }
}
