package top.niunaijun.blackreflection;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import top.niunaijun.blackreflection.annotation.BClassName;
import top.niunaijun.blackreflection.annotation.BField;
import top.niunaijun.blackreflection.annotation.BParamClassName;

/**
 * Stand-in for BlackReflection (top.niunaijun, not served by any registry). A mirror is an
 * interface annotated with {@link BClassName}; {@link #create} returns a proxy of it that reflects
 * on the real class, on {@code caller} (null for statics). Mirror method names: {@code _new(..)}
 * calls a constructor; {@code _set_x(v)} writes field x; {@code _check_x()} reads field or method
 * x and gives null on failure; {@code x(..)} calls method x, or reads field x when annotated
 * {@link BField} or when the class has no such method. With {@code withException} false a failed
 * call gives null (0/false for primitives) instead of throwing.
 */
public final class BlackReflection {
    private BlackReflection() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T create(Class<T> mirror, final Object caller, final boolean withException) {
        return (T) Proxy.newProxyInstance(mirror.getClassLoader(), new Class<?>[]{mirror},
                new MirrorHandler(mirror, caller, withException));
    }

    /** The real class named by the mirror's {@link BClassName}. */
    public static Class<?> realClass(Class<?> mirror) throws ClassNotFoundException {
        BClassName name = mirror.getAnnotation(BClassName.class);
        if (name == null) {
            throw new ClassNotFoundException("no @BClassName on " + mirror.getName());
        }
        return Class.forName(name.value());
    }

    private static final class MirrorHandler implements InvocationHandler {
        private final Class<?> mirror;
        private final Object caller;
        private final boolean withException;

        MirrorHandler(Class<?> mirror, Object caller, boolean withException) {
            this.mirror = mirror;
            this.caller = caller;
            this.withException = withException;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals":
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    default:
                        return mirror.getName() + "(" + caller + ")";
                }
            }
            if (args == null) args = new Object[0];
            String name = method.getName();
            try {
                Class<?> real = realClass(mirror);
                if (name.equals("_new")) {
                    Constructor<?> c = findConstructor(real, paramTypes(method), args);
                    return c.newInstance(args);
                }
                if (name.startsWith("_set_")) {
                    findField(real, name.substring(5)).set(caller, args[0]);
                    return null;
                }
                if (name.startsWith("_check_")) {
                    try {
                        return get(real, name.substring(7), method, args);
                    } catch (Throwable t) {
                        return null;
                    }
                }
                return get(real, name, method, args);
            } catch (Throwable t) {
                if (withException) {
                    throw t instanceof InvocationTargetException ? t.getCause() : t;
                }
                return defaultValue(method.getReturnType());
            }
        }

        private Object get(Class<?> real, String name, Method method, Object[] args) throws Throwable {
            if (method.getAnnotation(BField.class) == null) {
                Method m = findMethod(real, name, paramTypes(method), args);
                if (m != null) {
                    return m.invoke(caller, args);
                }
                if (args.length != 0) {
                    throw new NoSuchMethodException(real.getName() + "." + name);
                }
            }
            return findField(real, name).get(caller);
        }

        private static Class<?>[] paramTypes(Method method) throws ClassNotFoundException {
            Class<?>[] types = method.getParameterTypes();
            Annotation[][] annotations = method.getParameterAnnotations();
            for (int i = 0; i < types.length; i++) {
                for (Annotation a : annotations[i]) {
                    if (a instanceof BParamClassName) {
                        types[i] = Class.forName(((BParamClassName) a).value());
                    }
                }
            }
            return types;
        }

        private static Constructor<?> findConstructor(Class<?> real, Class<?>[] types, Object[] args)
                throws NoSuchMethodException {
            try {
                Constructor<?> c = real.getDeclaredConstructor(types);
                c.setAccessible(true);
                return c;
            } catch (NoSuchMethodException e) {
                for (Constructor<?> c : real.getDeclaredConstructors()) {
                    if (accepts(c.getParameterTypes(), args)) {
                        c.setAccessible(true);
                        return c;
                    }
                }
                throw e;
            }
        }

        private static Method findMethod(Class<?> real, String name, Class<?>[] types, Object[] args) {
            for (Class<?> c = real; c != null; c = c.getSuperclass()) {
                try {
                    Method m = c.getDeclaredMethod(name, types);
                    m.setAccessible(true);
                    return m;
                } catch (NoSuchMethodException ignored) {
                }
            }
            for (Class<?> c = real; c != null; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    if (m.getName().equals(name) && accepts(m.getParameterTypes(), args)) {
                        m.setAccessible(true);
                        return m;
                    }
                }
            }
            return null;
        }

        private static Field findField(Class<?> real, String name) throws NoSuchFieldException {
            for (Class<?> c = real; c != null; c = c.getSuperclass()) {
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    return f;
                } catch (NoSuchFieldException ignored) {
                }
            }
            throw new NoSuchFieldException(real.getName() + "." + name);
        }

        private static boolean accepts(Class<?>[] types, Object[] args) {
            if (types.length != args.length) return false;
            for (int i = 0; i < types.length; i++) {
                if (args[i] == null) {
                    if (types[i].isPrimitive()) return false;
                } else if (!box(types[i]).isInstance(args[i])) {
                    return false;
                }
            }
            return true;
        }

        private static Class<?> box(Class<?> type) {
            if (!type.isPrimitive()) return type;
            if (type == int.class) return Integer.class;
            if (type == long.class) return Long.class;
            if (type == boolean.class) return Boolean.class;
            if (type == byte.class) return Byte.class;
            if (type == short.class) return Short.class;
            if (type == char.class) return Character.class;
            if (type == float.class) return Float.class;
            if (type == double.class) return Double.class;
            return Void.class;
        }

        private static Object defaultValue(Class<?> type) {
            if (!type.isPrimitive() || type == void.class) return null;
            if (type == boolean.class) return false;
            if (type == char.class) return (char) 0;
            if (type == long.class) return 0L;
            if (type == float.class) return 0f;
            if (type == double.class) return 0d;
            if (type == byte.class) return (byte) 0;
            if (type == short.class) return (short) 0;
            return 0;
        }
    }
}
