package unnamed

import android.os.IBinder
import java.util.concurrent.ConcurrentHashMap

/**
 * The engine services' binders by name ("user_manager", "process_manager", …), filled by
 * SystemBootstrap and handed out by FSystemProvider's "fv_service" call.
 */
object ServiceRegistry {
    @JvmField
    val services: MutableMap<String, IBinder> = ConcurrentHashMap()

    @JvmStatic
    val instance: ServiceRegistry
        get() = this

    /** The engine package manager (see HookSettings). */
    fun getPackageManager(): IFPackageManagerService = HookSettings.packageManager
}
