package unnamed

import android.content.Context
import android.content.Intent
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.os.IBinder
import com.zenvolix.lib.FCore
import com.zenvolix.lib.system.server.pm.FPackageManagerService
import java.util.function.Supplier

/**
 * Accessor of the engine package manager, FPackageManagerService ("package_manager"), under every
 * name its callers use. Server code gets the service itself (`instance()`, `getInstance()`,
 * `resolver()`, `holder.get()`); any process gets it as IFPackageManagerService
 * (`packageManager`, `realPackageManager`, `packageManagerProvider.get()`, `instance.packageManager()`):
 * the service itself in the server, its binder elsewhere.
 */
class HookSettings {

    /** The package manager with the lookups clients make by other names. */
    fun packageManager(): Client = Client(HookSettings.packageManager)

    /**
     * Every IFPackageManagerService call is delegated to pms; the two methods below add other
     * names.
     */
    class Client(private val pms: IFPackageManagerService) : IFPackageManagerService by pms {
        fun queryContentProvider(authority: String?, flags: Int, userId: Int): ProviderInfo? =
            pms.resolveContentProvider(authority, flags, userId)

        // Takes the first matching service. Null when the query returns null or an empty list.
        fun resolveService(intent: Intent, flags: Int, resolvedType: String?, userId: Int): ResolveInfo? =
            pms.queryIntentServices(intent, flags, resolvedType, userId)?.firstOrNull()
    }

    /**
     * Holds the server's instance, one per application context; SystemBootstrap registers it. A
     * restart for the same context keeps it (its systemReady() reloads the saved packages), so an
     * install that runs while the services start is not lost.
     */
    class Holder {
        private var service: FPackageManagerService? = null
        private var context: Context? = null

        @Synchronized
        fun get(): FPackageManagerService {
            val current = FCore.context
            // The instance is reused only for the very same context object (identity, not equals).
            service?.takeIf { context === current }?.let { return it }
            return FPackageManagerService().also {
                service = it
                context = current
            }
        }

        /** Drops an instance of an earlier application context. */
        @Synchronized
        fun reset() {
            // Same context: the instance and its installs are kept.
            if (context !== FCore.context) {
                service = null
                context = null
            }
        }
    }

    companion object {
        @JvmField
        val holder = Holder()

        /**
         * Renamed so its static getter does not clash with getInstance() below.
         */
        @JvmStatic
        @get:JvmName("getAccessor")
        val instance = HookSettings()

        @JvmStatic
        fun instance(): FPackageManagerService = holder.get()

        @JvmStatic
        fun getInstance(): FPackageManagerService = holder.get()

        @JvmStatic
        fun resolver(): FPackageManagerService = holder.get()

        /**
         * Cached binder proxy for processes other than the server.
         */
        @Volatile
        private var remote: IFPackageManagerService? = null

        @JvmStatic
        val packageManager: IFPackageManagerService
            get() {
                // The server uses its own instance with no binder round trip.
                if (FCore.isServer) return holder.get()
                // The cached proxy is reused only while its remote end answers a ping; otherwise
                // it is looked up again.
                remote?.takeIf { it.asBinder().pingBinder() }?.let { return it }
                val binder: IBinder = FCore.get().getService(SERVICE_NAME)
                    ?: throw IllegalStateException("$SERVICE_NAME is not available")
                // Concurrent callers may each look it up; the last one stored is kept.
                return IFPackageManagerService.Stub.asInterface(binder).also { remote = it }
            }

        @JvmStatic
        val realPackageManager: IFPackageManagerService
            get() = packageManager

        @JvmStatic
        val packageManagerProvider: Supplier<IFPackageManagerService> = Supplier { packageManager }

        const val SERVICE_NAME = "package_manager"
    }
}
