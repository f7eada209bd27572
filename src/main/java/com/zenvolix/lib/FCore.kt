package com.zenvolix.lib

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Process
import android.os.UserHandle
import com.zenvolix.lib.common.pm.InstallOption
import com.zenvolix.lib.common.pm.InstallResult
import com.zenvolix.lib.common.pm.InstalledPackage
import unnamed.HookSettings
import com.zenvolix.lib.common.user.FUserInfo
import com.zenvolix.lib.rule.common.PackageRule
import com.zenvolix.lib.system.FSystemProvider
import com.zenvolix.lib.system.proxy.hook.ProxyRegistry
import unnamed.UserManagerService
import unnamed.doAsync
import unnamed.SystemBootstrap
import unnamed.ProcessManagerService
import unnamed.FActivityManagerService
import unnamed.AppSettings
import unnamed.FeatureConfigManager
import unnamed.logError
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * The engine's facade. One instance per process, bound to the host application's context by [init].
 * Java calls the companion members as statics (`FCore.get()`, `FCore.getHostPkg()`); Kotlin and Java
 * both use either the property or the `getX()` form, so each companion value has the two.
 */
class FCore private constructor() {

    /** The host application's context, set by [init]. */
    lateinit var context: Context
        /**
         * Only init assigns it. Reading it before init throws
         * UninitializedPropertyAccessException.
         */
        private set

    /** Handler on the main thread; callbacks of async engine work are posted here. */
    val mHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    val hostPackageName: String
        get() = context.packageName

    /** The host's own (real) package manager. */
    val packageManager: PackageManager
        get() = context.packageManager

    /** Host version, used to key caches generated for this build of the host. */
    val version: Long
        get() = packageManager.getPackageInfo(hostPackageName, 0).let {
            // Before P only the int versionCode exists. From P the long form also carries the
            // major version in its upper bits.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) it.longVersionCode else it.versionCode.toLong()
        }

    private var initContext: Context? = null

