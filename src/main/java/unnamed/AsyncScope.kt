package unnamed

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * The scope a background task runs in: it holds its receiver weakly, so a task does not keep it
 * alive. (Own code in the shape of Anko's AnkoAsyncContext, which no registry serves.)
 */
class AsyncScope<T>(val weakRef: WeakReference<T>)

/** The same scope under the name StartServiceAsync uses. */
typealias ScopeCoroutine = AsyncScope<*>

/**
 * Shared by every doAsync call. Threads are made on demand and reused when idle. They are daemons,
 * so a running task never keeps the process alive.
 */
internal object AsyncExecutor {
    val executor: ExecutorService = Executors.newCachedThreadPool { r ->
        Thread(r, "engine-async").apply { isDaemon = true }
    }
    val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }
}

/**
 * Runs [task] on a background thread with this as the scope's receiver. An exception goes to
 * [exceptionHandler] when one is given, else it is logged.
 */
@JvmOverloads
fun <T> T.doAsync(
    exceptionHandler: ((Throwable) -> Unit)? = null,
    task: AsyncScope<T>.() -> Unit
): Future<Unit> {
    // The receiver is held only weakly, so a task reading weakRef may find it null once the
    // receiver is collected.
    val scope = AsyncScope(WeakReference(this))
    return AsyncExecutor.executor.submit<Unit> {
        try {
            scope.task()
        } catch (t: Throwable) {
            // The throwable is caught here, so the returned Future completes normally and get()
            // does not rethrow it.
            if (exceptionHandler != null) exceptionHandler(t) else logError("AsyncScope", "task failed", t)
        }
    }
}

/** The same as [doAsync], under the name some callers use. */
@JvmOverloads
fun <T> T.runAsync(
    exceptionHandler: ((Throwable) -> Unit)? = null,
    task: AsyncScope<T>.() -> Unit
): Future<Unit> = doAsync(exceptionHandler, task)

/** Runs [f] with this context on the main thread: at once when already there, else posted. */
fun Context.runOnUiThread(f: (Context) -> Unit) {
    // On the main thread f runs synchronously, before this returns. Anywhere else it runs later.
    if (Looper.myLooper() == Looper.getMainLooper()) f(this) else AsyncExecutor.mainHandler.post { f(this) }
}
