package unnamed

import java.util.concurrent.Future

/** Array lookups, logging and background runs used by the engine. */
object ArrayUtils {

    @JvmStatic
    fun log(tag: String, msg: String?) = EngineUtils.log(tag, msg)

    /** Index of the first element that is an instance of [cls], or -1 (also for a null array). */
    @JvmStatic
    fun indexOf(array: Array<*>?, cls: Class<*>): Int {
        array ?: return -1
        // Primitive classes are boxed because array elements are objects; int.class would never
        // match an Integer.
        val type = box(cls)
        for (i in array.indices) {
            // Null elements never match. Example: arrayOf("a", 1) with Int's primitive class gives
            // 1.
            if (type.isInstance(array[i])) return i
        }
        return -1
    }

    @JvmStatic
    fun indexOfType(array: Array<*>?, cls: Class<*>): Int = indexOf(array, cls)

    @JvmStatic
    fun isNotEmpty(array: Array<*>?): Boolean = array != null && array.isNotEmpty()

    /** Runs [task] in the background for [receiver] (see doAsync). */
    @JvmStatic
    fun <T> runAsync(receiver: T, exceptionHandler: ((Throwable) -> Unit)?, task: Runnable): Future<Unit> =
        receiver.doAsync(exceptionHandler) { task.run() }

    /** The ParceledListSlice mirror of [slice] (see MirrorAccess). */
    @JvmStatic
    fun asSlice(slice: Any?) = MirrorAccess.parceledListSlice(slice)

    private fun box(cls: Class<*>): Class<*> = if (cls.isPrimitive) cls.kotlin.javaObjectType else cls
}