    /**
     * Binds the engine to the host application and starts it. Called once per application context;
     * a repeated call with the same context does nothing.
     */
    @Synchronized
    fun init(context: Context) {
        // This compares identity, not equality. A different context object binds again and
        // registers one more receiver.
        if (initContext === context) return
        initContext = context
        this.context = context
        // The engine's system services start only in the server process, and off the calling
        // thread.
        if (isServer) {
            doAsync(task = StartSystemTask)
        }
        val screenOff = IntentFilter(Intent.ACTION_SCREEN_OFF)
        // From Android 13 a receiver registered at runtime must state whether it is exported.
        // Screen-off is a system broadcast, so a non-exported receiver still gets it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(ScreenOffReceiver(), screenOff, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(ScreenOffReceiver(), screenOff)
        }
        // The process's system binders are swapped for ones that run the proxies for clones, once
        // the application is up (the swap goes through FSystemProvider).
        mHandler.post {
            // A failure is logged, and init still completes without the proxies.
            runCatching { ProxyRegistry.install() }
                .onFailure { logError("FCore", "installing the system-service proxies failed", it) }
        }
    }

    /**
     * Looks a system service's binder up by name through FSystemProvider's "fv_service" call.
     */
    fun getService(name: String): IBinder? {
        // The name goes out and the binder comes back under the same "fv_service" key. The result
        // is null when the provider returns nothing.
        val extras = Bundle()
        extras.putString("fv_service", name)
        return FSystemProvider.caller.callSystem("fv_service", extras)?.getBinder("fv_service")
    }

    // ---- packages (the engine package manager, see HookSettings) ----

    /** The packages installed for [userId], each with its package info as that user sees it. */
    fun getInstalledApplications(userId: Int): List<InstalledPackage> =
        HookSettings.packageManager.getInstalledPackages(userId)

    /** Clones the device's installed package [packageName] (its APK) into [userId]. */
    fun installPackageAsUser(packageName: String, userId: Int): InstallResult {
        // Reads the device's APK path. A package missing from the device gives an error result
        // instead of an exception.
        val sourceDir = try {
            packageManager.getApplicationInfo(packageName, 0).sourceDir
        } catch (e: PackageManager.NameNotFoundException) {
            return InstallResult().installError("Package not found on the device: $packageName")
        }
        // A device package is installed with FLAG_SYSTEM, while a file (below) uses FLAG_STORAGE.
        return HookSettings.packageManager.installPackage(sourceDir, InstallOption(InstallOption.FLAG_SYSTEM), userId)
    }

    /** Installs the APK [apk] into [userId]. */
    fun installPackageAsUser(apk: File, userId: Int): InstallResult =
        HookSettings.packageManager.installPackage(apk.absolutePath, InstallOption(InstallOption.FLAG_STORAGE), userId)

    /** Removes [packageName] from [userId]; the last user removes the package. */
    fun uninstallPackageAsUser(packageName: String, userId: Int) {
        HookSettings.instance().uninstallPackageAsUser(packageName, userId)
    }

    /** Empties [packageName]'s data for [userId]. */
    fun clearPackage(packageName: String, userId: Int) {
        HookSettings.packageManager.clearPackageData(packageName, userId)
    }

    /**
     * Installed here means the engine package manager has application info for the package in that
     * user.
     */
    fun isInstalled(packageName: String, userId: Int): Boolean =
        HookSettings.packageManager.getApplicationInfo(packageName, 0, userId) != null

    fun getPackageInfo(packageName: String, flags: Int, userId: Int): PackageInfo? =
        HookSettings.packageManager.getPackageInfo(packageName, flags, userId)

    /** The launcher activity of [packageName] for [userId] (an info activity when it has none). */
    fun getLaunchIntentForPackage(packageName: String, userId: Int): Intent? {
        val pms = HookSettings.packageManager
        // An info activity is tried first. Only when none resolves is the launcher category used.
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_INFO).setPackage(packageName)
        var resolved = pms.queryIntentActivities(intent, 0, null, userId)
        if (resolved.isNullOrEmpty()) {
            intent.removeCategory(Intent.CATEGORY_INFO)
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            resolved = pms.queryIntentActivities(intent, 0, null, userId)
        }
        // The first match wins. The copy keeps the action and category that resolved, and NEW_TASK
        // lets it start from a non-activity context.
        val info = resolved?.firstOrNull()?.activityInfo ?: return null
        return Intent(intent).setClassName(info.packageName, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    /** The engine's users (user spaces). */
    fun getUsers(): List<FUserInfo> = UserManagerService.holder.getService().users

    /**
     * The JvmName keeps this getter from clashing with getUsers() on the JVM. The other Prop names
     * in the companion do the same.
     */
    @get:JvmName("usersProp")
    val users: List<FUserInfo>
        get() = getUsers()

    /** Creates the engine user [userId] (an existing one is returned as it is). */
    fun createUser(userId: Int): FUserInfo = UserManagerService.holder.getService().createUser(userId)

    /** Whether [userId]'s clone of [packageName] is kept from the SIM network: globally, by its own feature switch or by its rule. */
    fun isHideSim(userId: Int, packageName: String?, processName: String?): Boolean =
        AppSettings.hideSim || FeatureConfigManager.isEnabled(userId, packageName, 203) ||
            getRule(userId, packageName, processName)?.configRule?.isHideSim == true

    /** Whether [userId]'s clone of [packageName] is kept from seeing a VPN: globally, by its own feature switch or by its rule. */
    fun isHideVpn(userId: Int, packageName: String?, processName: String?): Boolean =
        AppSettings.hideVPN || FeatureConfigManager.isEnabled(userId, packageName, 202) ||
            getRule(userId, packageName, processName)?.configRule?.isHideVpn == true

    /** Whether clones may reach the device's own apps and system screens (global setting or the package's rule). */
    fun allowSystemInteraction(userId: Int, packageName: String?, processName: String?): Boolean =
        AppSettings.allowSystemInteraction ||
            getRule(userId, packageName, processName)?.configRule?.allowSystemInteraction() == true

    /**
     * Keyed by package name, so each package has one rule. The concurrent map lets any thread read
     * and write it.
     */
    private val packageRules = ConcurrentHashMap<String, PackageRule>()

    /** Sets the rule of its package (one built with PackageRule.Builder), replacing an earlier one. */
    fun addRule(rule: PackageRule) {
        packageRules[rule.packageName] = rule
    }

    /** The enabled rule of [packageName] that covers [userId] and [processName] (empty user/process sets cover all). */
    fun getRule(userId: Int, packageName: String?, processName: String?): PackageRule? =
        packageName?.let { packageRules[it] }?.takeIf {
            // A disabled rule counts as none. For example, a rule with users {0} and no process
            // names covers every process of user 0 but nothing in user 10.
            it.isEnable && (it.userId.isEmpty() || userId in it.userId) &&
                (it.processNames.isEmpty() || processName in it.processNames)
        }

    /** Whether clones may use the device's secure keyboard (global setting). */
    fun allowSecurityKeyboard(): Boolean = AppSettings.allowSecurityKeyboard

    /** Whether clones run under a uid of their own (the engine's setting). */
    fun isVirtualUid(): Boolean = AppSettings.virtualUid

    /** Whether clones give the host's package as their op package (the engine's setting). */
    val isSamePkg: Boolean
        get() = AppSettings.overrideOpPackageName

    /** The prefix of a clone's task labels in recents: its rule's, else none. */
    fun getSpaceTaskDescriptionPrefix(userId: Int, packageName: String?, processName: String?): String? =
        getRule(userId, packageName, processName)?.configRule?.taskDescriptionPrefix ?: ""

    /** Starts [packageName]'s launcher activity as [userId]'s clone; fails when it has none. */
    fun launchApk(packageName: String, userId: Int) {
        // The message tells an uninstalled package apart from one with no launchable activity, and
        // the exception reaches the caller.
        val intent = getLaunchIntentForPackage(packageName, userId)
            ?: throw IllegalStateException(if (isInstalled(packageName, userId)) "$packageName has no launch activity"
                else "$packageName is not installed for user $userId")
        launchIntent(intent, userId)
    }

    /** Starts [intent] as [userId]'s clone activity on a worker. */
    fun launchIntent(intent: Intent, userId: Int) {
        // Returns at once, and the start happens on a worker.
        doAsync(task = LaunchIntentTask(intent, userId))
    }

    /** Starts a clone's process ahead of use on a worker, then posts [callback] to the main thread. */
    fun preloadApplicationAsync(packageName: String, processName: String, userId: Int, callback: Runnable?) {
        doAsync(task = PreloadApplicationTask(packageName, processName, userId, callback, this))
    }

    fun stopPackage(packageName: String, userId: Int) {
        // "stop" is the reason string passed with the force stop.
        FActivityManagerService.instance.activityManager().forceStopPackage(packageName, "stop", userId)
    }

    fun stopAllPackages() {
        ProcessManagerService.getInstance().killAllProcesses()
    }

    /** Stops every clone and starts the engine's services anew. */
    fun restartCoreSystem() {
        stopAllPackages()
        // Clones are stopped first, so none runs while the services restart.
        SystemBootstrap.instance.restart()
    }

    companion object {
        /**
         * Created with the class, so get() never returns null. init must still run before context
         * is read.
         */
        private val core = FCore()

        @JvmStatic
        fun get(): FCore = core

        fun getContext(): Context = core.context

        @get:JvmName("contextProp")
        val context: Context
            get() = getContext()

        @JvmStatic
        fun getHostPkg(): String = core.hostPackageName

        @get:JvmName("hostPkgProp")
        val hostPkg: String
            get() = getHostPkg()

        /** The host's uid (the uid every engine process really runs as). */
        @JvmStatic
        fun getHostUid(): Int = core.context.applicationInfo.uid

        @get:JvmName("hostUidProp")
        val hostUid: Int
            get() = getHostUid()

        /** The Android user the host runs in. */
        @JvmStatic
        val hostUserId: Int
            get() = getHostUid() / UserHandle.PER_USER_RANGE

        /** This process's name, from the system. */
        @JvmStatic
        val processName: String
            get() = currentProcessName()

        /** The engine's services run in the host's main process, next to FSystemProvider. */
        @JvmStatic
        val isServer: Boolean
            get() = processName == getHostPkg()

        /** The host's own UI process. */
        @JvmStatic
        val isHost: Boolean
            get() = processName == getHostPkg()

        /** A stub process that runs a cloned app (see FManifest.getProcessName). */
        @JvmStatic
        fun isClient(): Boolean = processName.startsWith(getHostPkg() + ":sc")

        private fun currentProcessName(): String {
            // Application.getProcessName exists only from P on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Application.getProcessName()?.let { return it }
            }
            // An unreadable or empty file falls back to the host package, which then counts as the
            // server process.
            return runCatching {
                File("/proc/" + Process.myPid() + "/cmdline").readText().trim('\u0000', ' ', '\n')
            }.getOrNull().takeUnless { it.isNullOrEmpty() } ?: getHostPkg()
        }
    }
}
