package unnamed

import android.content.pm.PackageManager
import com.tencent.mmkv.MMKV
import com.zenvolix.lib.FCore

/**
 * Runtime permissions of clones: a clone holds a permission when its package asks for it and the
 * host, whose uid it runs under, holds it, unless the user denied it to that clone (kept in the
 * MMKV store "permission_config").
 */
class FPermissionService {
    /**
     * Looked up on each use in multi-process mode, so every process sees the same denials.
     */
    private val denied get() = MMKV.mmkvWithID("permission_config", MMKV.MULTI_PROCESS_MODE)

    fun setDenied(userId: Int, packageName: String, permission: String, deny: Boolean) {
        // Keys are user/package/permission. Allowing removes the key instead of storing false.
        if (deny) denied.encode("$userId/$packageName/$permission", true)
        else denied.removeValueForKey("$userId/$packageName/$permission")
    }

    fun service(): FPermissionService = this

    fun checkPermission(userId: Int, packageName: String?, permission: String): Int {
        val requested = packageName != null &&
                ActivityManagerProvider.instance.get().checkPackagePermission(packageName, permission, userId)
        if (!requested) return PackageManager.PERMISSION_DENIED
        if (denied.decodeBool("$userId/$packageName/$permission", false)) return PackageManager.PERMISSION_DENIED
        // The final answer is the host's own grant, checked against the host uid.
        return FCore.get().context.checkPermission(permission, android.os.Process.myPid(), FCore.getHostUid())
    }

    companion object {
        @JvmField
        val instance = FPermissionService()
    }
}
