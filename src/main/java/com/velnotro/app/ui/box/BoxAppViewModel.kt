package com.velnotro.app.ui.box

import android.net.Uri
import androidx.lifecycle.LiveData
import com.app.clone.box.R
import com.velnotro.app.base.BaseViewModel
import com.velnotro.app.util.getString
import com.velnotro.data.BoxAppBean
import com.velnotro.data.BoxExporter
import com.velnotro.data.BoxRepository
import com.velnotro.data.PermissionChecker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BoxAppViewModel : BaseViewModel() {

    private val appListState = StateLiveData<BoxAppListState>()
    val appListLiveData: LiveData<BoxAppListState> = appListState

    private val permissionState = StateLiveData<PermissionState>()
    val permissionLiveData: LiveData<PermissionState> = permissionState

    /**
     * Unlike the internal refresh, this first shows Loading; the userId is not passed to the
     * repository query.
     */
    fun reloadAppList(userId: Int) {
        appListState.setState(
            BoxAppListState.Loading
        )
        freshBoxAppList(userId)
    }

    private fun freshBoxAppList(userId: Int) {
        launch {
            val apps = BoxRepository.getInstalledApps()
            if (apps.isEmpty()) {
                appListState.setState(
                    BoxAppListState.Empty
                )
            } else {
                appListState.setState(
                    BoxAppListState.Success(apps)
                )
            }
        }
    }

    fun clearData(bean: BoxAppBean) {
        launch {
            uiState.setState(UiState.Loading)
            BoxRepository.clearPackage2(bean.packageName, bean.userId)
            uiState.setState(UiState.Success())

        }
    }

    fun forceStop(bean: BoxAppBean) {
        launch {
            uiState.setState(UiState.Loading)
            BoxRepository.stopPackage2(bean.packageName, bean.userId)
            uiState.setState(UiState.Success())
        }

    }

    fun unInstallApp(bean: BoxAppBean) {
        launch {
            uiState.setState(UiState.Loading)
            BoxRepository.uninstallPackage(bean.packageName, bean.userId)
            // The list is refreshed before Success is set, and without setting Loading on the list
            // state, so the old list stays visible while it reloads.
            freshBoxAppList(bean.userId)
            uiState.setState(UiState.Success())
        }
    }

    fun launchApp(bean: BoxAppBean) {
        launch {
            // Setting Loading sits inside runCatching, so any throw from it or from launchApp ends
            // in the launch_fail error instead of escaping.
            runCatching {
                uiState.setState(UiState.Loading)
                BoxRepository.launchApp(bean.packageName, bean.userId)
            }.onSuccess {
                uiState.setState(UiState.Success())
            }.onFailure { e ->
                e.printStackTrace()
                uiState.setState(UiState.Error(getString(R.string.launch_fail)))
            }
        }
    }

    fun getAllowPermission(bean: BoxAppBean) {
        // Loading is set before the task starts, so observers see it even before the IO check is
        // scheduled.
        permissionState.setState(PermissionState.Loading)
        launchTask {
            val info = withContext(Dispatchers.IO) {
                PermissionChecker.checkPermissions(bean.userId, bean.packageName)
            }
            if (info == null) {
                permissionState.setState(PermissionState.NoPermission(bean))
                return@launchTask
            }
            val noAllowPermission = withContext(Dispatchers.IO) {
                // Entries with status 0 are collected as not yet allowed; only their names are
                // kept.
                info.second.filter { it.status == 0 }.map { it.name }
            }
            // An empty list reports NoPermission, the same state as a null check result, so the UI
            // treats both alike.
            if (noAllowPermission.isEmpty()) {
                permissionState.setState(PermissionState.NoPermission(bean))
            } else {
                permissionState.setState(PermissionState.HasPermission(bean, noAllowPermission))
            }
        }
    }

    fun exportData(userID: Int, pkg: String, uri: Uri) {
        launchTask {
            uiState.setState(UiState.Loading)
            val msg = withContext(Dispatchers.IO) {
                BoxExporter.export(userID, pkg, uri)
            }
            // BoxExporter returns a message only on failure: null or empty means success, anything
            // else is shown as the error text.
            if (msg.isNullOrEmpty()) {
                uiState.setState(UiState.Success(getString(R.string.export_success)))
            } else {
                uiState.setState(UiState.Error(msg))
            }
        }
    }
}
