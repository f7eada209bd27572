package top.niunaijun.blackreflection.utils;

import top.niunaijun.blackreflection.BlackReflection;

/** Stand-in for BlackReflection's ClassUtil (not served by any registry). */
public final class ClassUtil {
    private ClassUtil() {
    }

    /** The real class the mirror reflects, or null when it cannot be loaded on this system. */
    public static Class<?> classReady(Class<?> mirror) {
        try {
            return BlackReflection.realClass(mirror);
        } catch (Throwable t) {
            return null;
        }
    }
}
