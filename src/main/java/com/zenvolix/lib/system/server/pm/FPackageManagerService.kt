package com.zenvolix.lib.system.server.pm

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ComponentInfo
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.os.Parcel
import com.zenvolix.lib.FCore
import com.zenvolix.lib.abs.ISystemService
import com.zenvolix.lib.common.pm.InstallOption
import com.zenvolix.lib.common.pm.InstallResult
import com.zenvolix.lib.common.pm.InstalledPackage
import java.io.File
import unnamed.FileDeleter
import unnamed.IFPackageManagerService
import unnamed.NotificationChannelManager
import unnamed.PackageCache
import unnamed.PackageClearer
import unnamed.PackageDataCleaner
import unnamed.PackagePaths
import unnamed.ProcessManagerService
import unnamed.log
import unnamed.logError

/**
 * The engine's package manager ("package_manager"): installs APKs for engine users, keeps one
 * FPackageSettings per package in PackageCache (reloaded on start), and answers package, component
 * and intent queries as the package's user sees it (its own uid and data dir).
 */
class FPackageManagerService : IFPackageManagerService.Stub(), ISystemService {

    /**
     * Keyed by package name. Every access synchronizes on this map.
     */
    private val packages = HashMap<String, FPackageSettings>()
    private val cleaner: PackageClearer = PackageDataCleaner()
    private val paths = PackagePaths.instance

    init {
        loadPackages()
    }

    /** Reads every saved package record; a record whose APK is gone is dropped. */
    private fun loadPackages() {
        val storage = PackageCache.storage
        synchronized(packages) {
            // The map is cleared first, so the reload in systemReady replaces the records rather
            // than merging into them.
            packages.clear()
            for (key in storage.allKeys()) {
                // The storage may hold other keys. Only package records, named KEY_PREFIX plus the
                // package name, are read.
                if (!key.startsWith(KEY_PREFIX)) continue
                val bytes = storage.getBytes(key) ?: continue
                val parcel = Parcel.obtain()
                try {
                    parcel.unmarshall(bytes, 0, bytes.size)
                    // The parcel is rewound after unmarshall, or reading would start at its end.
                    parcel.setDataPosition(0)
                    val ps = FPackageSettings(parcel, true)
                    // A dropped record is also removed from storage, so it is not read again on
                    // the next load.
                    if (ps.pkg != null && paths.getBaseApk(ps.packageName).isFile) {
                        packages[ps.packageName] = ps
                    } else {
                        storage.removeValueForKey(key)
                    }
                } catch (e: Throwable) {
                    // An unreadable record is only logged. It stays in storage and is tried again
                    // on the next load.
                    logError(TAG, "loadPackages $key", e)
                } finally {
                    parcel.recycle()
                }
            }
        }
        log(TAG, "loaded ${packages.size} packages")
    }

    override fun systemReady() {
        loadPackages()
    }

    override fun systemStarted() {
    }

    // ---- install / uninstall ----

