package unnamed

import java.lang.reflect.Field
import java.lang.reflect.Method

/**
 * Reflection on one class: a field or method found by name in the class or its superclasses,
 * read, written or called on [target] (null for statics).
 */
class FieldReflector(val clazz: Class<*>) {

    /**
     * Null means static members. Set by of and wrap, or directly by the caller.
     */
    var target: Any? = null

    /** The field chosen by [field]/[forField]. */
    lateinit var field: Field

    /** Checks that [obj] is an instance of this class (or null, for statics) and returns it. */
    fun checkTarget(obj: Any?): Any? {
        if (obj != null && !clazz.isInstance(obj)) {
            throw IllegalArgumentException("${obj.javaClass.name} is not a ${clazz.name}")
        }
        return obj
    }

    /** Chooses the field [name] and returns this. */
    fun field(name: String): FieldReflector {
        field = findField(name)
        return this
    }

    fun forField(name: String): FieldReflector = field(name)

    /** The chosen field's value on [target]. */
    @Suppress("UNCHECKED_CAST")
    fun <T> getWriteOnly(): T = field.get(target) as T

    /** Writes the chosen field on [target]. */
    fun set(value: Any?) {
        field.set(target, value)
    }

    /** Writes the chosen field on [obj]. */
    fun set(obj: Any?, value: Any?) {
        field.set(obj, value)
    }

    /** Writes [f] on [target]. */
    operator fun set(f: Field, value: Any?) {
        // Made accessible here because f comes from the caller, not from findField.
        f.isAccessible = true
        f.set(target, value)
    }

    /** The method [name] with [types], bound to [target]. */
    fun getMethod(name: String, vararg types: Class<*>): BoundMethod {
        var c: Class<*>? = clazz
        while (c != null) {
            try {
                // Searched from clazz upward. The first class that declares the name with exactly
                // these parameter types wins, so an override hides the superclass method.
                val m = c.getDeclaredMethod(name, *types)
                m.isAccessible = true
                return BoundMethod(m, target)
            } catch (e: NoSuchMethodException) {
                c = c.superclass
            }
        }
        // Reached when no class up to Object declares the method.
        throw NoSuchMethodException("${clazz.name}.$name")
    }

    private fun findField(name: String): Field {
        var c: Class<*>? = clazz
        while (c != null) {
            try {
                // Private and inherited fields alike; the nearest declaration hides any field of
                // the same name further up.
                return c.getDeclaredField(name).also { it.isAccessible = true }
            } catch (e: NoSuchFieldException) {
                c = c.superclass
            }
        }
        throw NoSuchFieldException("${clazz.name}.$name")
    }

    /** A method and the object it is called on. */
    class BoundMethod(val method: Method, val target: Any?) {
        /**
         * An exception thrown by the method arrives wrapped in InvocationTargetException.
         */
        fun invoke(vararg args: Any?): Any? = method.invoke(target, *args)
    }

    companion object {
        @JvmStatic
        fun forClass(clazz: Class<*>): FieldReflector = FieldReflector(clazz)

        @JvmStatic
        fun on(clazz: Class<*>): FieldReflector = FieldReflector(clazz)

        /** A reflector on [obj]'s class with [obj] as its target. */
        @JvmStatic
        fun of(obj: Any): FieldReflector = FieldReflector(obj.javaClass).also { it.target = obj }

        @JvmStatic
        fun wrap(obj: Any): FieldReflector = of(obj)
    }
}

/** The same reflector under the name UserSpaceHolder uses. */
typealias Reflector = FieldReflector
