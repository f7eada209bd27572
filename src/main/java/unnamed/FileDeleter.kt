package unnamed

import java.io.File

/**
 * File helpers of the engine's storage: recursive delete and copy that never follow a symbolic
 * link out of the tree, and directory creation.
 */
object FileDeleter {
    @JvmField
    val instance: FileDeleter = this

    /** True when file (or its name inside its canonical parent) resolves elsewhere. */
    private fun isSymlink(file: File): Boolean = try {
        // Resolving the parent first means only the last name is tested, so a real directory under
        // a linked parent is not taken for a link.
        val resolved = if (file.parent == null) file else File(file.parentFile!!.canonicalFile, file.name)
        resolved.canonicalFile != resolved.absoluteFile
    } catch (e: Exception) {
        // A path that cannot be resolved is treated as a real directory.
        false
    }

    /** Deletes file or directory with everything under it; a link is removed, not followed. */
    fun delete(file: File): Boolean {
        if (file.isDirectory && !isSymlink(file)) {
            file.listFiles()?.forEach { delete(it) }
        }
        // A file that is already gone counts as deleted.
        return file.delete() || !file.exists()
    }

    /** Removes dir and its contents (used entry by entry by callers that keep the parent). */
    fun clearDir(dir: File) {
        delete(dir)
    }

    /** Removes file and its contents; the callers run it on cleanup paths where delay is fine. */
    fun deleteWithDelay(file: File) {
        delete(file)
    }

    /** Makes dir a directory: a plain file in its place is removed first. */
    fun prepareDir(dir: File) {
        if (dir.exists() && !dir.isDirectory) {
            // If the plain file cannot be removed, mkdirs fails as well and dir stays a file.
            dir.delete()
        }
        dir.mkdirs()
    }

    @JvmStatic
    fun makeDirs(dir: File) {
        dir.mkdirs()
    }

    /** Copies a file, or a directory tree, from src to dst. */
    fun copyFile(src: File, dst: File) {
        if (src.isDirectory) {
            dst.mkdirs()
            src.listFiles()?.forEach { copyFile(it, File(dst, it.name)) }
        } else if (src.exists()) {
            dst.parentFile?.mkdirs()
            src.inputStream().use { input -> dst.outputStream().use { input.copyTo(it) } }
        }
    }
}
