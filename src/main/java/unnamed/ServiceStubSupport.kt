package unnamed

import java.io.File
import java.io.ObjectOutputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/*
 * What ServiceStubGenerator keeps beside its dex: the engine's base directory, the name of the
 * generated dex, and the check whether it must be generated again.
 */

/** The engine's storage root. */
fun baseDir(): File = StoragePaths.baseDir.apply { mkdirs() }

/** The system's service manager. */
fun serviceManager(): EngineUtils.ServiceManagerCompat = EngineUtils.getServiceManager()

/** Writes [value] with Java serialization, replacing the file. */
fun File.writeObject(value: Any) {
    // outputStream() truncates any existing file. use closes the stream even when the write
    // throws.
    ObjectOutputStream(outputStream()).use { it.writeObject(value) }
}

/**
 * The generated dex must be made again when none was recorded, when the recorded one is gone, or
 * when the list of classes it was generated for is missing.
 */
fun needsRegenerate(loaderName: String): Boolean {
    // An empty name is what LoaderName reads when its file is missing or cannot be read, so a lost
    // record forces regeneration.
    if (loaderName.isEmpty()) return true
    // Each check must pass to keep the cached dex; any one that fails regenerates it.
    if (!File(ServiceStubGenerator.cacheDir, loaderName).isFile) return true
    return !File(baseDir(), "Classes").isFile
}

/** The file name of the generated dex in ServiceStubGenerator.cacheDir, kept across runs. */
object LoaderName {
    /**
     * Recomputed on each use, following baseDir.
     */
    private val file get() = File(baseDir(), "LoaderName")

    var value: String
        get() = runCatching { file.readText() }.getOrDefault("")
        set(v) = file.writeText(v)
}

/** Results cached across IPC calls; they name generated classes, so they go when the dex is made again. */
object IpcCache {
    val generating = AtomicBoolean(false)
    val store = Store()

    class Store {
        private val map = ConcurrentHashMap<String, Any>()

        fun clearAll() = map.clear()
    }
}

/** The server's background check of a cached dex: generates it again when it is stale. */
internal class RunnableTask(
    private val generator: ServiceStubGenerator,
    private val loaderName: String
) : (AsyncScope<ServiceStubGenerator>) -> Unit {
    override fun invoke(scope: AsyncScope<ServiceStubGenerator>) {
        if (needsRegenerate(loaderName)) {
            // The flag is set and the cache cleared before generating, so results naming the old
            // classes are gone before the new dex exists.
            IpcCache.generating.set(true)
            IpcCache.store.clearAll()
            try {
                generator.generateClassLoader()
            } finally {
                IpcCache.generating.set(false)
            }
        }
    }
}