    override fun installPackage(packagePath: String?, option: InstallOption?, userId: Int): InstallResult {
        val result = InstallResult()
        // A null path becomes File(""), which is not a file, so the call fails with the read
        // error.
        val src = File(packagePath ?: "")
        if (!src.isFile || !src.canRead()) {
            return result.installError("Cannot read the package file: $packagePath")
        }
        val fPackage = FPackage.parse(FCore.get().packageManager, src)
            ?: return result.installError("Not a valid package: $packagePath")
        val packageName = fPackage.packageName
        try {
            synchronized(packages) {
                val apk = paths.getBaseApk(packageName)
                // The copy is skipped when the source already is the stored APK, because a file
                // would otherwise be copied onto itself.
                if (src.canonicalPath != apk.canonicalPath) {
                    FileDeleter.prepareDir(apk.parentFile!!)
                    src.copyTo(apk, overwrite = true)
                }
                val ps = packages[packageName] ?: FPackageSettings().also { it.setPackageName(packageName) }
                // A reinstall keeps the existing app id, so the package's uid does not change.
                // Only a new package takes the next free id.
                val appId = ps.pkg?.packageInfo?.applicationInfo?.uid ?: nextAppId()
                // The stored uid is the bare app id. Per-user uids are derived from it in uidOf.
                fPackage.packageInfo.applicationInfo.apply {
                    uid = appId
                    sourceDir = apk.absolutePath
                    publicSourceDir = apk.absolutePath
                }
                // This must be read before setUserInstalled marks the user, or a first install
                // would never count as new.
                val newUser = ps.userStates[userId]?.installed != true
                ps.pkg = fPackage
                ps.setInstallOption(option ?: InstallOption())
                ps.setUserInstalled(true, userId)
                if (newUser) {
                    // A user new to the package starts from empty dirs, whatever an earlier
                    // install left.
                    cleaner.clearPackageData(ps, ps.getInstallOption(), userId)
                }
                FileDeleter.makeDirs(paths.getExternalDir(packageName, userId))
                packages[packageName] = ps
                if (!ps.saveToCache()) {
                    return result.installError("Cannot save the package settings of $packageName")
                }
            }
        } catch (e: Exception) {
            logError(TAG, "installPackage $packagePath", e)
            return result.installError("Install failed: ${e.message}")
        }
        log(TAG, "installed $packageName for user $userId")
        return result.installSuccess(packageName)
    }

    /** The lowest app id from FIRST_APP_ID on that no package has. */
    private fun nextAppId(): Int {
        // Callers hold the packages lock. For example, with ids 10000, 10001 and 10003 in use,
        // this returns 10002.
        val used = packages.values.mapNotNull { it.pkg?.packageInfo?.applicationInfo?.uid }.toSet()
        var id = FIRST_APP_ID
        while (id in used) id++
        return id
    }

    /**
     * Removes the package for userId with its data; the last user removes the package and its
     * APK.
     */
    fun uninstallPackageAsUser(packageName: String, userId: Int) {
        // Processes are killed before their data dirs are deleted, and outside the lock.
        ProcessManagerService.getInstance().killProcesses(packageName, userId)
        synchronized(packages) {
            val ps = packages[packageName] ?: return
            // The user's state goes first, so the check below sees only the remaining users.
            ps.userStates.remove(userId)
            NotificationChannelManager.instance.removePackageChannels(packageName, userId)
            FileDeleter.delete(paths.getDataDir(packageName, userId))
            FileDeleter.delete(paths.getExternalDir(packageName, userId))
            // Once no user has the package installed, the record, the app dir and the stored entry
            // all go. Otherwise the smaller user set is saved.
            if (ps.userStates.values.none { it.installed }) {
                packages.remove(packageName)
                FileDeleter.delete(paths.getAppDir(packageName))
                PackageCache.storage.removeValueForKey(KEY_PREFIX + packageName)
            } else {
                ps.saveToCache()
            }
        }
        log(TAG, "uninstalled $packageName for user $userId")
    }

    override fun deletePackage(packageName: String?) {
        packageName ?: return
        // The user ids are copied under the lock, because each uninstall changes userStates and
        // takes the lock again.
        val users = synchronized(packages) { packages[packageName]?.userStates?.keys?.toList() } ?: return
        users.forEach { uninstallPackageAsUser(packageName, it) }
    }

    /** Uninstalls every package of a removed user. */
    fun removeUser(userId: Int) {
        // The names are a snapshot, because uninstalling can remove entries from the map.
        val names = synchronized(packages) { packages.keys.toList() }
        names.forEach { uninstallPackageAsUser(it, userId) }
    }

