package unnamed

import android.content.Context
import android.os.IInterface
import com.zenvolix.lib.FCore
import com.zenvolix.lib.abs.ISystemService

/**
 * Starts the engine's services in the server process: each service's holder creates its instance
 * once, that instance is registered under the name its clients ask for, then every service gets
 * systemReady() and, once all are ready, systemStarted(). Starting again for the same application
 * context does nothing.
 */
object SystemBootstrap {

    @JvmStatic
    val instance: SystemBootstrap
        get() = this

    /**
     * Kept in registration order, which is the order of the systemReady and systemStarted calls.
     */
    private val systemServices = ArrayList<ISystemService>()

    private var startedFor: Context? = null

    @Synchronized
    fun start() {
        val context = FCore.context
        // An identity check: the same context object returns early, and any other context rebuilds
        // every service.
        if (startedFor === context) return
        startedFor = context
        // Cleared so that binders and services of an earlier context are neither served nor
        // started.
        ServiceRegistry.services.clear()
        systemServices.clear()

        // Each line drops the holder's instance of an earlier application context, then registers
        // the holder's new instance.
        HookSettings.holder.reset()
        register(HookSettings.SERVICE_NAME, HookSettings.holder.get())
        UserManagerService.service = null
        val users = UserManagerService.holder.getService()
        register("user_manager", users)

        ProcessManagerService.reset()
        register("process_manager", ProcessManagerService.getInstance())
        FActivityManagerService.reset()
        register(FActivityManagerService.NAME, FActivityManagerService.instance)
        register("account_manager", AccountManagerService().also { AccountManagerService.instance = it })
        register("notification_manager", NotificationChannelManager().also { NotificationChannelManager.instance = it })
        register("job_manager", VirtualJobManager().also { VirtualJobManager.INSTANCE = it })
        register("connectivity_manager", ConnectivityManagerService.instance)
        register("data_manager", AppDataManagerService().also { AppDataManagerService.service = it })
        register("system_monitor_manager", SystemMonitorService().also { SystemMonitorService.sMonitorService = it })
        // Every service gets systemReady before any gets systemStarted.
        systemServices.forEach { it.systemReady() }
        // A fresh engine has one user space, user 0, which the screens start in.
        if (users.getAllUsers().isEmpty()) {
            // Created between the ready and started phases, so the started services already see
            // user 0.
            users.createUser(0)
        }
        systemServices.forEach { it.systemStarted() }
    }

    /** Starts the services anew, as for a new application context. */
    @Synchronized
    fun restart() {
        // Clearing this makes the identity check in start fail, so everything is rebuilt.
        startedFor = null
        start()
    }

    /** Registers [service]'s binder under [name]; an ISystemService is also started. */
    private fun register(name: String, service: Any) {
        // A service that is not an IInterface gets no binder entry. One that is not an
        // ISystemService is never made ready or started.
        if (service is IInterface) {
            ServiceRegistry.services[name] = service.asBinder()
        }
        if (service is ISystemService) {
            systemServices += service
        }
    }
}
