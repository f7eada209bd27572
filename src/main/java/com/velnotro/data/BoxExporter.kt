package com.velnotro.data

import android.net.Uri
import com.zenvolix.lib.FCore
import unnamed.AppDataManagerService
import java.io.File

/**
 * Exports a clone's data through the engine's app data service into a file, then copies that file
 * to the uri the user picked. Returns null on success, else the message of what failed.
 */
object BoxExporter {
    fun export(userId: Int, pkg: String, uri: Uri): String? {
        val context = FCore.getContext()
        // The temporary file is named per user and package, so exports of different clones use
        // different files.
        val out = File(context.cacheDir, "export-$userId-$pkg.zip")
        return try {
            val result = AppDataManagerService.holder.getService().exportAppData(userId, pkg, out.absolutePath)
            if (!result.success) return result.msg
            // A null stream from the resolver throws here and is reported as the error message.
            context.contentResolver.openOutputStream(uri)!!.use { output ->
                out.inputStream().use { it.copyTo(output) }
            }
            null
        } catch (e: Exception) {
            e.message ?: e.toString()
        } finally {
            // Runs on every path, the early return included, so no export file stays in the cache.
            out.delete()
        }
    }
}
