package unnamed

import android.content.pm.ApplicationInfo
import com.zenvolix.lib.FCore

object PermissionChecker {
    /**
     * Whether a clone of [userId] may open [packageName] outside the engine: the host itself and
     * the device's system apps are always reachable.
     */
    @JvmStatic
    fun isAllowed(userId: Int, packageName: String?): Boolean {
        // A null package name is never allowed.
        packageName ?: return false
        if (packageName == FCore.getHostPkg()) return true
        // A package not installed on the device, or any other failure of the lookup, counts as not
        // allowed.
        val info = runCatching { FCore.get().packageManager.getApplicationInfo(packageName, 0) }.getOrNull()
            ?: return false
        // Only FLAG_SYSTEM counts, so an app the user installed is refused.
        return info.flags and ApplicationInfo.FLAG_SYSTEM != 0
    }
}
