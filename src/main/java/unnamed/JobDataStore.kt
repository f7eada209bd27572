package unnamed

import android.util.AtomicFile
import java.io.File

/** The saved bytes of the virtual job records, in the engine's storage. */
object JobDataStore {
    /**
     * A fresh AtomicFile on each access; nothing is held between calls.
     */
    private val file: AtomicFile get() = AtomicFile(File(StoragePaths.baseDir, "system/jobs.conf"))

    /**
     * Null when nothing has been saved. Setting null deletes the file.
     */
    var saveBytes: ByteArray?
        get() = file.let { if (it.baseFile.exists()) it.readFully() else null }
        set(value) {
            val file = file
            if (value == null) {
                file.delete()
                return
            }
            // The parent folders must exist before startWrite.
            file.baseFile.parentFile?.mkdirs()
            val out = file.startWrite()
            try {
                out.write(value)
                file.finishWrite(out)
            } catch (e: Exception) {
                // Drops the partial write so the previous file stays, then rethrows.
                file.failWrite(out)
                throw e
            }
        }
}