    override fun addPackage(fpkg: FPackage?) {
        fpkg ?: return
        // Only pkg is replaced. An existing record keeps its user states and install option. A new
        // one gets the default option and no users.
        synchronized(packages) {
            val ps = packages[fpkg.packageName] ?: FPackageSettings().also {
                it.setPackageName(fpkg.packageName)
                it.setInstallOption(InstallOption())
            }
            ps.pkg = fpkg
            packages[fpkg.packageName] = ps
            ps.saveToCache()
        }
    }

    // ---- data ----

    override fun clearPackageData(packageName: String?, userId: Int) {
        val ps = settingsFor(packageName, userId) ?: return
        // Processes stop before their data is cleared.
        ProcessManagerService.getInstance().killProcesses(packageName, userId)
        cleaner.clearPackageData(ps, ps.getInstallOption(), userId)
        NotificationChannelManager.instance.removePackageChannels(packageName!!, userId)
    }

    override fun clearUserData(userId: Int) {
        // The list is taken under the lock. Clearing then runs outside it.
        val list = synchronized(packages) { packages.values.filter { it.userStates[userId]?.installed == true } }
        list.forEach { cleaner.clearPackageData(it, it.getInstallOption(), userId) }
    }

    override fun deletePackageCache(packageName: String?, userId: Int) {
        settingsFor(packageName, userId) ?: return
        val cache = paths.getCacheDir(packageName!!, userId)
        FileDeleter.delete(cache)
        // The cache dir is recreated empty rather than left missing.
        FileDeleter.makeDirs(cache)
    }

    override fun deleteApplicationCacheFiles(packageName: String?, userId: Int) {
        deletePackageCache(packageName, userId)
    }

    override fun forceStopPackage(packageName: String?) {
        ProcessManagerService.getInstance().killPackage(packageName)
    }

    override fun setPackageEnabled(pkg: String?, enable: Boolean, userId: Int) {
        synchronized(packages) {
            val ps = packages[pkg] ?: return
            // A user with no state gets a new one. The enabled flag is saved with the record.
            ps.userStates.getOrPut(userId) { FPackageUserState() }.enabled = enable
            ps.saveToCache()
        }
    }

    override fun setApplicationEnabled(packageName: String?, userId: Int) {
        setPackageEnabled(packageName, true, userId)
    }

    // ---- package queries ----

    /** The package's settings when it is installed for userId. */
    private fun settingsFor(packageName: String?, userId: Int): FPackageSettings? = synchronized(packages) {
        val ps = packages[packageName ?: return null] ?: return null
        // Both a parsed package and the user's installed flag are needed. Every per-user query
        // goes through this.
        if (ps.pkg != null && ps.getUserState(userId).installed) ps else null
    }

    private fun installedFor(userId: Int): List<FPackageSettings> = synchronized(packages) {
        packages.values.filter { it.pkg != null && it.getUserState(userId).installed }
    }

    fun isInstalled(packageName: String?, userId: Int): Boolean = settingsFor(packageName, userId) != null

    override fun isPackageInstalled(packageName: String?): Boolean = synchronized(packages) {
        // Unlike settingsFor, any installed user counts here.
        packages[packageName]?.userStates?.values?.any { it.installed } == true
    }

    override fun isPackageAvailable(packageName: String?, userId: Int): Boolean {
        val ps = settingsFor(packageName, userId) ?: return false
        return ps.getUserState(userId).enabled
    }

    override fun getPackageSettings(packageName: String?): FPackageSettings? = synchronized(packages) { packages[packageName] }

    /** The package's app id (uid without user), or -1. */
    fun getAppId(packageName: String?): Int = synchronized(packages) {
        packages[packageName]?.pkg?.packageInfo?.applicationInfo?.uid ?: -1
    }

    override fun getPackageUserId(packageName: String?): Int = getAppId(packageName)

    override fun getPackageUid(packageName: String?, userId: Int): Int {
        val ps = settingsFor(packageName, userId) ?: return -1
        // For example, user 2 with app id 10005 gives uid 210005.
        return uidOf(userId, ps.pkg.packageInfo.applicationInfo.uid)
    }

