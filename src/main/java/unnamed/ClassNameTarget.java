package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Names the system interface (its class name) a BaseMethodProxy stands in for. Also named RealClassName. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ClassNameTarget {
    /**
     * Retained at runtime, so the name can be read from the proxy class by reflection.
     */
    String value();
}
