/*
 * Imports apps and installs them into user spaces, reporting progress through LiveData. Either
 * loadData overload fills appList and passes the apps and users to handleInstallSpace, which
 * chooses a target user space and emits a Ready state. startInstall then runs through appList for
 * each chosen user, streaming progress rows and ending with Done. An APK imported from a Uri is
 * copied to a cache file that is deleted in onCleared.
 */
package com.velnotro.app.ui.install

import android.net.Uri
import androidx.lifecycle.LiveData
import com.velnotro.app.base.BaseViewModel
import com.velnotro.data.BoxRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import unnamed.App
import unnamed.AppInfo
import unnamed.InstallItem
import unnamed.ProgressState
import unnamed.StateLiveData
import unnamed.UiState
import unnamed.UserInfo

class BoxInstallViewModel : BaseViewModel() {
    private val uiState = StateLiveData<UiState>()
    val uiStateData: LiveData<UiState> = uiState
    private val installItems = StateLiveData<List<InstallItem>>()
    val installItemsData: LiveData<List<InstallItem>> = installItems
    val installResult = StateLiveData<ProgressState>()

    /**
     * Set only by the Uri overload of loadData and deleted when the view model is cleared.
     */
    private var installFile: File? = null
    /**
     * Shared between loading and startInstall; if startInstall runs before a load fills it, no
     * rows are produced but Done is still emitted.
     */
    private var appList = arrayListOf<AppInfo>()

    override fun onCleared() {
        super.onCleared()
        installFile?.delete()
    }

    private suspend fun handleInstallSpace(apps: List<AppInfo>, users: List<UserInfo>) {
        val selectUser = arrayListOf<UserInfo>()
        // When nothing is installed in any space, the first user is chosen and the method returns
        // early.
        val appInstalled =
            withContext(Dispatchers.IO) { BoxRepository.getInstalledApps() }.takeIf { it.isNotEmpty() } ?: kotlin.run {
                selectUser.add(users.first())
                uiState.setValue(UiState.Ready(apps, selectUser))
                return
            }
        // Only the first app's package decides the target space for the whole batch.
        val sameApp = appInstalled.filter { it.pkg == apps.first().packageName }
        if (sameApp.isEmpty()) {
            selectUser.add(users.first())
        } else {
            // Already installed in the last user space: create a new user for it
            if (sameApp.last().userID == users.last().id) {
                // A new user is created, and the last entry of the reloaded list is taken as the
                // target.
                withContext(Dispatchers.IO) { BoxRepository.createUser() }
                val userList = withContext(Dispatchers.IO) { BoxRepository.getUserList() }
                selectUser.add(userList.last())
            } else {
                // The next space is the user listed after the last one that has the app.
                selectUser.add(users[users.indexOfFirst { it.id == sameApp.last().userID } + 1])
            }
        }
        uiState.setValue(UiState.Ready(apps, selectUser))
    }

    fun loadData(uri: Uri) {
        launch {
            uiState.setValue(UiState.Loading)
            // The file name comes from System.nanoTime, inside the external cache directory.
            val tempFile = File(App.getContext().externalCacheDir, System.nanoTime().toString())
            installFile = tempFile
            val apps = withContext(Dispatchers.IO) { BoxRepository.importApk(installFile!!, uri) }
            val userInfo = withContext(Dispatchers.IO) { BoxRepository.getUserList() }
            // The Empty state also protects handleInstallSpace, which calls users.first().
            if (apps.isEmpty() || userInfo.isEmpty()) {
                uiState.setValue(UiState.Empty)
                return@launch
            }
            appList.clear()
            appList.addAll(apps)
            handleInstallSpace(apps, userInfo)
        }
    }

    fun loadData(pkgList: List<String>?) {
        // 为空的话直接返回
        if (pkgList.isNullOrEmpty()) {
            // Returns Empty without launching a coroutine.
            uiState.postValue(UiState.Empty)
            return
        }
        launch {
            uiState.setValue(UiState.Loading)
            val localApps = withContext(Dispatchers.IO) { BoxRepository.filterLocalApps(pkgList) }
            val userInfo = withContext(Dispatchers.IO) { BoxRepository.getUserList() }
            if (localApps.isEmpty() || userInfo.isEmpty()) {
                uiState.setValue(UiState.Empty)
                return@launch
            }
            appList.clear()
            appList.addAll(localApps)
            handleInstallSpace(localApps, userInfo)
        }
    }

    fun startInstall(selectUserList: List<UserInfo>) {
        launch {
            val list = arrayListOf<InstallItem>()
            appList.forEach { appInfo ->
                list.add(InstallItem.Header(appInfo.name))
                installItems.setValue(list)
                selectUserList.forEach { userInfo ->
                    val index = list.size
                    list.add(index, InstallItem.Progress(userInfo.name))
                    installItems.setValue(list)
                    val installResult = withContext(Dispatchers.IO) {
                        // Apps imported from an APK install from their file; local apps install by
                        // package name.
                        if (appInfo.file == null) {
                            BoxRepository.installPackage(appInfo.packageName, userInfo.id)
                        } else {
                            BoxRepository.installApk(appInfo.file!!, appInfo.packageName, userInfo.id)
                        }
                    }
                    list[index] = InstallItem.Status(userInfo.name, installResult)
                    installItems.setValue(list)
                }
            }
            // Sent once every app has been installed, or attempted, for every chosen user.
            installResult.setValue(ProgressState.Done())
        }
    }
}
