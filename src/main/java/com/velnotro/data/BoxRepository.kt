/*
 * Wraps the FCore virtual environment as one shared object for listing, installing, launching,
 * stopping, clearing and uninstalling apps per user id, and for creating users. It also caches the
 * host device's own installed apps in localApps. initLocalAppList fills that cache on a background
 * coroutine, while copyLocalApps and filterLocalApps read it. All three lock the same list, so
 * readers see either the old or the finished list; before the first fill they get empty results.
 * importApk is separate: it copies a picked document into a file and reads package details from
 * that copy.
 */
package com.velnotro.data

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import com.zenvolix.lib.FCore
import com.zenvolix.lib.utils.AbiUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.AppContext
import unnamed.AppInfo
import unnamed.BoxAppBean
import unnamed.AppInstallResult
import unnamed.UserInfo

object BoxRepository {

    /**
     * Cache of host apps, guarded by synchronizing on this list itself.
     */
    private val localApps = ArrayList<AppInfo>()

    /**
     * Builds one entry per user per app, so an app installed for two users appears twice, each
     * time with its own userId.
     */
    fun getInstalledApps(): List<BoxAppBean> {
        val result = ArrayList<BoxAppBean>()

        val core = FCore.get()
        getUserList()
            .forEach { user ->
                core.getInstalledApplications(user.id)
                    .filter {
                        // Entries without packageInfo are dropped here, which is what the non-null
                        // assertion below depends on.
                        it.packageInfo != null
                    }
                    .forEach { info ->
                        val packageInfo = info.packageInfo!!
                        val applicationInfo = packageInfo.applicationInfo

                        val label = applicationInfo
                            .loadLabel(core.packageManager)
                            .toString()
                        val icon = applicationInfo.loadIcon(core.packageManager)

                        val userId = info.userId
                        val packageName = applicationInfo.packageName
                        result += BoxAppBean(userId, packageName, label, icon)
                    }
            }

        return result
    }

    /**
     * Keeps only each FCore user's id.
     */
    fun getUserList() = FCore.get()
        .users
        .map {
            UserInfo(it.id)
        }

    fun uninstallPackage(pkg: String, userId: Int) {
        FCore.get().uninstallPackageAsUser(pkg, userId)
        // Removes the stored record for this package and user after the uninstall call.
        BoxDatabase.getInstance().appDao().delete(pkg = pkg, userId = userId)
    }

    fun launchApp(pkg: String, userId: Int) {
        FCore.get()
            .launchApk(pkg, userId)
    }

    /**
     * Installs a package by name; a null message becomes "".
     */
    fun installPackage(pkg: String, userID: Int): AppInstallResult {
        val result = FCore.get()
            .installPackageAsUser(pkg, userID)

        return AppInstallResult(
            packageName = pkg,
            success = result.success,
            msg = result.msg ?: ""
        )
    }

    /**
     * Installs from the file; pkg is not given to FCore and is only copied into the result.
     */
    fun installApk(path: File, pkg: String, userID: Int): AppInstallResult {
        val result = FCore.get()
            .installPackageAsUser(path, userID)

        return AppInstallResult(
            packageName = pkg,
            success = result.success,
            msg = result.msg ?: ""
        )
    }

    /**
     * Returns a copy taken under the lock, so callers can iterate it while a rebuild runs.
     */
    fun copyLocalApps() = synchronized(localApps) {
        ArrayList(localApps)
    }

    fun stopPackage(pkg: String, userId: Int) {
        FCore.get().stopPackage(pkg, userId)
    }

    fun initLocalAppList() {
        GlobalScope.launch(Dispatchers.IO) {
            // The lock is held for the whole rebuild, so readers wait rather than see a half-built
            // list.
            synchronized(localApps) {

                val packageManager = AppContext.getContext().packageManager
                val installedApplications = packageManager
                    .getInstalledApplications(0)

                val curPkgName = AppContext.getContext().packageName

                // Clearing first means repeated calls replace the list instead of adding
                // duplicates.
                localApps.clear()

                for (packageInfo in installedApplications) {
                    if (packageInfo.packageName == curPkgName) {
                        continue
                    }
                    // Apps marked with FLAG_SYSTEM are skipped, as is this app itself above.
                    if ((packageInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0) {
                        continue
                    }

                    val apk = File(packageInfo.sourceDir)

                    // ABI support is judged from the app's own APK file.
                    val support = AbiUtils.isSupport(apk)
                    val label = packageInfo.loadLabel(packageManager)
                        .toString()
                    val icon = packageInfo.loadIcon(packageManager)

                    localApps += AppInfo(
                        name = label,
                        packageName = packageInfo.packageName,
                        icon = icon,
                        isSupport = support,
                    )
                }

                localApps.apply {
                    if (localApps.size > 1) {
                        // Sorting uses natural String order, which is case-sensitive: "Zoo" comes
                        // before "apple".
                        sortBy {
                            it.name
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the picked document into apk, then reads its label, icon and package name from that
     * copy. A copy that fails or is not a readable package yields an empty list.
     */
    fun importApk(apk: File, uri: Uri): List<AppInfo> = try {
        // If the resolver gives no stream, nothing is copied and apk is read as it already is.
        val inputStream = AppContext.getContext()
            .contentResolver
            .openInputStream(uri)
        inputStream?.use { input -> FileOutputStream(apk).use { input.copyTo(it) } }

        val packageManager = AppContext.getContext().packageManager
        val packageArchiveInfo = packageManager
            .getPackageArchiveInfo(apk.absolutePath, PackageManager.GET_ACTIVITIES)!!
        // Label and icon are read from the archive itself.
        packageArchiveInfo.applicationInfo.sourceDir = apk.absolutePath
        packageArchiveInfo.applicationInfo.publicSourceDir = apk.absolutePath

        val label = packageArchiveInfo.applicationInfo
            .loadLabel(packageManager)
            .toString()
        val packageName = packageArchiveInfo.packageName
        val icon = packageArchiveInfo.applicationInfo
            .loadIcon(packageManager)
        val support = AbiUtils.isSupport(apk)

        val appInfo = AppInfo(label, packageName, apk, icon, support)
        listOf(appInfo)
    } catch (e: Exception) {
        emptyList()
    }

    /**
     * Results follow cache order (by name), not pkgList order, and repeated names in pkgList do
     * not repeat results.
     */
    fun filterLocalApps(pkgList: List<String>): List<AppInfo> = ArrayList<AppInfo>()
        .apply {
            synchronized(localApps) {
                this += localApps.filter {
                    pkgList.contains(it.packageName)
                }
            }
        }

    fun restartCore() {
        FCore.get().restartCoreSystem()
    }

    fun stopAllPackages() {
        FCore.get().stopAllPackages()
    }

    fun createUser() {
        val core = FCore.get()
        // New user takes the id after the last existing one
        val userId = core.getUsers()
            .lastOrNull()?.id ?: -1
        // The id depends on list order, not on the largest id: ids [0, 3] give 4, [0, 5, 2] give
        // 3, and no users gives 0.
        core.createUser(userId + 1)
    }

    fun clearPackage(pkg: String, userId: Int) {
        FCore.get().clearPackage(pkg, userId)
    }
}