    override fun getPackageGids(packageName: String?, userId: Int): Int = getPackageUid(packageName, userId)

    override fun getPackagesForUid(uid: Int, userId: Int): Array<String> {
        // The user part is stripped from the uid: 210005 % 100000 = 10005.
        val appId = uid % PER_USER_RANGE
        return installedFor(userId)
            .filter { it.pkg.packageInfo.applicationInfo.uid == appId }
            .map { it.packageName }
            .toTypedArray()
    }

    override fun getApplicationInfo(packageName: String?, flags: Int, userId: Int): ApplicationInfo? {
        val ps = settingsFor(packageName, userId) ?: return null
        return applicationInfoFor(ps, flags, userId)
    }

    override fun getPackageInfo(packageName: String?, flags: Int, userId: Int): PackageInfo? {
        val ps = settingsFor(packageName, userId) ?: return null
        return packageInfoFor(ps, flags, userId)
    }

    override fun getInstalledApplications(flags: Int, userId: Int): List<ApplicationInfo> =
        installedFor(userId).map { applicationInfoFor(it, flags, userId) }

    override fun getInstalledPackageInfos(flags: Int, userId: Int): List<PackageInfo> =
        installedFor(userId).map { packageInfoFor(it, flags, userId) }

    /** Every package installed for userId, as that user sees it. */
    override fun getInstalledPackages(userId: Int): List<InstalledPackage> =
        installedFor(userId).map { InstalledPackage(packageInfoFor(it, 0, userId), userId) }

    override fun isSafeMode(): Boolean = false

    /** A copy of the package's application info with the user's uid, dirs and state. */
    private fun applicationInfoFor(ps: FPackageSettings, flags: Int, userId: Int): ApplicationInfo {
        // This is a copy, so the per-user changes below never touch the stored record.
        val ai = ApplicationInfo(ps.pkg.packageInfo.applicationInfo)
        val dataDir = paths.getDataDir(ps.packageName, userId).absolutePath
        // ai.uid holds the bare app id until this line.
        ai.uid = uidOf(userId, ai.uid)
        ai.dataDir = dataDir
        // All three data dirs point at the one per-user dir.
        ai.credentialProtectedDataDir = dataDir
        ai.deviceProtectedDataDir = dataDir
        ai.enabled = ps.getUserState(userId).enabled
        if (flags and PackageManager.GET_META_DATA == 0) {
            ai.metaData = null
        }
        return ai
    }

    /** A deep copy of the package's info for userId, with the component lists flags ask for. */
    private fun packageInfoFor(ps: FPackageSettings, flags: Int, userId: Int): PackageInfo {
        // PackageInfo is deep-copied through a parcel. The components written below then get the
        // per-user application info without altering the stored package.
        val parcel = Parcel.obtain()
        val pi = try {
            ps.pkg.packageInfo.writeToParcel(parcel, 0)
            parcel.setDataPosition(0)
            PackageInfo.CREATOR.createFromParcel(parcel)
        } finally {
            parcel.recycle()
        }
        val ai = applicationInfoFor(ps, flags, userId)
        pi.applicationInfo = ai
        // Each component list is null unless its flag is set. Each kept component points at the
        // per-user application info.
        pi.activities = pi.activities.takeIf { flags and PackageManager.GET_ACTIVITIES != 0 }?.onEach { it.applicationInfo = ai }
        pi.receivers = pi.receivers.takeIf { flags and PackageManager.GET_RECEIVERS != 0 }?.onEach { it.applicationInfo = ai }
        pi.services = pi.services.takeIf { flags and PackageManager.GET_SERVICES != 0 }?.onEach { it.applicationInfo = ai }
        pi.providers = pi.providers.takeIf { flags and PackageManager.GET_PROVIDERS != 0 }?.onEach { it.applicationInfo = ai }
        if (flags and PackageManager.GET_PERMISSIONS == 0) {
            pi.permissions = null
            pi.requestedPermissions = null
            pi.requestedPermissionsFlags = null
        }
        return pi
    }

