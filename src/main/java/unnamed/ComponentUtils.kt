package unnamed

import android.content.ComponentName
import com.zenvolix.lib.FCore

object ComponentUtils {
    /**
     * Whether the system itself has the component for a clone of [userId]: the stub components a
     * clone runs in are declared by the host, so the system knows them.
     */
    @JvmStatic
    fun isComponentRegistered(userId: Int, componentName: ComponentName): Boolean {
        // Only the package is compared. The userId and the class name play no part.
        return componentName.packageName == FCore.getHostPkg()
    }
}
