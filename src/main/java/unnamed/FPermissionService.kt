package unnamed

import android.content.pm.PackageManager
import com.zenvolix.lib.FCore

/**
 * Runtime permissions of clones: a clone holds a permission when its package asks for it and the
 * host, whose uid it runs under, holds it.
 */
class FPermissionService {

    fun service(): FPermissionService = this

    fun checkPermission(userId: Int, packageName: String?, permission: String): Int {
        val requested = packageName != null &&
                ActivityManagerProvider.instance.get().checkPackagePermission(packageName, permission, userId)
        if (!requested) return PackageManager.PERMISSION_DENIED
        return FCore.get().context.checkPermission(permission, android.os.Process.myPid(), FCore.getHostUid1())
    }

    companion object {
        @JvmField
        val instance = FPermissionService()
    }
}
