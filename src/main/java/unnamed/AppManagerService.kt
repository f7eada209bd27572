package unnamed

import android.content.Intent

/**
 * Starts clones for the core: a clone's process ahead of use, or an intent as the clone's activity.
 * Reached as AppManagerService.get() and as CoreManager.service.
 */
class AppManagerService private constructor() {

    fun preloadApplication(packageName: String, processName: String?, userId: Int) {
        ProcessManagerService.getInstance()
            .startProcessLocked(packageName, processName ?: packageName, userId, -1, android.os.Process.myPid())
    }

    fun launchIntent(intent: Intent, userId: Int) {
        FActivityManagerService.instance.activityManager().startActivityForIntent(intent, userId)
    }

    companion object {
        /**
         * Created eagerly with the class, so get() never returns null.
         */
        private val sInstance = AppManagerService()

        @JvmStatic
        fun get(): AppManagerService = sInstance
    }
}

/** The core's app service under the name FCore's closures use. */
object CoreManager {
    @JvmStatic
    val service: AppManagerService
        get() = AppManagerService.get()
}
