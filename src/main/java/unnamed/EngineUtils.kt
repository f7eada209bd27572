package unnamed

import android.app.job.JobInfo
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.os.ServiceManager
import android.util.Log
import com.zenvolix.mirror.android.app.job.JobInfoContext
import com.zenvolix.mirror.android.content.pm.ParceledListSliceContext
import top.niunaijun.blackreflection.BlackReflection

/** Logging, main-thread posting and the system service manager, as the engine calls them. */
object EngineUtils {

    @JvmStatic
    fun log(tag: String, msg: String?) = d(tag, msg)

    @JvmStatic
    fun d(tag: String, msg: String?) {
        // toString() turns a null message into "null", since Log throws on a null message.
        Log.d(tag, msg.toString())
    }

    @JvmStatic
    fun i(tag: String, msg: String?) {
        Log.i(tag, msg.toString())
    }

    @JvmStatic
    @JvmOverloads
    fun e(tag: String, msg: String?, t: Throwable? = null) {
        Log.e(tag, msg.toString(), t)
    }

    @JvmStatic
    fun logInfo(tag: String, msg: String?) = i(tag, msg)

    @JvmStatic
    fun logDebug(tag: String, msg: String?) = d(tag, msg)

    @JvmStatic
    @JvmOverloads
    fun logError(tag: String, msg: String?, t: Throwable? = null) = e(tag, msg, t)

    /** The one-letter name of an android.util.Log level (V, D, I, W, E, A). */
    @JvmStatic
    fun levelName(level: Int): String = when (level) {
        // Levels outside VERBOSE..ASSERT print as their number. For example, 9 gives "9".
        Log.VERBOSE -> "V"
        Log.DEBUG -> "D"
        Log.INFO -> "I"
        Log.WARN -> "W"
        Log.ERROR -> "E"
        Log.ASSERT -> "A"
        else -> level.toString()
    }

    /**
     * Runs [cmd] in a shell (`su` when [root]) and waits for it to end, discarding its output;
     * returns the exit code, or -1 when it could not run.
     */
    @JvmStatic
    fun execCommand(cmd: String, root: Boolean): Int = try {
        // Error output is merged into stdout so one read loop drains both streams.
        val process = ProcessBuilder(if (root) "su" else "sh", "-c", cmd).redirectErrorStream(true).start()
        // Reads to end of stream so the child never blocks on a full pipe. The bytes are
        // discarded.
        process.inputStream.use { val buf = ByteArray(4096); while (it.read(buf) >= 0) Unit }
        // Only an IOException maps to -1. An interruption while waiting propagates.
        process.waitFor()
    } catch (e: java.io.IOException) {
        logError("EngineUtils", "execCommand failed: $cmd", e)
        -1
    }

    /** Appends the short form of [intent] (act, cat, dat, typ, flg, pkg, cmp, extras), as Intent.toString() shows it. */
    @JvmStatic
    fun appendIntent(intent: Intent, sb: StringBuilder) {
        val parts = ArrayList<String>()
        intent.action?.let { parts.add("act=$it") }
        intent.categories?.let { parts.add(it.joinToString(",", "cat=[", "]")) }
        intent.data?.let { parts.add("dat=$it") }
        intent.type?.let { parts.add("typ=$it") }
        // Flags print in hex. For example, 268435456 gives flg=0x10000000.
        if (intent.flags != 0) parts.add("flg=0x" + Integer.toHexString(intent.flags))
        intent.`package`?.let { parts.add("pkg=$it") }
        intent.component?.let { parts.add("cmp=" + it.flattenToShortString()) }
        // Only the presence of extras is shown, never their values.
        if (intent.extras != null) parts.add("(has extras)")
        // Parts are joined by single spaces with no braces, for example
        // "act=android.intent.action.VIEW flg=0x10000000".
        parts.joinTo(sb, " ")
    }

    /** Runs [f] with [context] on the main thread. */
    @JvmStatic
    fun post(context: Context, f: (Context) -> Unit) {
        context.runOnUiThread(f)
    }

    /**
     * Always the same object.
     */
    @JvmStatic
    fun getServiceManager(): ServiceManagerCompat = ServiceManagerCompat

    /** The system's service manager. */
    object ServiceManagerCompat {
        /**
         * Returns an empty array when the service manager returns null.
         */
        fun listServices(): Array<String> = ServiceManager.listServices() ?: emptyArray()

        /**
         * Null when no service of that name is registered.
         */
        fun getService(name: String): IBinder? = ServiceManager.getService(name)
    }

    /** The ParceledListSlice mirror of [slice] (also reached as [sliceOf]). */
    @JvmStatic
    fun asParceledListSlice(slice: Any?): ParceledListSliceContext = MirrorAccess.parceledListSlice(slice)

    @JvmStatic
    fun sliceOf(slice: Any?): ParceledListSliceContext = asParceledListSlice(slice)

    /** The mirror of a job's id and service. */
    @JvmStatic
    fun jobInfoContext(info: JobInfo): JobInfoContext = BlackReflection.create(JobInfoContext::class.java, info, false)
}
