package com.zenvolix.lib.utils

import android.os.Build
import java.io.File
import java.util.zip.ZipFile

/**
 * Whether an APK can run on this device: true when it has no native libraries, or has them for
 * one of the device's ABIs (lib/<abi>/ entries).
 */
object AbiUtils {
    @JvmStatic
    fun isSupport(apk: File): Boolean {
        // Any failure to open or read the archive, such as a missing or corrupt file, counts as
        // unsupported.
        val abis = try {
            ZipFile(apk).use { zip ->
                zip.entries().asSequence()
                    .map { it.name }
                    .filter { it.startsWith("lib/") && it.endsWith(".so") }
                    .mapNotNull { it.split('/').getOrNull(1) }
                    .toSet()
            }
        } catch (e: Exception) {
            return false
        }
        // No native libraries runs anywhere; otherwise one shared folder is enough, e.g.
        // lib/arm64-v8a/x.so on an arm64 device.
        return abis.isEmpty() || Build.SUPPORTED_ABIS.any { it in abis }
    }
}
