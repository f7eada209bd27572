package unnamed

import com.zenvolix.lib.FCore
import java.io.File

/** Where the process manager keeps its per-run files; emptied when the service is ready. */
object PathProvider {
    @JvmStatic
    fun getDirectory(): File = File(FCore.context.cacheDir, "f_process")
}
