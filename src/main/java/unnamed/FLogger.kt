package unnamed

import android.util.Log

/** The engine's logger for the proxies; writes to Android's log. */
object FLogger {
    @JvmStatic
    fun d(tag: String, msg: String?) {
        Log.d(tag, msg.toString())
    }

    @JvmStatic
    @JvmOverloads
    fun e(tag: String, msg: String?, t: Throwable? = null) {
        Log.e(tag, msg.toString(), t)
    }

    /** Null-safe equality of two strings. */
    @JvmStatic
    fun isEqual(a: String?, b: String?): Boolean = a == b
}
