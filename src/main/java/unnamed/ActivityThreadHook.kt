package unnamed

import android.app.ActivityThread
import android.app.Service
import android.content.Intent
import android.content.pm.ProviderInfo
import android.content.pm.ServiceInfo
import android.net.Uri
import android.os.IBinder
import android.os.IInterface
import com.zenvolix.lib.FCore
import com.zenvolix.lib.common.AppConfig
import com.zenvolix.mirror.android.app.ActivityThreadContext
import top.niunaijun.blackreflection.BlackReflection

/**
 * The client side of a proxy slot: the binder the slot's proxy provider hands the process manager
 * on "_init_", and the slot's identity (which clone, which user) once the config has come.
 */
class ActivityThreadHook private constructor() : FActivityThread.Stub() {

    /**
     * Read before initProcess it throws; uid, packageName and processName inherit that, while
     * userId falls back to 0.
     */
    lateinit var mAppConfig: AppConfig

    /** The clone's uid inside the engine. */
    val uid: Int
        get() = mAppConfig.fuid

    fun isAppConfigInitialized(): Boolean = ::mAppConfig.isInitialized

    /** Takes the clone's identity for this slot; a slot is initialised once. */
    @Synchronized
    fun initProcess(config: AppConfig): Boolean {
        // A second call returns false and keeps the first config.
        if (isAppConfigInitialized()) return false
        mAppConfig = config
        return true
    }

    /** Nothing is kept of the bind: the slot's identity is its config. */
    fun bindApplicationInternal(packageName: String, processName: String) {
    }

    private fun services(): Map<IBinder, Service> = activityThread.mServices()

    // ActivityThread.ApplicationThread is private, so its getter is called by reflection.
    override fun getAppThread(): IBinder =
        (ActivityThread::class.java.getMethod("getApplicationThread")
            .invoke(ActivityThread.currentActivityThread()) as IInterface).asBinder()

    override fun onStartup() {
    }

    override fun onSystemReady() {
    }

    override fun getProvider(info: ProviderInfo?): IBinder? {
        info ?: return null
        return ActivityThread.currentActivityThread()
            .acquireExistingProvider(FCore.context, info.authority, userId, true)?.asBinder()
    }

    override fun scheduleReceiver(data: com.zenvolix.lib.common.am.ReceiverData?) {
    }

    override fun attachService(token: IBinder?, serviceInfo: ServiceInfo?, intent: Intent?): Boolean =
        token != null && services().containsKey(token)

    override fun bindService(service: IBinder?, intent: Intent?): IBinder? = services()[service]?.onBind(intent)

    override fun checkService(service: IBinder?, intent: Intent?, bindFlag: Int, bindId: Int): Int =
        if (services().containsKey(service)) 1 else 0

    override fun finishService(service: IBinder?) {
        services()[service]?.stopSelf()
    }

    override fun scheduleService(service: IBinder?, intent: Intent?) {
        // Flags and start id are always passed as 0; an unknown token does nothing.
        services()[service]?.onStartCommand(intent, 0, 0)
    }

    /**
     * An unknown token yields false.
     */
    override fun unbindService(service: IBinder?, intent: Intent?): Boolean = services()[service]?.onUnbind(intent) ?: false

    override fun setTaskId(taskId: Int) {
    }

    /**
     * Only file URIs answer, with their path as the type; any other scheme or a null uri gives
     * null.
     */
    override fun getType(uri: Uri?): String? = if (uri?.scheme == "file") uri.path else null

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so there is one instance per process.
         */
        private val sInstance by lazy { ActivityThreadHook() }

        @JvmStatic
        fun getInstance(): ActivityThreadHook = sInstance

        @JvmField
        val currentActivityThreadProxy: Lazy<ActivityThreadContext> = lazy {
            // Bound to the ActivityThread current at first use and kept for the process's life.
            BlackReflection.create(ActivityThreadContext::class.java, ActivityThread.currentActivityThread(), false)
        }

        val helper: Companion
            get() = this

        val activityThread: ActivityThreadContext
            get() = currentActivityThreadProxy.value

        val packageName: String?
            get() = sInstance.mAppConfig.packageName

        val processName: String?
            get() = sInstance.mAppConfig.processName

        val userId: Int
            get() = if (sInstance.isAppConfigInitialized()) sInstance.mAppConfig.userId else 0
    }
}
