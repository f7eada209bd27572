package unnamed

import java.io.Closeable

object CloseUtils {
    /** Closes [c], ignoring a null one and any error. */
    @JvmStatic
    fun closeQuietly(c: Closeable?) {
        // Only Exception is caught. An Error from close still propagates.
        try {
            c?.close()
        } catch (ignored: Exception) {
        }
    }
}