    // ---- components ----

    /** The package's components of one kind, as userId sees them. */
    private fun <T : ComponentInfo> components(ps: FPackageSettings, userId: Int, kind: Int): List<T> {
        // Only the kind bit is passed as flags, so just that array is kept. Without GET_META_DATA,
        // the shared application info also loses its metaData.
        val pi = packageInfoFor(ps, kind, userId)
        @Suppress("UNCHECKED_CAST")
        val arr: Array<out ComponentInfo>? = when (kind) {
            PackageManager.GET_ACTIVITIES -> pi.activities
            PackageManager.GET_RECEIVERS -> pi.receivers
            PackageManager.GET_SERVICES -> pi.services
            else -> pi.providers
        }
        @Suppress("UNCHECKED_CAST")
        return (arr?.toList() ?: emptyList()) as List<T>
    }

    private fun <T : ComponentInfo> component(cn: ComponentName?, userId: Int, kind: Int): T? {
        cn ?: return null
        val ps = settingsFor(cn.packageName, userId) ?: return null
        return components<T>(ps, userId, kind).firstOrNull { it.name == cn.className }
    }

    override fun getActivityInfo(componentName: ComponentName?, flags: Int, userId: Int): ActivityInfo? =
        component(componentName, userId, PackageManager.GET_ACTIVITIES)

    override fun getReceiverInfo(componentName: ComponentName?, flags: Int, userId: Int): ActivityInfo? =
        component(componentName, userId, PackageManager.GET_RECEIVERS)

    override fun getServiceInfo(componentName: ComponentName?, flags: Int, userId: Int): ServiceInfo? =
        component(componentName, userId, PackageManager.GET_SERVICES)

    override fun getProviderInfo(componentName: ComponentName?, flags: Int, userId: Int): ProviderInfo? =
        component(componentName, userId, PackageManager.GET_PROVIDERS)

    /**
     * Components of one kind that take intent: the named one for an explicit intent, else each
     * one with a matching filter, in the intent's package when it names one.
     */
    private fun query(intent: Intent?, resolvedType: String?, userId: Int, kind: Int): List<ResolveInfo> {
        intent ?: return emptyList()
        val result = ArrayList<ResolveInfo>()
        val cn = intent.component
        if (cn != null) {
            // An explicit intent gets only its named component, with no filter check and a match
            // of 0.
            component<ComponentInfo>(cn, userId, kind)?.let { result += resolveInfoOf(it, null, 0) }
            return result
        }
        // An explicit resolvedType takes precedence over the intent's own type.
        val type = resolvedType ?: intent.type
        for (ps in installedFor(userId)) {
            if (intent.`package` != null && intent.`package` != ps.packageName) continue
            val filters = when (kind) {
                PackageManager.GET_ACTIVITIES -> ps.pkg.activityFilters
                PackageManager.GET_RECEIVERS -> ps.pkg.receiverFilters
                else -> ps.pkg.serviceFilters
            }
            for (info in components<ComponentInfo>(ps, userId, kind)) {
                // A component with no filters is skipped and is reached only by explicit intent.
                // Per component, only its first matching filter counts.
                for (filter in filters[info.name] ?: continue) {
                    // match() returns a negative value when the filter does not match. TAG is only
                    // used as the log tag.
                    val match = filter.match(intent.action, type, intent.scheme, intent.data, intent.categories, TAG)
                    if (match >= 0) {
                        result += resolveInfoOf(info, filter, match)
                        break
                    }
                }
            }
        }
        // The sort is stable, so entries of equal priority keep the order found, which follows the
        // map's iteration.
        result.sortByDescending { it.priority }
        return result
    }

