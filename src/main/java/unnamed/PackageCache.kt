package unnamed

import java.io.File

/**
 * The package manager's store on disk: byte values under string keys (FPackageSettings keeps one
 * record per package under "_f_package_<pkg>"), one file per key below StoragePaths.baseDir.
 */
object PackageCache {
    @JvmField
    val storage = Storage()

    class Storage {
        // Recomputed on each use, so every call follows the current StoragePaths.baseDir.
        private val dir: File
            get() = File(StoragePaths.baseDir, "f_package_cache")

        @Synchronized
        fun putBytes(key: String, value: ByteArray) {
            val d = dir
            d.mkdirs()
            // Written to "<key>.tmp" and then renamed, so when the rename succeeds a reader never
            // sees a half-written value.
            val tmp = File(d, "$key.tmp")
            tmp.writeBytes(value)
            // If the rename fails, the value is written in place and the temp file dropped, so the
            // value is stored either way.
            if (!tmp.renameTo(File(d, key))) {
                File(d, key).writeBytes(value)
                tmp.delete()
            }
        }

        @Synchronized
        fun getBytes(key: String): ByteArray? = File(dir, key).takeIf { it.isFile }?.readBytes()

        @Synchronized
        fun allKeys(): List<String> = dir.list()?.filterNot { it.endsWith(".tmp") } ?: emptyList()

        @Synchronized
        fun removeValueForKey(key: String) {
            File(dir, key).delete()
        }
    }
}
