package unnamed;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Comparator;

import kotlin.jvm.functions.Function1;

/**
 * Builds a function that copies an exception through one of its public constructors, keeping the
 * original as the cause; the function answers null when no constructor fits or the copy fails.
 */
public final class ExceptionConstructors
{
    public static Function1<Throwable, Throwable> createConstructor(Class<? extends Throwable> klass)
    {
        Constructor<?>[] constructors = klass.getConstructors();
        // The constructor with the most parameters is tried first, so (message, cause) wins.
        Arrays.sort(constructors, Comparator.comparingInt((Constructor<?> c) -> c.getParameterTypes().length).reversed());
        for (Constructor<?> constructor : constructors)
        {
            Function1<Throwable, Throwable> ctor = createSafeConstructor(constructor);
            if (ctor != null) return ctor;
        }
        // When no constructor fits, the function still exists but always answers null.
        return e -> null;
    }

    /**
     * Only these four parameter lists are accepted. Any other gives null, so the caller moves on
     * to the next constructor.
     */
    static Function1<Throwable, Throwable> createSafeConstructor(Constructor<?> constructor)
    {
        Class<?>[] p = constructor.getParameterTypes();
        if (p.length == 2 && p[0] == String.class && p[1] == Throwable.class)
            return safe(e -> (Throwable) constructor.newInstance(e.getMessage(), e));
        if (p.length == 1 && p[0] == Throwable.class)
            return safe(e -> (Throwable) constructor.newInstance(e));
        if (p.length == 1 && p[0] == String.class)
            return safe(e -> ((Throwable) constructor.newInstance(e.getMessage())).initCause(e));
        if (p.length == 0)
            return safe(e -> ((Throwable) constructor.newInstance()).initCause(e));
        return null;
    }

    interface Copier
    {
        Throwable copy(Throwable e) throws Exception;
    }

    static Function1<Throwable, Throwable> safe(Copier copier)
    {
        return e -> {
            try
            {
                return copier.copy(e);
            }
            catch (Throwable t)
            {
                return null;
            }
        };
    }
}
