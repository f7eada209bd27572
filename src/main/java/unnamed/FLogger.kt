package unnamed

/** The engine's logger for the proxies; writes to Android's log. */
object FLogger {
    @JvmStatic
    fun d(tag: String, msg: String?) = EngineUtils.d(tag, msg)

    /**
     * JvmOverloads gives Java callers a two-argument form without a throwable.
     */
    @JvmStatic
    @JvmOverloads
    fun e(tag: String, msg: String?, t: Throwable? = null) = EngineUtils.e(tag, msg, t)

    /** Null-safe equality of two strings. */
    @JvmStatic
    fun isEqual(a: String?, b: String?): Boolean = a == b
}
