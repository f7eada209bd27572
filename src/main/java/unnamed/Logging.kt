package unnamed

import android.util.Log

/*
 * The engine's log functions; each writes to Android's log.
 */

@JvmOverloads
fun log(tag: String, msg: String?, t: Throwable? = null) {
    // A null message is logged as "null". With @JvmOverloads, Java callers may leave out t.
    Log.d(tag, msg.toString(), t)
}

@JvmOverloads
fun logI(tag: String, msg: String?, t: Throwable? = null) {
    Log.i(tag, msg.toString(), t)
}

@JvmOverloads
fun logInfo(tag: String, msg: String?, t: Throwable? = null) {
    Log.i(tag, msg.toString(), t)
}

@JvmOverloads
fun info(tag: String, msg: String?, t: Throwable? = null) {
    Log.i(tag, msg.toString(), t)
}

@JvmOverloads
fun logWarn(tag: String, msg: String?, t: Throwable? = null) {
    Log.w(tag, msg.toString(), t)
}

@JvmOverloads
fun logError(tag: String, msg: String?, t: Throwable? = null) {
    Log.e(tag, msg.toString(), t)
}

@JvmOverloads
fun error(tag: String, msg: String?, t: Throwable? = null) {
    Log.e(tag, msg.toString(), t)
}

/** Logs this throwable as an error with its stack trace. */
fun Throwable.report() {
    Log.e("FCore", "report", this)
}
