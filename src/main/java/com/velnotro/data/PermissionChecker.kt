package com.velnotro.data

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.PermissionInfo
import androidx.core.content.ContextCompat
import com.zenvolix.lib.FCore

/**
 * Checks the runtime permissions a clone asks for against the host, whose uid the clone runs
 * under: a clone can only use a dangerous permission the host holds.
 */
object PermissionChecker {
    /** A requested runtime permission; [status] 0 means the host does not hold it, 1 that it does. */
    class PermissionStatus(val name: String, val status: Int)

    /**
     * The clone's package info and its requested dangerous permissions, or null when [pkg] is not
     * installed for [userId].
     */
    fun checkPermissions(userId: Int, pkg: String): Pair<PackageInfo, List<PermissionStatus>>? {
        val core = FCore.get()
        /**
         * GET_PERMISSIONS fills requestedPermissions. A package that requests none gives an empty
         * list.
         */
        val info = core.getPackageInfo(pkg, PackageManager.GET_PERMISSIONS, userId) ?: return null
        val statuses = info.requestedPermissions.orEmpty()
            .filter { isDangerous(core.packageManager, it) }
            .map {
                // Checked against the host's context, not the clone's: the host's grant is what
                // the clone can use.
                val granted = ContextCompat.checkSelfPermission(core.context, it) == PackageManager.PERMISSION_GRANTED
                PermissionStatus(it, if (granted) 1 else 0)
            }
        return info to statuses
    }

    private fun isDangerous(pm: PackageManager, permission: String): Boolean = try {
        // Only the base level is compared. A dangerous permission that also carries extra flag
        // bits still counts as dangerous.
        val base = pm.getPermissionInfo(permission, 0).protectionLevel and PermissionInfo.PROTECTION_MASK_BASE
        base == PermissionInfo.PROTECTION_DANGEROUS
    } catch (e: PackageManager.NameNotFoundException) {
        // A permission unknown to the device is not counted as dangerous and drops out of the
        // list.
        false
    }
}
