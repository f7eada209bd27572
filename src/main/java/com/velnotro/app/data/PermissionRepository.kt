package com.velnotro.app.data

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import com.app.clone.box.R
import com.velnotro.app.bean.PermissionBean
import com.velnotro.data.PermissionChecker
import unnamed.FPermissionService

/**
 * The runtime permissions a clone asks for, grouped by what the engine's permission check answers
 * for that clone, and the change of one (the action is the id of the menu item picked).
 */
object PermissionRepository {
    /**
     * The group comes from FPermissionService's answer for this clone, not from the host status
     * that PermissionChecker reports. Returns null when the package is not installed for userId.
     */
    fun queryPermission(userId: Int, pkg: String): Pair<PackageInfo, List<PermissionBean>>? {
        val (info, permissions) = PermissionChecker.checkPermissions(userId, pkg) ?: return null
        return info to permissions.map {
            val granted = FPermissionService.instance.checkPermission(userId, pkg, it.name) ==
                    PackageManager.PERMISSION_GRANTED
            PermissionBean(it.name, if (granted) R.string.permission_allowed else R.string.permission_denied)
        }
    }

    /**
     * Any action id other than the two menu items changes nothing.
     */
    fun changePermission(userId: Int, pkg: String, permission: String, action: Int) {
        when (action) {
            R.id.permission_allow -> FPermissionService.instance.setDenied(userId, pkg, permission, false)
            R.id.permission_deny -> FPermissionService.instance.setDenied(userId, pkg, permission, true)
        }
    }
}