    private fun resolveInfoOf(info: ComponentInfo, filter: IntentFilter?, match: Int): ResolveInfo {
        val ri = ResolveInfo()
        // Receivers are ActivityInfo, so they land in activityInfo, as activities do.
        when (info) {
            is ActivityInfo -> ri.activityInfo = info
            is ServiceInfo -> ri.serviceInfo = info
            is ProviderInfo -> ri.providerInfo = info
        }
        ri.filter = filter
        ri.match = match
        ri.priority = filter?.priority ?: 0
        ri.isDefault = filter?.hasCategory(Intent.CATEGORY_DEFAULT) == true
        return ri
    }

    override fun queryIntentActivities(intent: Intent?, flags: Int, resolvedType: String?, userId: Int): List<ResolveInfo> =
        query(intent, resolvedType, userId, PackageManager.GET_ACTIVITIES)

    override fun queryIntentServices(intent: Intent?, flags: Int, resolvedType: String?, userId: Int): List<ResolveInfo> =
        query(intent, resolvedType, userId, PackageManager.GET_SERVICES)

    override fun queryIntentReceivers(intent: Intent?, flags: Int, userId: Int): List<ResolveInfo> =
        query(intent, null, userId, PackageManager.GET_RECEIVERS)

    override fun resolveIntent(intent: Intent?, flags: Int, resolvedType: String?, userId: Int): ResolveInfo? =
        queryIntentActivities(intent, flags, resolvedType, userId).firstOrNull()

    override fun resolveActivity(intent: Intent?, flags: Int, resolvedType: String?, userId: Int): ResolveInfo? =
        queryIntentActivities(intent, flags, resolvedType, userId).firstOrNull()

    override fun resolveReceiver(intent: Intent?, resolvedType: String?, flags: Int, userId: Int): ResolveInfo? =
        queryIntentReceivers(intent, flags, userId).firstOrNull()

    fun resolveService(intent: Intent?, flags: Int, resolvedType: String?, userId: Int): ResolveInfo? =
        queryIntentServices(intent, flags, resolvedType, userId).firstOrNull()

    fun queryService(intent: Intent?, flags: Int, resolvedType: String?, userId: Int): ResolveInfo? =
        resolveService(intent, flags, resolvedType, userId)

    override fun resolveContentProvider(authority: String?, flags: Int, userId: Int): ProviderInfo? {
        authority ?: return null
        // Packages are searched in map order, and the first provider with the authority wins.
        for (ps in installedFor(userId)) {
            components<ProviderInfo>(ps, userId, PackageManager.GET_PROVIDERS)
                .firstOrNull { p -> p.authority?.split(';')?.contains(authority) == true }
                ?.let { return it }
        }
        return null
    }

    /** Providers of the packages with uid's app id (any when uid is not an app's), in processName. */
    override fun queryContentProviders(processName: String?, uid: Int, flags: Int, userId: Int): List<ProviderInfo> {
        // A uid whose app id is below FIRST_APP_ID matches providers of every package.
        val appId = uid % PER_USER_RANGE
        return installedFor(userId)
            .filter { appId < FIRST_APP_ID || it.pkg.packageInfo.applicationInfo.uid == appId }
            .flatMap { components<ProviderInfo>(it, userId, PackageManager.GET_PROVIDERS) }
            .filter { processName == null || it.processName == processName }
    }

    companion object {
        private const val TAG = "FPackageManagerService"
        /**
         * A stored record's key is this prefix plus the package name.
         */
        private const val KEY_PREFIX = "_f_package_"
        private const val FIRST_APP_ID = 10000
        private const val PER_USER_RANGE = 100000

        /**
         * appId % PER_USER_RANGE drops any user part first. For example, user 1 with 210005 gives
         * 100000 + 10005 = 110005.
         */
        private fun uidOf(userId: Int, appId: Int): Int = userId * PER_USER_RANGE + appId % PER_USER_RANGE
    }
}
